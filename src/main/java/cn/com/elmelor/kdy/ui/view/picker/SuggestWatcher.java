/*
 * Drives a suggestion dropdown for a CustomEditText. Each text change becomes a keyword query, and
 * its results are turned into CustomFilterBean rows in the shared items list. A lazily created
 * PopupWindow with a CustomFilterAdapter over that same list shows the rows. sourceType decides
 * where rows come from: a local database table, the bundled province list, bill history, or a
 * paged POST to the server whose results are also saved locally. Pulling from the list's end bumps
 * pageNo and re-runs the current query. Picking a row writes it into the editor, stores it as the
 * selected bean and notifies the FilterCallback, and validateInput and getSelected later read that
 * selection.
 */
package cn.com.elmelor.kdy.ui.view.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.elmelor.kdy.adapter.CustomFilterAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.AddressData;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.AcceptInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SuggestWatcher implements TextWatcher {
    /**
     * 1 - DDPPS_SITE_INFO
     * 2 - DDPPS_EMP_INFO
     * 3 - BS_DDPS_MOT
     * 4 - BILL_INFO
     * 5 - COMPANY_INFO
     * 6 - LCJ_TYPE_INFO
     * 7 - 从服务器获取 accept_info
     * 8 - 省市区
     */
    private int sourceType;

    /**
     * 1 searches accept records by phone number; any other value searches by the accept man's
     * name. It is used by sourceType 4 with bizType 06 and by the server lookup.
     */
    private int searchMode = 1;

    /**
     * BILL_INFO.type used to filter bill history; the value 06 turns type 4 into accept-record
     * lookups.
     */
    private String bizType = "";

    private CustomEditText editText;
    /**
     * 监听回调
     */
    private FilterCallback callback;

    /**
     * 网点过滤类型
     */
    private String filterType = "";

    /**
     * Backing list shared with the adapter; queries clear and refill it in place, so the adapter
     * only needs notifyDataSetChanged.
     */
    private List<CustomFilterBean> items;
    private CustomFilterAdapter adapter;
    private PopupWindow popup;
    private Context context;
    /**
     * queryDatabase clears this, after which pull-to-refresh for sourceType 4 pages through the
     * keyword query instead of loadBills.
     */
    private boolean loadEnabled = true;

    /**
     * 如果大于0，输入长度小于该值时不显示建议列表
     */
    private int minLength = 0;

    /**
     * 1-based page; local queries fetch the first pageNo*10 rows, and server requests send it as
     * the page number.
     */
    private int pageNo = 1;

    /**
     * Incremented for each server request so that only the newest response is applied.
     */
    private int serverRequestSeq = 0;

    /**
     * Set just before a picked row is written into the editor, so the resulting text change
     * dismisses the popup instead of querying again; afterTextChanged clears it.
     */
    private boolean selecting = false;
    private boolean autoSelect = false;
    private String expectedText;
    private Handler handler = null;

    /**
     * Returning false leaves every touch to the popup's normal handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Passed back unchanged to FilterCallback.onFilter so one callback can tell several watchers
     * apart.
     */
    private int requestCode = -1;

    /**
     * Last picked or auto-selected row, read by validateInput and getSelected.
     */
    private CustomFilterBean selectedBean;

    /**
     * 附加请求参数
     */
    private String extraParam;
    CustomFilterAdapter.OnFilterItemClickListener itemPickListener = new CustomFilterAdapter
            .OnFilterItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            // Set before setText so that the text change caused by the pick sees it and closes the
            // list instead of starting a new query.
            selecting = editText.getEditText().isFocused();
            CustomFilterBean bean = items.get(position);
            boolean isFocused = editText.getEditText().isFocused();
            // Only a focused editor gets the name and code tag; the selection, dismiss and
            // callback below happen either way.
            if (isFocused) {
                editText.setText(bean.getName());
                editText.setTag(bean.getCode());
            }
            AppUtil.hideKeyboard(context, editText.getEditText());
            setSelectedBean(bean);
            // Dismissing the popup of a finishing activity is skipped; context is cast to
            // Activity, so it must be one.
            if (!(context == null || ((Activity) context).isFinishing())) {
                popup.dismiss();
            }
            if (callback != null) {
                callback.onFilter(position, requestCode, bean);
            }
        }
    };

    /**
     * 如果该值不为0，则popup窗口宽度取此值（dp）
     */
    private int popupWidth = 0;

    /**
     * Created together with the popup, so it stays null until ensurePopup builds it.
     */
    private PullToRefreshListView listView;

    /**
     * 分页加载
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The 500 ms delay lets the pull animation show; the query then runs on the main
            // thread, and refresh is completed right after it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Local queries reload rows from 0 to pageNo*10, so the third pull fetches 30
                    // rows and replaces the list, while the server path appends page pageNo.
                    pageNo++;
                    // Bill history is paged only while no keyword search has run; otherwise the
                    // current keyword query is repeated with the larger page.
                    if (sourceType == 4 && loadEnabled) {
                        loadBills();
                    } else {
                        queryDatabase();
                    }
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    };

    public SuggestWatcher(Context context, final CustomEditText editor, int type) {
        this.context = context;
        this.editText = editor;
        this.sourceType = type;
        items = new ArrayList<CustomFilterBean>();
        editor.getEditText().addTextChangedListener(this);
        editor.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestWatcher.this.editText.requestFocus();
            }
        });
        editor.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button lists everything: an empty keyword makes the LIKE pattern %%,
                // which matches every non-null value, and every province name contains the empty
                // string.
                EditTextUtils.focusEditText(editor.getEditText());
                ensurePopup();
                pageNo = 1;
                keyword = "";
                queryDatabase();
            }
        });
    }

    /**
     * Unlike the first constructor, this one does not wire the editor's image button, so
     * suggestions appear only on typing.
     */
    public SuggestWatcher(Context context, final CustomEditText editor, int type, String bizType) {
        this.context = context;
        this.editText = editor;
        this.sourceType = type;
        this.bizType = bizType;
        items = new ArrayList<>();
        editor.getEditText().addTextChangedListener(this);
    }

    /**
     * 从服务器获取acceptInfo
     */
    private void loadFromServer() {
        final DbUtils dbUtils = DbUtilsHelper.getDbUtils(context);
        String acceptMan = "";
        String acceptManPhone = "";
        // Site code and name from preferences are sent with every request as useSiteCode and
        // useSite.
        String siteCode = PrefsHelper.getString(context, "sitecode");
        String siteName = PrefsHelper.getString(context, "sitename");
        // searchMode chooses which field carries the keyword; the other is sent empty.
        if (searchMode == 1) {
            acceptManPhone = keyword;
        } else {
            acceptMan = keyword;
        }
        // Ten records per page, with page set to the current pageNo.
        RequestParams params = DataSyncUtils.newParams()
                .add("acceptMan", acceptMan)
                .add("acceptManPhone", acceptManPhone)
                .add("useSiteCode", siteCode)
                .add("useSite", siteName)
                .add("page", "" + pageNo)
                .add("pageSize", "10")
                .conversionParams2(extraParam);
        HttpUtils http = new HttpUtils();
        // Captured per request: requestSeq to drop responses overtaken by a newer keyword, and
        // requestPage to choose replace or append. For example, typing a then ab sends seq 1 and
        // 2; if seq 1 answers last, 1 != 2 and it is ignored.
        final int requestSeq = ++serverRequestSeq;
        final int requestPage = pageNo;
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (requestSeq != serverRequestSeq) {
                        return;
                    }
                    // Page 1 replaces the list; later pages from pull-to-refresh are appended.
                    if (requestPage == 1) {
                        items.clear();
                    }
                    String result = responseInfo.result;
                    LogUtils.i("请求获取网点  result=" + result);
                    JSONObject object = JSONObject.parseObject(result);
                    String data = object.getString("data");
                    List<AcceptInfo> temp = new ArrayList<AcceptInfo>();
                    temp = JSONArray.parseArray(data, AcceptInfo.class);
                    // An empty page closes the popup only if nothing is listed yet, so pulling
                    // past the last page keeps the rows already shown.
                    if (temp == null || (temp != null && temp.size() <= 0)) {
                        if (items != null && items.size() > 0) {
                        } else {
                            popup.dismiss();
                        }
                    } else {
                        for (int i = 0; i < temp.size(); i++) {
                            CustomFilterBean bean = new CustomFilterBean();
                            AcceptInfo info = temp.get(i);
                            // Server fields are packed into the generic bean: phone as name,
                            // accept man as code, and address and use site in the two flag fields.
                            bean.setName(info.getAcceptManPhone());
                            bean.setCode(info.getAcceptMan());
                            bean.setBlAllowAgentMoney(info.getAcceptManAddress());
                            bean.setBlAllowTopayment(info.getUseSite());
                            items.add(bean);
                        }
                        // Received records are also saved to the local database through the
                        // AcceptInfo mapping, with transactions allowed for the batch.
                        dbUtils.configAllowTransaction(true);
                        dbUtils.saveOrUpdateAll(temp);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onStart() {
                LogUtils.i("请求获取网点");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i("2请求获取网点");
                // On network failure the watcher falls back to local data as sourceType 4 from
                // page 1. With bizType 06 that queries saved accept records, and the next text
                // change switches back to 7.
                sourceType = 4;
                pageNo = 1;
                queryDatabase();
            }
        };
        // No retries, so a failure falls back to local data at once.
        http.configRequestRetryCount(0);
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callback);
    }

    /**
     * 显示弹出窗口
     */
    private void showPopup() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread lets this run from any thread; popup is null when ensurePopup
                // returned early.
                if (popup == null) {
                    return;
                }
                if (popup.isShowing()) {
                    return;
                }
                popup.showAsDropDown(editText);
            }
        });
    }

    /**
     * 过滤省市区
     */
    private void filterProvinces(String text) {
        items.clear();
        String[] data = AddressData.PROVINCES;
        for (int i = 0; i < data.length; i++) {
            String addr = data[i];
            if (addr.contains(text)) {
                CustomFilterBean bean = new CustomFilterBean();
                bean.setName(addr);
                // Code is the index into AddressData.PROVINCES, e.g. a match at index 5 gets code
                // "5"; matching is a plain substring test with no paging.
                bean.setCode(i + "");
                items.add(bean);
            }
        }
        if (items.size() <= 0 && popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void queryDatabase() {
        // Marks that a keyword query has run; see refreshListener.
        loadEnabled = false;
        String rawSql = "";
        // 关键字以绑定参数传入
        SqlInfo sqlInfo = new SqlInfo();
        // Each case supplies only the select and from parts; the keyword where clause is added
        // below, except for type 4, which builds its own where clause, single bind argument and
        // limit.
        switch (sourceType) {
            case 1:
                rawSql = rawSql +
                        "select siteinfo.site_code as code,siteinfo.site as name," +
                        "siteinfo.blAllowAgentMoney, siteinfo.blAllowTopayment, siteinfo.goodsPaymentLimited" +
                        " from DDPPS_SITE_INFO as siteinfo ";
                break;
            case 2:
                // Code is the last three characters of employee_code, e.g. 0120457 gives 457;
                // getSelected adds the site code back.
                rawSql = rawSql +
                        "select substr(empinfo.employee_code,-3,3) as code,empinfo.employeeName as name" +
                        " from DDPPS_EMP_INFO as empinfo ";
                break;
            case 3:
                rawSql = rawSql +
                        "select motinfo.class_code as code,motinfo.className as name" +
                        " from BS_DDPS_MOT as motinfo ";
                break;
            case 4:
                if ("06".equals(bizType)) {
                    // Accept records are limited to the current site name from preferences.
                    String currentSiteName = PrefsHelper.getString(context, "sitename");
                    //按接件人电话查询
                    if (searchMode == 1) {
                        rawSql = rawSql +
                                "select acceptinfo.acceptMan as code" +
                                ",acceptinfo.acceptManPhone as name,acceptinfo.acceptManAddress from ACCEPT_INFO as acceptinfo" +
                                " where acceptinfo.useSite = '" + currentSiteName + "' and name like ? ";
                    } else {
                        //按接件人姓名查询
                        rawSql = rawSql +
                                "select acceptinfo.acceptMan as code" +
                                ",acceptinfo.acceptManPhone as name,acceptinfo.acceptManAddress from ACCEPT_INFO as acceptinfo" +
                                " where acceptinfo.useSite = '" + currentSiteName + "' and code like ? ";
                    }
                } else {
                    // Bills of this bizType whose number contains the keyword, oldest update
                    // first.
                    rawSql = rawSql +
                            "select billinfo.billCode as name" +
                            " from BILL_INFO as billinfo where billinfo.type = '" + bizType + "' and name like ? " +
                            "order by updateTime asc ";
                }
                sqlInfo.addBindArg("%" + keyword + "%");
                // Page size 10: pageNo 2 yields limit 0,20, i.e. pages 1 and 2 together.
                rawSql += ("limit 0," + (pageNo * 10));
                break;
            case 5:
                rawSql = rawSql +
                        "select companyinfo.expressCode as code,companyinfo.expressName as name" +
                        " from COMPANY_INFO as companyinfo ";
                break;
            case 6:
                rawSql = rawSql +
                        "select lcj.typeCode as code,lcj.typeName as name" +
                        " from LCJ_TYPE_INFO as lcj ";
                break;
            case 7:
                // The request is asynchronous and its callback fills items later, which is why the
                // rest of this method is skipped below.
                loadFromServer();
                break;
            case 8:
                // filterProvinces rebuilds items itself and does its own dismiss and notify, hence
                // the return.
                filterProvinces(keyword);
                return;
        }
        if (sourceType == 7) return; // 单独处理，不走本地数据库查询
        // The list is replaced rather than appended because the limit always starts at row 0.
        items.clear();
        if (sourceType != 4) {
            // filterType applies only to sites (type 1): ltld keeps names starting with LT, hsld
            // keeps names starting with H, and any other non-empty value excludes LT names.
            if (!StrUtil.isEmpty(filterType) && sourceType == 1) {
                if ("ltld".equals(filterType)) {
                    rawSql = rawSql + " where 1 = 1 and name like 'LT%' and (code like ? or name like ?) order by code asc limit 0," +
                            (pageNo * 10);
                } else if ("hsld".equals(filterType)) {
                    rawSql = rawSql + " where 1 = 1 and name like 'H%' and (code like ? or name like ?) order by code asc limit 0," +
                            (pageNo * 10);
                } else {
                    rawSql = rawSql + " where 1 = 1 and name not like 'LT%' and (code like ? or name like ?) order by code asc limit 0," +
                            (pageNo * 10);
                }
            } else {
                rawSql = rawSql + " where 1 = 1 and (code like ? or name like ?) order by code asc limit 0," +
                        (pageNo * 10);
            }
            // The same pattern is bound twice so the keyword can match either code or name;
            // keyword 12 binds %12% to both.
            sqlInfo.addBindArgs("%" + keyword + "%", "%" + keyword + "%");
        }
        try {
            sqlInfo.setSql(rawSql);
            Cursor cursor = DbUtilsHelper.getDbUtils(context).execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                CustomFilterBean customFilterBean = new CustomFilterBean();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                customFilterBean.setName(name);
                // Plain bill history (type 4 without 06) selects no code column, so code is read
                // only when it exists.
                if (sourceType != 4 || "06".equals(bizType)) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));
                    customFilterBean.setCode(code);
                }
                if ("06".equals(bizType)) {
                    customFilterBean.setBlAllowAgentMoney(cursor.getString(cursor.getColumnIndex
                            ("acceptManAddress")));
                }
                // Site rows also copy the three payment flag columns selected in case 1.
                if (sourceType == 1) {
                    String agentMoney = cursor.getString(cursor.getColumnIndex("blAllowAgentMoney"));
                    String billTopayment = cursor.getString(cursor.getColumnIndex("blAllowTopayment"));
                    String goods = cursor.getString(cursor.getColumnIndex("goodsPaymentLimited"));
                    customFilterBean.setBlAllowAgentMoney(agentMoney);
                    customFilterBean.setBlAllowTopayment(billTopayment);
                    customFilterBean.setGoodsPaymentLimited(goods);
                }
                // 如果是运单，则不设置code
                if (sourceType == 4 && !"06".equals(bizType)) {
                    customFilterBean.setCode("");
                }
                items.add(customFilterBean);
            }
            cursor.close();
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // An empty result hides the popup; a non-empty one relies on the popup already shown over
        // the shared list.
        if (items.size() <= 0 && popup != null) {
            popup.dismiss();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 弹出窗口
     */
    private void ensurePopup() {
        // Returns early without a context, an editor or a live activity, leaving popup null; later
        // calls check for that.
        if (context == null) return;
        if (editText == null) return;
        if (((Activity) context).isFinishing()) return;
        try {
            // Built once and reused; later calls only reshow it.
            if (popup == null) {
                int width = 0;
                int height = DensityUtils.dp2px(context, 155);
                // popupWidth is in dp; otherwise the editor's current pixel width is used, and
                // height is fixed at 155 dp.
                width = popupWidth == 0 ? editText.getWidth() : DensityUtils.dp2px(context, popupWidth);
                popup = new PopupWindow(editText, width, height);
                View popupView = LayoutInflater.from(context).inflate(R.layout.popwin_list1, null);
                listView = (PullToRefreshListView) popupView.findViewById(R.id.list);
                // Pulling from the end triggers refreshListener for the next page.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.setOnRefreshListener(refreshListener);
                // The adapter wraps the same items list that the queries refill.
                adapter = new CustomFilterAdapter(context, items, sourceType, bizType);
                adapter.setOnFilterItemClickListener(itemPickListener);
                listView.setAdapter(adapter);
                popupView.setBackgroundColor(Color.WHITE);
                popup.setContentView(popupView);
                ColorDrawable dw = new ColorDrawable(0x88000000);
                popup.setBackgroundDrawable(dw);
                // Not focusable, so the editor keeps focus and key input while the list is open,
                // and the soft keyboard stays in use alongside it.
                popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popup.setFocusable(false);
                // Together with the background drawable set above, this lets a touch outside
                // dismiss the popup.
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                showPopup();
                popup.setTouchInterceptor(touchListener);
            }
            if (!popup.isShowing()) {
                showPopup();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Posted to the UI thread, and skipped for a finishing activity or a hidden popup, so callers
     * need no checks of their own.
     */
    public void dismissPopup() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popup != null && popup.isShowing()) {
                    if (context != null && !((Activity) context).isFinishing()) {
                        popup.dismiss();
                    }
                }
            }
        });
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setCallback(int requestCode, FilterCallback callback) {
        this.handler = null;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public void setCallbackWithHandler(int requestCode, FilterCallback callback, Handler handler) {
        this.handler = handler;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public void setSelectedBean(CustomFilterBean selectedBean) {
        this.selectedBean = selectedBean;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * 网点过滤类型（其他录单界面在同一位置调用 setFilterType）
     */
    public void setDefaultText(String filterType) {
        setFilterType(filterType);
    }

    /**
     * 查询的单号历史类型（BILL_INFO.type），同 setBizType
     */
    public void setLookType(String lookType) {
        setBizType(lookType);
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * expectedText is the name that afterTextChanged selects automatically after each query.
     */
    public void setAutoSelectText(boolean autoSelect, String selectText) {
        this.autoSelect = autoSelect;
        this.expectedText = selectText;
    }

    /**
     * Passes only if a bean was selected and its name still equals the given editor's text;
     * picking A1 and then typing A12 fails the comparison. Each failure shows a toast starting
     * with errPrefix.
     */
    public boolean validateInput(CustomEditText editText, String errPrefix) {
        if (selectedBean == null) {
            Toast.makeText(context, errPrefix + "输入验证错误", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            final String text = editText.getText();
            if (selectedBean.getName().equals(text)) return true;
            Toast.makeText(context, errPrefix + "比对验证错误", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Current search text, set by afterTextChanged or emptied by the image button, and reused when
     * paging.
     */
    private String keyword;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (context == null) return;
        String text = s.toString();
        // An empty editor returns at once and leaves the popup as it is.
        if (StrUtil.isEmpty(text))
            return;
        // The popup is created before the checks, so a change that dismisses right after still has
        // a window to act on.
        ensurePopup();
        if (selecting || StrUtil.isEmpty(text)) {
            dismissPopup();
        } else {
            // With minLength 3, typing ab hides the list and runs no query.
            if (text.length() < minLength && minLength > 0) {
                dismissPopup();
                return;
            }
            keyword = text;
            pageNo = 1;
            // Cleared and redrawn up front so the old rows vanish while a server request is
            // pending.
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // From here on, accept-record lookups go to the server; sourceType stays 7 until a
            // failed request sets it back to 4.
            if (sourceType == 4 && "06".equals(bizType)) {
                sourceType = 7; // 从服务器查询接件人信息
            }
            queryDatabase();
            /**
             * 自动选取名称与 expectedText 相同的条目
             */
            if (autoSelect) {
                // Auto-select hides the list and picks the first row whose name equals
                // expectedText, clearing the selection when none match.
                dismissPopup();
                if (items == null || items.size() == 0) {
                    return;
                }
                if (StrUtil.isEmpty(expectedText)) {
                    return;
                }
                int position = -1;
                try {
                    for (int i = 0; i < items.size(); i++) {
                        CustomFilterBean bean = items.get(i);
                        if (expectedText.equals(bean.getName())) {
                            setSelectedBean(bean);
                            position = i;
                            break;
                        }
                    }
                    if (position < 0) {
                        setSelectedBean(null);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // Reset after every change so that only the one change caused by a pick is suppressed.
        selecting = false;
    }

    /**
     * 按更新时间倒序加载单号
     */
    public void loadBills() {
        String rawSql = "";
        if (sourceType == 4) {
            if ("06".equals(bizType)) {
                // With bizType 06 a row shows bill code and remark1 on two lines, e.g. code B1 and
                // remark X display as B1, newline, X.
                rawSql += "select billinfo.billCode as code,billinfo.remark1 as name ";
            } else {
                rawSql += "select billinfo.billCode as name ";
            }
            // Newest first, first pageNo*10 rows, and no keyword filter.
            rawSql = rawSql + "from BILL_INFO as billinfo where billinfo.type = '" + bizType + "' order by updateTime desc limit 0,"
                    + (pageNo * 10);
        }
        items.clear();
        try {
            Cursor cursor = DbUtilsHelper.getDbUtils(context).execQuery(rawSql);
            while (cursor.moveToNext()) {
                CustomFilterBean customFilterBean = new CustomFilterBean();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if ("06".equals(bizType)) {
                    name = cursor.getString(cursor.getColumnIndex("code")) + "\n" + name;
                }
                customFilterBean.setName(name);
                // Code stays empty, so a picked bill carries only its displayed name.
                customFilterBean.setCode("");
                items.add(customFilterBean);
            }
            cursor.close();
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Dismisses only a showing popup when no bills are found.
        if (items.size() <= 0 && popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSearchMode(int mode) {
        searchMode = mode;
    }

    public void setExtraParam(String param) {
        extraParam = param;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public CustomFilterBean getSelected() {
        // 如果是三位工号，前面补上网点编号
        if (sourceType == 2 && selectedBean != null && selectedBean.getCode().length() == 3) {
            String siteCode = PrefsHelper.getString(context, "sitecode");
            selectedBean.setCode(siteCode + selectedBean.getCode());
        }
        return selectedBean;
    }

    public void setPopupWidth(int width) {
        this.popupWidth = width;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
        // Page resets because a different type selects a different bill set.
        pageNo = 1;
    }

    /**
     * Exact name match in BS_DDPS_MOT; with several matches the last row wins, and null is
     * returned when none match. The context must be a BaseActivity because its dbUtils runs the
     * query.
     */
    public CustomFilterBean findMotByName(String motName) {
        String rawSql = "";
        rawSql = rawSql +
                "select motinfo.class_code as code,motinfo.className as name" +
                " from BS_DDPS_MOT as motinfo  where 1 = 1 and name = ?";
        CustomFilterBean bean = null;
        try {
            Cursor cursor = ((BaseActivity) context).dbUtils.execQuery(new SqlInfo(rawSql, String.valueOf(motName)));
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                bean = new CustomFilterBean();
                bean.setCode(code);
                bean.setName(name);
            }
            cursor.close();
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }
}
