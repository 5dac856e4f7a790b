/*
 * Lists uploaded LuDanInfo orders (isupload "1") whose employee name matches the one stored in
 * preferences, newest first by optTime, with a popup to re-sort them ascending or descending.
 * Orders load into the shared orders list when initData runs, and again each time the page becomes
 * visible after the first visibility hint. Tapping a row opens WzldActivity with the order and
 * type 4. Tapping a phone number requests CALL_PHONE, asks for confirmation, then dials, with the
 * number kept in pendingPhone so the permission callback can retry.
 */
package cn.com.elmelor.kdy.ui.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.OrderMessageAdapter;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.WzldActivity;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.TimeUtils;

import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 功能：已打印
 */
public class MyOrderAlreadyPrintFragment extends BaseFragment implements View.OnClickListener,
        OrderMessageAdapter.OrderActionListener {
    @ViewInject(R.id.time_detail_time_search)
    private TextView timeDetailView;
    @ViewInject(R.id.time_descending_search)
    private TextView sortText;
    @ViewInject(R.id.list_data)
    private ListView listView;
    @ViewInject(R.id.no_data)
    private TextView noDataView;

    private OrderMessageAdapter adapter;
    private PopupMenu sortMenu;

    private List<LuDanInfo> orders = new ArrayList<>();
    /**
     * Both comparators parse optTime on every comparison and assume parseDateTime returns a Date
     * for each order. descComparator is the exact reverse: optTimes 09:00 and 10:00 sort 09:00
     * first here and 10:00 first there.
     */
    private Comparator<LuDanInfo> ascComparator = new Comparator<LuDanInfo>() {
        @Override
        public int compare(LuDanInfo o1, LuDanInfo o2) {
            Date d1 = TimeUtils.parseDateTime(o1.getOptTime());
            Date d2 = TimeUtils.parseDateTime(o2.getOptTime());
            if (d1.getTime() > d2.getTime()) return 1;
            else if (d1.getTime() < d2.getTime()) return -1;
            else return 0;
        }
    };
    private Comparator<LuDanInfo> descComparator = new Comparator<LuDanInfo>() {
        @Override
        public int compare(LuDanInfo o1, LuDanInfo o2) {
            Date d1 = TimeUtils.parseDateTime(o1.getOptTime());
            Date d2 = TimeUtils.parseDateTime(o2.getOptTime());
            if (d1.getTime() > d2.getTime()) return -1;
            else if (d1.getTime() < d2.getTime()) return 1;
            else return 0;
        }
    };

    private void showSortMenu(View v) {
        // The menu is built once, on first use, and anchored to the view passed that time; later
        // calls reuse it.
        if (sortMenu == null) {
            sortMenu = new PopupMenu(getActivity(), v);
            Activity activity = getActivity();
            activity.getMenuInflater().inflate(R.menu.menu_order_sort_type, sortMenu.getMenu());
            sortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.popup_time_up:
                            sortText.setText(item.getTitle());
                            // Sorts the list in place, so the list the adapter was given is
                            // reordered; setOrders then refreshes the rows.
                            if (orders.size() > 0) {
                                Collections.sort(orders, ascComparator);
                                adapter.setOrders(orders);
                                return false;
                            } else {
                                return false;
                            }
                        case R.id.popup_time_down:
                            sortText.setText(item.getTitle());
                            if (orders.size() > 0) {
                                Collections.sort(orders, descComparator);
                                adapter.setOrders(orders);
                                return false;
                            } else {
                                return false;
                            }

                    }
                    return false;
                }
            });

        }
        sortMenu.show();
    }

    /**
     * Assigned in initData; loadOrders depends on it.
     */
    public DbUtils dbUtils;

    /**
     * Clears and refills orders in place rather than replacing it, so the list given to the
     * adapter in initData stays the same object. Uploaded rows are filtered in memory by exact
     * empName match. On a DbException the list stays cleared, so the empty view shows.
     */
    private void loadOrders() {
        try {
            List<LuDanInfo> listData = dbUtils.findAll(Selector.from(LuDanInfo.class)
                    .where("isupload", "=", "1"));

            orders.clear();
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i).getEmpName().equals(PrefsHelper.getString(getActivity(), "empname"))) {
                    orders.add(listData.get(i));
                }

            }

        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }

        Collections.sort(orders, descComparator);
        if (orders.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.setOrders(orders);
        } else {
            showEmpty();
        }

    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_order_already_print;
    }

    /**
     * Skips the first setUserVisibleHint call and leaves the initial load to initData; every later
     * call that leaves the page visible reloads the orders.
     */
    private boolean firstLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && !firstLoad) {
            loadOrders();
        }
        firstLoad = false;
    }

    @Override
    public void initData() {
        dbUtils = DbUtilsHelper.getDbUtils(getContext());
        dbUtils.configDebug(true);

        timeDetailView.setVisibility(View.GONE);
        sortText.setOnClickListener(this);

        adapter = new OrderMessageAdapter(getContext(), orders, this);
        listView.setAdapter(adapter);

        loadOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_descending_search:
                showSortMenu(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v, LuDanInfo order) {
        Intent intent = new Intent(getActivity(), WzldActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstant.orderMessageKey, order);
        // 4 is the order type this list passes to WzldActivity under orderTypeKey.
        bundle.putInt(CommonConstant.orderTypeKey, 4);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private String pendingPhone;

    @Override
    public void onCallPhone(final String phone) {
        // An empty or null number stops here with a toast, before any permission request.
        if (TextUtils.isEmpty(phone)) {
            showLongToast("\u7535\u8bdd\u53f7\u7801\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u62e8\u53f7\uff01");
            return;
        }
        // Stored before the permission check so onRequestPermissionsResult can retry with the same
        // number.
        pendingPhone = phone;
        // The confirm dialog appears only when AppUtil.requestPermission returns true for request
        // code 1; otherwise the flow continues in onRequestPermissionsResult.
        if (AppUtil.requestPermission(getActivity(), Manifest.permission.CALL_PHONE, 1)) {
            DialogUtils.showConfirmDialog(getActivity(), "", "" + phone + ""
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + phone));
                            startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // A non-empty result with the first permission denied shows a toast; any other result
            // for code 1, including an empty array, calls onCallPhone again with pendingPhone.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("");
            } else {
                onCallPhone(pendingPhone);
            }
        }
    }
}
