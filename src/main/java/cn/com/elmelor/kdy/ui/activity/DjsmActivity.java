/*
 * Records arrival scans of waybill numbers against a previous site chosen through a suggestion
 * watcher, saving each record locally and listing the newest first. Typed codes via the confirm
 * button and String codes from the event bus both go through sendUploadMessage. It validates,
 * builds the record, saves it and posts a SeriesScanBean with 200 or 500. Two counters, all bills
 * and bills matching isHeadBill, are kept as text and changed by one on each add or delete through
 * updateCounts. They return to 0 when the list empties.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 到件扫描
 */
public class DjsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    /**
     * Count of listed bills that isHeadBill accepts. It must stay an integer string, because
     * updateCounts parses it.
     */
    @ViewInject(R.id.main_number)
    private TextView mainNumberView;
    /**
     * Count of all listed bills, also parsed back as an integer by updateCounts.
     */
    @ViewInject(R.id.total_number)
    private TextView totalNumberView;

    @ViewInject(R.id.activity_djsm_custom_station)
    private CustomEditText siteEdit;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeEdit;

    @ViewInject(R.id.activity_djsm_listview)
    private ListView listView;

    private SuggestWatcher filterHelper;

    private ScanListAdapter adapter;
    /**
     * Shared with the adapter. New records go in at index 0, and deletes remove in place.
     */
    private List<OptInfo> optInfoList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_djsm;
    }

    @Override
    public void initData() {
        titleView.setText("到件扫描");

        optInfoList = new ArrayList<>();

        filterHelper = new SuggestWatcher(this, siteEdit, 1);
        // Passes "hsld" to the watcher as its filter type before any input arrives.
        filterHelper.setFilterType("hsld");

        adapter = new ScanListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(optInfoList);

        // Both counters need a number to start from, because updateCounts only adds or subtracts.
        resetCounts();

        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());
        // Focuses the waybill field, then opens SeriesScanActivity with request code 200 only when
        // a site is entered. No other site check happens here.
        billCodeEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billCodeEdit.requestEditFocus();
                if (TextUtils.isEmpty(siteEdit.getText().toString())) {
                    showToast("请输入上一站");
                } else {
                    startActivityForResult(new Intent(DjsmActivity.this, SeriesScanActivity.class), 200);
                }
            }
        });

        try {
            // Registration lets onScanCall receive posted String codes. A failure only shows a
            // toast.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }

        initUploadButton();

    }

    private void resetCounts() {
        totalNumberView.setText("0");
        mainNumberView.setText("0");
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            // Unlike a focus-based choice, confirm here always tries to save the typed waybill.
            case R.id.view_confirm_btn_sure:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(billCodeEdit.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    /**
     * Checks run in order: site text, waybill text, code rule, then the watcher's validation. Text
     * failures leave a hint that is shown at the end. A watcher failure returns without one.
     */
    private void sendUploadMessage() {
        String billCode;
        String hint = null;

        if (!TextUtils.isEmpty(siteEdit.getText().toString())) {
            billCode = billCodeEdit.getEditText().getText().toString();
            if (!StringUtils.isNullOrEmpty(billCode)) {
                if (CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
                    if (!filterHelper.validateInput(siteEdit, "上一站")) return;
                    OptInfo info = new OptInfo();
                    info.setId(UUID.randomUUID().toString());
                    info.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));
                    info.setScanSite(PrefsHelper.getString(this, "sitename"));
                    info.setRecManCode(PrefsHelper.getString(this, "empcode"));
                    info.setRecMan(PrefsHelper.getString(this, "empname"));
                    info.setBillCode(billCode);
                    info.setScanType("到件");
                    info.setScanDate(DateUtils.getCurrentTime());
                    info.setScanMan(PrefsHelper.getString(this, "empname"));
                    info.setScanCode(PrefsHelper.getString(this, "empcode"));
                    info.setOpTime(DateUtils.getCurrentTime());
                    info.setRemark(filterHelper.getSelected().getName());
                    info.setPreOrNext(filterHelper.getSelected().getName());
                    info.setPreOrNextCode(filterHelper.getSelected().getCode());
                    info.setOptDate(DateUtils.getCurrentDate());
                    info.setIsupload("0");
                    info.setUploadtime(DateUtils.getCurrentTime());
                    // On success the new record is passed to updateCounts as an add. Example:
                    // counts 1 and 2, then "12345H67890" (11 characters with H) gives 2 and 3. A
                    // false return is reported as a duplicate and answered with a 500 event.
                    if(DbRecordUtils.saveOptInfo(this, dbUtils, info)) {
                        billCodeEdit.getEditText().setText("");
                        optInfoList.add(0, info);
                        adapter.setItems(optInfoList);
                        updateCounts(false, optInfoList.get(0));
                        EventBus.getDefault().post(new SeriesScanBean(200, billCode));
                        return;
                    } else {
                        showToast("当前操作重复");
                        EventBus.getDefault().post(new SeriesScanBean(500, billCode));
                        return;
                    }
                } else {
                    hint = "请输入正确的运单编号";
                }
            } else {
                hint = "请输入单号";
            }
        } else {
            hint = "请输入上一站";
        }
        showToast(hint);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Ends the registration made in initData so the bus no longer delivers events to this
            // screen after it is destroyed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread. An invalid code gets a 500 event without filling the field. A valid
     * code goes through the same save path as a typed one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String billCode) {
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            showToast("请输入正确的运单编号");
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        } else {
            billCodeEdit.setText(billCode);
            sendUploadMessage();
        }
    }

    public class ScanListAdapter extends BaseListAdapter {

        public ScanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView,
                                ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.item_djsm, null);
                ViewUtils.inject(holder, convertView);
                // The underline is set once, when the row view is created, and stays on the paint
                // when the view is reused.
                holder.infoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView
                        .getTag();
            }

            OptInfo item = (OptInfo) items
                    .get(position);

            holder.billCodeText.setText(item
                    .getBillCode());
            // The second column shows the previous-site name stored on the record.
            holder.infoText.setText(item.getPreOrNext());

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item leaves the list and the counters only if the database delete
                    // succeeds. The record is fetched before remove so the decrement applies to
                    // the right bill.
                    if(DbRecordUtils.deleteOptInfo(DjsmActivity.this, dbUtils, optInfoList.get(position))) {
                        OptInfo removedInfo = optInfoList.get(position);
                        optInfoList.remove(position);
                        notifyDataSetChanged();
                        updateCounts(true, removedInfo);
                    }
                }
            });

            return convertView;
        }

        public final class ViewHolder {

            @ViewInject(R.id.item_djsm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_djsm_txt2)
            private TextView infoText;
            @ViewInject(R.id.item_djsm_lydel)
            private LinearLayout deleteLayout;
        }
    }

    /**
     * When called on the UI thread, as from the save and delete handlers, the runnable runs
     * immediately and sees the list already changed. An empty list resets both counters instead of
     * decrementing. A null record or empty bill code leaves them as they are. Otherwise total
     * moves by one and main moves too for head bills. Example: deleting the only item gives size 0
     * and a reset to 0, not 1 minus 1.
     */
    private void updateCounts(final boolean remove, final OptInfo removedInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optInfoList == null) {
                    return;
                }
                if (optInfoList.size() == 0) {
                    resetCounts();
                    return;
                }
                if (removedInfo == null) {
                    return;
                }
                if (TextUtils.isEmpty(removedInfo.getBillCode())) {
                    return;
                }
                if (remove) {
                    if (isHeadBill(removedInfo)) {
                        mainNumberView.setText("" + (Integer.parseInt(mainNumberView.getText().toString()) - 1));
                    }
                    totalNumberView.setText("" + (Integer.parseInt(totalNumberView.getText().toString()) - 1) + "");
                } else {
                    if (isHeadBill(removedInfo)) {
                        mainNumberView.setText("" + (Integer.parseInt(mainNumberView.getText().toString()) + 1));
                    }
                    totalNumberView.setText("" + (Integer.parseInt(totalNumberView.getText().toString()) + 1) + "");
                }
            }
        });
    }

    // Bills counted in main_number: 11 characters long and containing "H"
    private boolean isHeadBill(OptInfo removedInfo) {
        // Reached only after updateCounts has ruled out a null or empty bill code.
        return removedInfo.getBillCode().contains("H") && removedInfo.getBillCode().length() == 11;
    }
}
