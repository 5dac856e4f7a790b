/*
 * Runs an arrival scan: it downloads the bill codes expected from a chosen previous site, then
 * ticks each scanned code off that list and saves it as a scan record. Picking a site through the
 * SuggestWatcher or leaving the site field calls loadBills. loadBills posts a query, parses the
 * codes on a worker thread and fills billCodes on the UI thread. It then calls queryBalance, whose
 * result sets balanceEnough, and that flag gates every later scan. Scans come from the confirm
 * button or from String events on EventBus, and both go through handleScanBill, which answers with
 * a SeriesScanBean carrying 200 or 500. billCodes, totalCount and pageIndex are shared by the
 * loader, the scan handler and the paging code, and only a prefix of billCodes is shown in the
 * list.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DjdbActivity extends BaseTitleActivity {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.activity_djdb_tv_weight)
    private TextView weightText;
    @ViewInject(R.id.activity_djdb_time)
    private NumberDecimalEditText timeInput;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText scanInput;
    @ViewInject(R.id.activity_djdb_pre_site)
    private CustomEditText preSiteInput;
    @ViewInject(R.id.activity_djdb_money)
    private TextView moneyText;
    private BillListAdapter adapter;
    private SuggestWatcher filter;
    /**
     * True only after a suggestion was picked; textWatcher clears it on any edit, so leaving the
     * site field reloads only when the text was typed rather than picked.
     */
    private boolean siteConfirmed = false;
    /**
     * Reset to true at the start of each balance query and set false only when the balance is
     * below the warning amount; checkBalance reads it before any scan.
     */
    private boolean balanceEnough = true;
    /**
     * Full list of codes still waiting to be scanned; the adapter shows at most pageIndex *
     * pageSize of them.
     */
    private List<String> billCodes;//单据编号数组
    @ViewInject(R.id.list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.id_djdb_page)
    private RequestPageAnimation pageAnimation;
    /**
     * 1-based count of pages currently revealed; pull-up raises it, and loadBills resets it to 1.
     */
    private int pageIndex = 1;//当前页码
    /**
     * Number of codes still pending; handleScanBill lowers it by one per accepted scan, and item
     * rows use it for their countdown number.
     */
    private int totalCount = 0;//总共数量
    private int pageCount = 0;//总共页数
    private final int pageSize = 10;//每页显示多少

    @Override
    public int getLayoutId() {
        return R.layout.activity_djdb;
    }

    /**
     * Any edit of the previous-site text marks the site as unconfirmed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            siteConfirmed = false;
        }
    };

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.djdb_str));
        // Caps the download-time field at 168.
        timeInput.setMaxValue(168.0F);
        timeInput.setSelection(EditTextUtils.getTextString(timeInput).length());
        adapter = new BillListAdapter(this);
        billCodes = new ArrayList<>();
        // BOTH lets a pull-down reload the whole list and a pull-up reveal one more page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        adapter = new BillListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(billCodes);
        preSiteInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditTextUtils.focusEditText(preSiteInput.getEditText());
            }
        });
        filter = new SuggestWatcher(this, preSiteInput, 1);
        filter.setCallback(1001, new FilterCallback() {

            @Override
            public void onFilter(int position, int index, CustomFilterBean data) {
                // preSiteInput.setText fires textWatcher, which clears siteConfirmed, so the flag
                // must be set to true after the text is set, or the next focus loss would load a
                // second time.
                if (data != null) {
                    filter.setAutoSelect(true);
                    preSiteInput.setText(data.getName());
                    filter.setAutoSelect(false);
                    siteConfirmed = true;
                    loadBills();
                }
            }
        });

        preSiteInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus clears the weight and the scan field; losing it with an empty site
                // shows a toast, otherwise it reloads unless a picked suggestion has already
                // loaded.
                if (hasFocus) {
                    weightText.setText("");
                    scanInput.setText("");
                } else {
                    if (StrUtil.isEmpty(preSiteInput.getText())) {
                        showToast("请选择上一站");
                        return;
                    }
                    if (!siteConfirmed) {
                        loadBills();
                    }
                }
            }
        });
        preSiteInput.getEditText().addTextChangedListener(textWatcher);
        EditTextUtils.setNumericInputType(scanInput.getEditText());
        scanInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the camera scan when the last balance check was low; otherwise it opens
                // SeriesScanActivity with request code 200.
                scanInput.prepareForScan();
                if (checkBalance()) {//余额不足 退出扫描
                    return;
                }
                startActivityForResult(new Intent(DjdbActivity.this, SeriesScanActivity.class), 200);
            }
        });
        // onScanCall gets scan events only after this registration; a failure is shown as a toast
        // and not thrown.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }

        initUploadButton();
    }

    public class BillListAdapter extends BaseListAdapter {
        /**
         * Starts with an empty item list, so the list stays empty until initData sets billCodes.
         */
        public BillListAdapter(Context ctx) {
            super(ctx);
            items = new ArrayList<>();
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            // Holder pattern: a new row is inflated and injected once, then reused through its
            // tag.
            if (convertView == null) {
                itemHolder = new ItemHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sjsm, null);
                ViewUtils.inject(itemHolder, convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            String billcode = (String) items.get(position);
            itemHolder.titleView.setText(billcode);
            // Rows count down from the number still pending, e.g. with totalCount 25 the first row
            // shows 25 and the tenth shows 16.
            itemHolder.countView.setText("" + (totalCount - position));
            // The second block of the shared row layout is hidden on this screen.
            itemHolder.container.setVisibility(View.GONE);
            return convertView;
        }

        public final class ItemHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView titleView;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout container;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView countView;
        }
    }

    /**
     * 刷新界面数据
     */
    void refreshPage(boolean showMsg) {
        // Ceiling division, e.g. totalCount 25 with pageSize 10 gives 2, plus 1 for the remainder
        // 5, so 3 pages.
        pageCount = totalCount / pageSize;
        if (totalCount % pageSize > 0) {
            pageCount++;
        }
        // With totalCount 0 pageCount is 0, so even page 1 counts as past the end.
        if (pageIndex > pageCount) {//超出最大页数
            if (showMsg) {
                showToast("没有更多数据");
                return;
            }
        } else {
            if (adapter != null) {
                // On the last page the whole list is shown; otherwise it shows a prefix, e.g.
                // pageIndex 2 of 3 shows codes 0 to 19.
                adapter.setItems(pageIndex == pageCount ? billCodes : billCodes.subList(0, pageIndex * pageSize));
            }
        }
    }

    /**
     * 根据条件加载到件扫描数据
     */
    private void loadBills() {
        String preSite = preSiteInput.getText().toString();
        String time = timeInput.getText().toString();
        // The time must parse as a whole number above 0, so a decimal such as 2.5 is rejected even
        // though the field accepts decimals.
        if (StrUtil.isEmpty(time)) {
            timeInput.setError("请输入资料下载时间");
            return;
        } else {
            try {
                Integer.parseInt(time);
            } catch (NumberFormatException e) {
                timeInput.setError("资料下载时间要为整数");
                return;
            }
            if (Integer.parseInt(time) <= 0) {
                timeInput.setError("资料下载时间要大于0");
                return;
            }
        }
        if (StrUtil.isEmpty(preSite)) {
            showToast("请选择上一站");
            return;
        }
        // Clears the old list, paging and balance before the request, so a failed request leaves
        // an empty list behind.
        moneyText.setText("");
        billCodes.clear();
        pageIndex = 1;
        totalCount = 0;
        pageCount = 0;
        adapter.setItems(billCodes);
        // The query window runs from the entered time back from now up to the current time.
        String beginDate = DateUtils.getTimeBefore(Integer.parseInt(time));
        String endDate = DateUtils.getCurrentTime();
        String siteCode = PrefsHelper.getString(this, "sitecode");
        // The query sends the user's own site code from preferences, not the chosen previous site.
        RequestParams params = DataSyncUtils.newParams().add("siteCode", siteCode).add("beginDate", beginDate).add("endDate", endDate).conversionParams2("qryBillMessageBySite");

        // Timeout of 2500 * 10 with zero retries, so a failed request is reported once and not
        // sent again.
        HttpUtils httpUtils = new HttpUtils(2500 * 10).configRequestRetryCount(0);
        RequestCallBack<String> mCallBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                showToast(getResources().getString(R.string.msg_get_info_failed));
                dismissProgressDialog();
            }

            @Override
            public void onStart() {
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    // An empty body, or an empty data field under code "0000", is treated as no
                    // bills, so the empty page is shown.
                    if (TextUtils.isEmpty(result)) {
                        dismissProgressDialog();
                        sendUploadMessage();
                        return;
                    }
                    JSONObject json = JSONObject.parseObject(result);
                    String errorCode = json.getString("errorcode");
                    String msg = json.getString("errormsg");
                    LogUtils.i("请求回馈  全部数据:" + result);
                    if ("0000".equals(errorCode)) {
                        final String data = json.getString("data");
                        if (StrUtil.isEmpty(data)) {
                            dismissProgressDialog();
                            sendUploadMessage();
                            return;
                        }
                        final JSONArray billArray = JSONArray.parseArray(data);
                        new Thread() {
                            @Override
                            public void run() {
                                final List<String> parsed = new ArrayList<>();
                                // Each element adds its billCode, plus the parts of billCodeSub
                                // split on ';' with the first part dropped, e.g. "A;B;C" adds B
                                // and C.
                                for (int i = 0; i < billArray.size(); i++) {
                                    parsed.add(billArray.getJSONObject(i).getString("billCode"));
                                    String billCodeSub = billArray.getJSONObject(i).getString("billCodeSub");
                                    if (!StrUtil.isEmpty(billCodeSub)) {
                                        String[] subCodes = billCodeSub.split(";");
                                        List<String> codes = new ArrayList<>(Arrays.asList(subCodes));
                                        codes.remove(0);
                                        parsed.addAll(codes);
                                    }
                                }
                                // Only the parsing runs off the UI thread; billCodes and the
                                // adapter change only inside this Runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Filling billCodes, counting and adapter updates run on the
                                        // UI thread, after the parsing thread has built its list.
                                        billCodes.clear();
                                        billCodes.addAll(parsed);
                                        totalCount = billCodes.size();
                                        // Shows the first page when there are more codes than one
                                        // page holds; with zero codes the adapter keeps the
                                        // emptied list set earlier.
                                        if (totalCount > pageSize) {
                                            adapter.setItems(billCodes.subList(0, pageIndex * pageSize));
                                        } else if (totalCount > 0) {
                                            adapter.setItems(billCodes);
                                        }
                                        // The balance is checked only after a successful load, so
                                        // balanceEnough stays true when the download fails.
                                        queryBalance();
                                        dismissProgressDialog();
                                        sendUploadMessage();
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // Any other error code shows the server message if there is one.
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("数据解析异常");
                    dismissProgressDialog();
                }
            }
        };
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, mCallBack);
    }


    private void queryBalance() {
        // Needs a previous site; balanceEnough is set to true before the request, so a failed or
        // empty reply leaves scanning allowed.
        final String preSite = preSiteInput.getText();
        String siteCode = PrefsHelper.getString(this, "sitecode");
        if (StrUtil.isEmpty(preSite)) {
            showToast("请选择上一站");
            return;
        }
        moneyText.setText("");
        balanceEnough = true;
        // Asks for the balance of the user's own site, with the employee and own-site fields left
        // empty.
        RequestParams params = DataSyncUtils.newParams().add("rec", siteCode).add("emp", "").add("ownsite", "").conversionParams("k8qryBalanceAccount");
        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("mResult = " + result);
                if (StrUtil.isEmpty(result)) {
                    showToast("当前账户未开预付款");
                    return;
                }
                JSONObject json = JSONObject.parseObject(result);
                if (json == null || json.isEmpty()) {
                    return;
                }
                double watchMoney = json.getDouble("watchMoney");//警戒金额
                final double curMoney = json.getDouble("curMoney");//当前余额
                // Blocks scanning when the balance is below the warning amount, e.g. curMoney 80
                // against watchMoney 100 gives -20; focus then returns to the site field with the
                // cursor at the end.
                if (curMoney - watchMoney < 0) {
                    DialogUtils.showInfoDialog(DjdbActivity.this, "提示：", "该网点预付款额度不足，余额" + curMoney + "，低于警戒金额" + watchMoney);
                    balanceEnough = false;
                    EditTextUtils.focusEditText(preSiteInput.getEditText());//获取焦点
                    preSiteInput.getEditText().setSelection(preSite.length());
                }
                // The current balance is shown whether or not it is enough.
                moneyText.setText("" + curMoney);
            }
        });
    }

    /**
     * Returns true when scanning must stop, not when the balance is enough, and shows a toast in
     * that case.
     */
    private boolean checkBalance() {
        if (!balanceEnough) {
            showToast("上一站预付款不足");
            return true;
        }
        return false;
    }

    /**
     * 处理到件扫描
     */
    private void handleScanBill() {
        String billCode = scanInput.getEditText().getText().toString();
        String preSite = preSiteInput.getText().toString();
        // Checks run in this order: code present, code matches a bill rule, previous site chosen,
        // balance enough, code is in the loaded list.
        if (StrUtil.isEmpty(billCode)) {
            showToast("请输入单号");
            return;
        }
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            showToast("请输入正确的运单编号");
            return;
        }
        if (TextUtils.isEmpty(preSite)) {
            showToast("请选择上一站");
            return;
        }
        // With a low balance the bill stays in the list and is not saved.
        if (checkBalance()) {//余额不足 退出扫描并不保存到数据库
            return;
        }
        // Only codes in the downloaded list are accepted. The removal goes through adapter.items
        // when the code is on screen, otherwise through billCodes, and refreshPage(false) then
        // recounts the pages without a toast.
        if (billCodes.contains(billCode)) {//只扫描本次待刷卡的列表
            if (adapter.items.contains(billCode)) {
                adapter.items.remove(billCode);
            } else {
                billCodes.remove(billCode);
            }
            totalCount--;
            refreshPage(false);
        } else {
            // An unknown code plays the error sound, returns 500 to the scan screen and saves
            // nothing.
            showToast("此单号未录入");
            DbRecordUtils.playWrongSound(this);
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
            return;
        }
        // Builds one arrival record stamped with the current site and employee from preferences
        // and a random id; the previous site name goes into both remark and preOrNext.
        OptInfo optInfo = new OptInfo();
        optInfo.setId(UUID.randomUUID().toString());
        optInfo.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));
        optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
        optInfo.setRecManCode(PrefsHelper.getString(this, "empcode"));
        optInfo.setRecMan(PrefsHelper.getString(this, "empname"));
        optInfo.setBillCode(billCode);
        optInfo.setScanType("到件");
        optInfo.setScanDate(DateUtils.getCurrentTime());
        optInfo.setScanMan(PrefsHelper.getString(this, "empname"));
        optInfo.setScanCode(PrefsHelper.getString(this, "empcode"));
        optInfo.setOpTime(DateUtils.getCurrentTime());
        optInfo.setRemark(preSite);
        optInfo.setPreOrNext(preSite);
        // The tag of preSiteInput holds the site code; it is copied only when it is not empty.
        String site_bm = (String) preSiteInput.getTag();//站点编码
        if (!TextUtils.isEmpty(site_bm)) {
            optInfo.setPreOrNextCode(site_bm);
        }
        optInfo.setOptDate(DateUtils.getCurrentDate());
        // The record is stored as not yet uploaded.
        optInfo.setIsupload("0");//该数据未上传
        optInfo.setUploadtime(DateUtils.getCurrentTime());
        // A false result from saveOptInfo is taken as a duplicate and reported with 500; on
        // success the scan field is cleared and 200 is sent back.
        if (DbRecordUtils.saveOptInfo(this, dbUtils, optInfo)) {
            scanInput.getEditText().setText("");
            EventBus.getDefault().post(new SeriesScanBean(200, billCode));
        } else {
            showToast("当前操作重复");
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        }
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            // The confirm button hides the keyboard, then acts on focus: it scans when the scan
            // field is focused and reloads the list otherwise.
            case R.id.view_confirm_btn_sure:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scanInput.getEditText().getWindowToken(), 0);
                if (scanInput.getEditText().isFocused()) {
                    handleScanBill();
                } else {
                    loadBills();
                }
                break;
        }
    }

    /**
     * EventBus扫码回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String text) {
        // Codes that match no bill rule are rejected here with 500; valid ones are put into the
        // scan field and go through handleScanBill, which runs its checks again.
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, text)) {
            showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, text));
            return;
        }
        scanInput.setText(text);
        handleScanBill();
    }

    /**
     * 下拉刷新上拉加载事件
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Reloads after 500 ms; onRefreshComplete runs as soon as loadBills returns, not when
            // its response arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBills();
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
                    // Reveals one more page; past the last page refreshPage shows a toast instead.
                    pageIndex++;
                    refreshPage(true);
                    listView.onRefreshComplete();
                }
            }, 0);
        }
    };


    /**
     * 根据列表是否有数据切换页面显示状态
     */
    public void sendUploadMessage() {
        // Shows the empty page when no codes are pending; otherwise it stops the loading animation
        // and shows the list.
        if (billCodes.size() == 0) {
            pageAnimation.showEmptyPage();
            return;
        }
        pageAnimation.stopAnimation();
        pageAnimation.showContentPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters so scan events are no longer delivered to a finished activity; a failure
            // is only reported as a toast.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }
}
