/*
 * Lists problem parcels from the server, either by a time range chosen in a spinner or by a single
 * bill number that is typed or scanned. The intent extra qryType decides the list: "1" shows
 * registered problem parcels and any other value shows received ones. queryByTime fetches six
 * records per page, pulling down reloads from page 1, and pulling up fetches the next page until
 * totalPages is reached. queryByBill replaces the list with the records for one bill. Both
 * requests go to the same URL, record the bill number locally through saveBill after a non-empty
 * reply, and finish with updateEmptyState. Tapping a row opens the detail screen, and a reply
 * there stamps that row locally.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.adapter.WtjcxAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.WtjcxBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.DeviceUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 问题件查询
 */
public class WtjcxActivity extends BaseActivity implements FilterCallback {
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billInput;
    @ViewInject(R.id.id_order_screen_spinner)
    private Spinner filterSpinner;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.id_wtjcx_page)
    private RequestPageAnimation pageAnimation;
    private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    private WtjcxAdapter listAdapter;
    /**
     * This is the list the adapter displays. A refresh in queryByTime swaps in a new list object
     * and hands it over with setData, while queryByBill changes it in place.
     */
    private List<WtjcxBean> beans;
    /**
     * total and totalPages are read from the first record of the latest time-query reply.
     */
    private int pageCount = 0;
    private int total = 0;
    private int totalPages = 0;
    /**
     * Pages are numbered from 1, and each new search and each pull-down resets the page to 1.
     */
    private int pageIndex = 1;
    private ColorSpinnerAdapter spinnerAdapter;
    /**
     * Replaced in initData by the intent extra. "1" also selects code "02" for SuggestWatcher and
     * saveBill, and any other value selects "03".
     */
    private String queryType = "1";
    /**
     * Index of the row whose detail screen was opened, or -1 before any row is tapped.
     * onActivityResult uses it to find the row to update.
     */
    private int selectedPosition = -1;
    public static String queryTypeKey = "qryType";
    private SuggestWatcher scanHelper;

    /**
     * Rebuilds the spinner adapter from wtjcx_array and resets the selection to 0. It is called
     * again from the title-bar feature button, so that button resets the time range. The find
     * button starts a search with the current input.
     */
    private void initFilter(boolean isShow) {
        Button find = (Button) findViewById(R.id.id_order_screen_wtjcx_find);

        String[] items = getResources().getStringArray(R.array.wtjcx_array);
        spinnerAdapter = new ColorSpinnerAdapter(this, items);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setSelection(0);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                spinnerAdapter.setHighlightPosition(position);
            }
        });

        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }
    
    /**
     * Nothing is stored when the input is empty, so time queries run with a blank field save
     * nothing. The id joins the bill and the type, so the same bill is kept once per type, for
     * example "1234_02" and "1234_03".
     */
    private void saveBill(String type) {
        String id = EditTextUtils.getTextString(billInput.getEditText());
        if (StrUtil.isEmpty(id)) {
            return;
        }

        BillInfo billInfo = new BillInfo();
        billInfo.setId(id + "_" + type);
        billInfo.setBillCode(id);
        billInfo.setType(type);
        billInfo.setUpdateTime(DateUtils.getNowTime());
        billInfo.setIsUpload("0");

        DbRecordUtils.saveOrUpdateBillInfo(dbUtils, billInfo);
    }

    /**
     * A blank input falls back to a time query with progress type 0, so a dialog is shown. A
     * non-blank input must match a configured code rule before queryByBill runs. In both paths the
     * list is cleared first.
     */
    private void search() {
        AppUtil.hideKeyboard(WtjcxActivity.this, billInput.getEditText());
        pageIndex = 1;
        total = 0;

        String id = billInput.getText();
        if (StrUtil.isEmpty(id)) {
            beans.clear();
            queryByTime(0, "");
        } else {
            AppUtil.hideKeyboard(WtjcxActivity.this, billInput.getEditText());
            if (TextUtils.isEmpty(billInput.getText())) {
                billInput.getEditText().setError("订单号不允许为空");
            } else {
                if (!CodeRuleMatcher.matchesAnyCodeRule(this, id)) {
                    showToast("请输入正确的单号");
                } else {
                    beans.clear();
                    queryByBill("刷新");
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wtjcx;
    }

    @Override
    public void initData() {
        // When the extra is missing, queryType is null. The null-safe "1".equals then picks the
        // received title, and the same null value is sent as qryType.
        queryType = getIntent().getStringExtra(queryTypeKey);
        if ("1".equals(queryType)) {
            titleText.setText("登记问题件查询");
        } else {
            titleText.setText("收到问题件查询");
        }

        initFilter(false);
        EditTextUtils.setNumericInputType(billInput.getEditText());
        billInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WtjcxActivity.this, MipcaCaptureActivity.class);
                // Request code 200 is handled in onActivityResult, which only puts the scanned
                // code into the input and does not start a search.
                startActivityForResult(intent, 200);
            }
        });

        beans = new ArrayList<WtjcxBean>();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listAdapter = new WtjcxAdapter(this, beans);
        listAdapter.setListener(itemClickListener);
        listView.setAdapter(listAdapter);
        // The first load runs with progress type 0 and type "", so the progress dialog shows and
        // the records are appended to the empty list.
        queryByTime(0, "");
        
        EditTextUtils.setNumericInputType(billInput.getEditText());
        int billLength = 4;
        // This activity is registered as the FilterCallback with type 1. onFilter starts a search
        // only for position 1 with a non-null bean.
        scanHelper = new SuggestWatcher(this, billInput, billLength,
                "1".equals(queryType) ? "02" : "03");
        scanHelper.setCallback(1, this);
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // 下拉刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All paging counters are reset before the reload, so the next pull-up starts
                    // again from page 2.
                    pageIndex = 1;
                    beans.clear();
                    total = 0;
                    totalPages = 0;
                    if (StrUtil.isEmpty(billInput.getText())) {
                        queryByTime(1, "刷新");
                    } else {
                        queryByBill("刷新");
                    }
                    listView.onRefreshComplete();
                }
            }, 500);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtils.i("上拉加载");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageIndex is raised before the check. Once it passes totalPages only the
                    // toast is shown. For example, with totalPages 3, pulling up from page 3 gives
                    // 4, which is more than 3. With a bill number in the input, no request is
                    // sent.
                    pageIndex++;

                    if (pageIndex > totalPages) {
                        showToast("没有更多数据");
                    } else if (StrUtil.isEmpty(billInput.getText())) {
                        queryByTime(1, "加载");
                    }
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    };

    WtjcxAdapter.ItemClickListener itemClickListener = new WtjcxAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {

            // The bounds check drops taps on positions the list no longer holds, for example after
            // a refresh has shrunk it.
            if (beans != null && position < beans.size()) {
                WtjcxBean bean = beans.get(position);
                String billCode = bean.getBillCode();
                String resisterDate = bean.getResisterDate();
                selectedPosition = position;
                Intent intent = new Intent(WtjcxActivity.this, WtjcxDetialActivity.class);
                intent.putExtra("billCode", billCode);
                intent.putExtra("resisterDate", resisterDate);
                intent.putExtra(queryTypeKey, queryType);
                startActivityForResult(intent, 1);
            }
        }
    };

    private void queryByTime(final int showProgress, final String type) {
        int time = 1;

        // Spinner positions 1 to 6 map to time values 2 to 7, and position 0 or any other value
        // maps to 1. For example, position 3 sends time 4.
        switch (filterSpinner.getSelectedItemPosition()) {
        case 1:
            time = 2;
            break;
        case 2:
            time = 3;
            break;
        case 3:
            time = 4;
            break;
        case 4:
            time = 5;
            break;
        case 5:
            time = 6;
            break;
        case 6:
            time = 7;
            break;
        default:
            time = 1;
            break;
        }

        String pdaCode = PrefsHelper.getString(this, "sitecode");
        final String paramType = "qryProblemByTime";
        // The page size is fixed at 6, and the current pageIndex is sent, so the caller must set
        // pageIndex before calling.
        RequestParams params = DataSyncUtils.newParams().add("time", time).add("siteCode", pdaCode)
                .add("pageCount", 6).add("pageIndex", pageIndex).add("qryType", queryType)
                .conversionParams2(paramType);

        // The dialog is shown only for page 1 with progress type 0. Every reply path checks the
        // same condition before dismissing it, so the show and the dismiss stay paired.
        if (pageIndex == 1 && showProgress == 0) {
            showProgressDialog(true);
        }

        HttpUtils httputils = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("请求获取按天数查到的问题件记录");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<WtjcxBean> billcodeList = new ArrayList<WtjcxBean>();
                    String mResult = responseInfo.result;
                    LogUtils.i("问题件列表mResult = " + mResult);
                    JSONObject jsonObject = JSONObject.parseObject(mResult);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // With an empty data array the list is left as it was and only
                    // updateEmptyState runs.
                    if (jsonArray.size() != 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            String str = jsonArray.getString(i);
                            WtjcxBean trackBean = new WtjcxBean();
                            trackBean = JSONObject.parseObject(str, WtjcxBean.class);
                            // For "刷新" the records are collected in a new list and swapped in
                            // afterwards. For any other type, including the "" used by search and
                            // the initial load, they are appended to the current list.
                            if (type.equals("刷新")) {
                                billcodeList.add(trackBean);
                            } else {
                                beans.add(trackBean);
                            }
                        }
                        if (type.equals("刷新")) {
                            beans.clear();
                            beans = billcodeList;
                        }
                        // Paging totals are taken from the first item of the list after the merge,
                        // so each record is expected to carry them.
                        total = beans.get(0).getTotal();
                        totalPages = beans.get(0).getSumPage();
                        
                        if (listAdapter != null) {
                            listAdapter.setData(beans);
                        }
                        
                        String type = "1".equals(queryType) ? "02" : "03";
                        saveBill(type);
                    }
                    // The failure view is shown whenever the list is still empty after the reply,
                    // including an empty data array.
                    updateEmptyState();
                    if (pageIndex == 1 && showProgress == 0) {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("问题件查询异常，请重试");
                    showToast("问题件查询异常，请重试");
                    if (pageIndex == 1 && showProgress == 0) {
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("问题件查询失败，请重试");
                showToast("问题件查询失败，请重试");
                if (pageIndex == 1 && showProgress == 0) {
                    dismissProgressDialog();
                }
            }
        };
        httputils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);
    }

    /**
     * Sends the stored user name, password, site code and device IMEI with the bill code. Unlike
     * queryByTime, it shows no progress dialog and does not touch the paging counters.
     */
    public void queryByBill(final String type) {
        String billcode = billInput.getText();
        String deviceImei = DeviceUtils.getDeviceImei(this);
        HashMap<Object, Object> dataMap = new HashMap<Object, Object>();
        dataMap.put("barPassword", PrefsHelper.getString(this, "userpass"));
        dataMap.put("empCode", PrefsHelper.getString(this, "username"));
        dataMap.put("pdaDeviceId", deviceImei);
        dataMap.put("siteCode", PrefsHelper.getString(this, "sitecode"));
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(dataMap);
        final String paramType = "qryProblemByBill";
        RequestParams params = DataSyncUtils.newParams().add("data", dataList).add("billCode", billcode)
                .add("qryType", queryType).conversionParams2(paramType);

        HttpUtils httpUtils = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("请求获取根据单号查得的问题件记录");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("问题件列表ByBillcode mResult = " + mResult);
                    JSONObject jsonObject = JSONObject.parseObject(mResult);
                    // The parsed reply is checked for a data key. When it is absent, the server's
                    // "errormsg" is shown instead.
                    if (jsonObject.containsKey("data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.size() > 0) {
                            // The list is cleared and refilled in place, so the adapter keeps the
                            // same list object and notifyDataSetChanged is enough. An empty array
                            // leaves the earlier rows on screen.
                            beans.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String str = jsonArray.getString(i);
                                WtjcxBean trackBean = new WtjcxBean();
                                trackBean = JSONObject.parseObject(str, WtjcxBean.class);
                                beans.add(trackBean);
                            }
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            String type = "1".equals(queryType) ? "02" : "03";
                            saveBill(type);
                        }
                    } else {
                        String errorMsg = jsonObject.getString("errormsg");
                        showToast(errorMsg);
                    }
                    updateEmptyState();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("问题件查询异常，请重试");
                    showToast("问题件查询异常，请重试");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("问题件查询失败，请重试");
                showToast("问题件查询失败，请重试");
            }
        };
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);
    }

    @Override
    @OnClick({ R.id.id_actionbar_theme1_feature, R.id.id_actionbar_theme1_break,
            R.id.id_actionbar_theme1_break })
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
        case R.id.id_actionbar_theme1_break:
            finish();
            break;
        case R.id.id_actionbar_theme1_feature:
            // The feature button only rebuilds the filter spinner and does not run a query.
            initFilter(false);
            break;
        }
    }

    public void updateEmptyState() {
        // 显示网络请求的状态
        if (beans.size() == 0) {
            pageAnimation.showFailure();
        } else {
            pageAnimation.hideIntentChildren();
            pageAnimation.showContent();
        }
    }

    @Override
    public void onFilter(int type, int position, CustomFilterBean bean) {
        // Only position 1 with a non-null bean starts a search, and positions 0 and 2 do nothing.
        switch (position) {
        case 0:
            break;
        case 1:
            if (bean != null) {
                search();
            }
            break;
        case 2:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK is ignored, including a cancelled scan or a detail screen
        // closed without saving.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 1: { // 处理问题件
            // The answered row is updated only on this device, with the date from Date.toString().
            // The server is not queried again, and the check on selectedPosition skips the update
            // if the list has changed in the meantime.
            if ("2".equals(data.getStringExtra("isAnswer"))) {
                if (beans != null && beans.size() >= 0 && beans.size() > selectedPosition
                        && selectedPosition >= 0) {
                    WtjcxBean wtjcxBean = beans.get(selectedPosition);
                    wtjcxBean.setReversionDate(new Date().toString());
                    listAdapter.notifyDataSetChanged();
                }
            }

            break;
        }
        case 200: {
            // 处理扫描结果（在界面上显示）
            String result = data.getStringExtra("result");
            billInput.setText(result);
            break;
        }
        }
    }
}
