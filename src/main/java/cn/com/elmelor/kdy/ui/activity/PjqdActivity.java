/*
 * Shows the dispatch bill list for the site code stored in preferences, lets the user tick bills,
 * and sends their recipients an SMS in one batch request. initData builds the beans list and the
 * adapter, then loadBills fetches and parses the list; pull-to-refresh calls loadBills again
 * without the progress dialog. The select-all button and refreshSelectAll both set the allSelected
 * flag and update the count shown on the send button. Sending goes through a password dialog whose
 * confirm button calls sendSms, which posts only the ticked rows. Tapping a row opens
 * PjqdDetailActivity with that row's bill code.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.PjqdAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.PjqdBean;
import cn.com.elmelor.kdy.bean.PjqdSendSMSBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.PhoneUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 派件清单
 */

public class PjqdActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView title;
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureText;
    @ViewInject(R.id.id_pjqd_page)
    private RequestPageAnimation pageAnimation;

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.id_pjqd_lv)
    private ListView listView;
    @ViewInject(R.id.id_pjqd_select_all)
    private Button selectAllButton;
    @ViewInject(R.id.id_pjqd_sendsms)
    private Button sendSmsButton;

    /**
     * Tells the select-all button what its next press does: true checks every row with a valid
     * phone, false unchecks them. It starts true, is reset to true after each successful load, and
     * refreshSelectAll sets it from the current ticks.
     */
    private boolean allSelected = true;

    /**
     * Rows of the current load; the list created in initData is the one the adapter is built with,
     * and loadBills replaces it with each newly parsed list.
     */
    private List<PjqdBean> beans;
    private PjqdAdapter adapter;
    @ViewInject(R.id.id_ll_pjqd)
    private LinearLayout pjqdLayout;

    private boolean unusedFlag = false;
    /**
     * Controls the modal progress dialog around loadBills; it is true only for the first load,
     * because onRefresh clears it and nothing sets it back, so later loads show only the swipe
     * spinner.
     */
    private boolean showProgress = true;


    /**
     * Writes the number into the send button label, e.g. 3 gives 发送（3）.
     */
    private void setSendCount(int selectedNum) {
        sendSmsButton.setText("发送（" + selectedNum + "）");
    }

    private void showPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        final EditText etInput = (EditText) view.findViewById(R.id.id_exit_pwd);
        CheckBox etEye = (CheckBox) view.findViewById(R.id.id_pwd_eyes);
        etEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching the input type between visible-password and password text shows or
                // hides what was typed.
                if (isChecked) {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   //显示密码
                } else {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                etInput.setSelection(etInput.getText().toString().length());
            }
        });


        DialogUtils.showViewDialog(this, "请输入短信发送密码", view, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String passwrod = etInput.getText().toString();

                // An empty password closes the dialog with a toast and sends nothing, so the user
                // must press send again to retry.
                if (StrUtil.isEmpty(passwrod)) {
                    showToast("密码不能为空！");
                    DialogUtils.dismissDialog(dialog);
                } else {
                    // This is the only call to sendSms, so the password typed here is what gets
                    // posted as usrPwd.
                    sendSms(passwrod);
                    DialogUtils.dismissDialogAsShowing(dialog);
                }
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissDialogAsShowing(dialog);
            }
        });
    }

    /**
     * Posts the stored site code under the qryDispBill conversion through a PageRequestCallback
     * that is also given pageAnimation. On failure the old rows stay; on success they are replaced
     * by the parsed JSON array.
     */
    private void loadBills() {
        String sitecode = PrefsHelper.getString(this, "sitecode");

        RequestParams params = DataSyncUtils.newParams()
                .add("siteCode", sitecode)
                .conversionParams2("qryDispBill");

        if (showProgress)
            showProgressDialog(true);

        PageRequestCallback requestCallback = new PageRequestCallback(this, pageAnimation);

        requestCallback.post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onFailure() {
                LogUtils.e("网络异常");
                showToast(R.string.link_network_failure);
                swipeLayout.setRefreshing(false);
                if (showProgress)
                    dismissProgressDialog();
                // Visibility follows whatever rows remain, so a failed refresh keeps the previous
                // list on screen.
                if (beans != null && beans.size() > 0) {
                    pjqdLayout.setVisibility(View.VISIBLE);
                } else {
                    pjqdLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    LogUtils.i("列表ByBillcode mResult = " + s);
                    if (beans != null && beans.size() > 0) {
                        beans.clear();
                    }
                    if (s != null) {

                        // The body must be a JSON array of PjqdBean objects; if parsing throws,
                        // the catch below runs with the rows already cleared, so the list
                        // container ends up hidden.
                        beans = (ArrayList<PjqdBean>) JSONArray.parseArray(s, PjqdBean.class);

                        // The adapter is only handed a non-empty list; an empty array leaves the
                        // adapter with the list it already had.
                        if (beans != null && beans.size() > 0) {
                            adapter.setPjqdList(beans);
                        }

                        // Resets so that the next select-all press checks rows again.
                        allSelected = true;
                    }
                    if (showProgress)
                        dismissProgressDialog();


                    // Switches pageAnimation between its content and failure views by row count;
                    // this is skipped when parsing throws.
                    updateEmptyView();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("数据解析异常，请重试");
                    showToast("数据解析异常，请重试");
                    if (showProgress)
                        dismissProgressDialog();
                }
                if (beans != null && beans.size() > 0) {
                    pjqdLayout.setVisibility(View.VISIBLE);
                } else {
                    pjqdLayout.setVisibility(View.GONE);
                }
                // Stops the pull-to-refresh spinner on every success path, including after a parse
                // error.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pjqd;
    }

    @Override
    public void initData() {
        title.setText(R.string.pjqd_str);
        featureText.setText(R.string.appreciation_sms);

        //设置SwipeRefreshLayout的布局参数
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.GREEN);
        swipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeLayout.setOnRefreshListener(this);

        // The same list object backs the adapter until loadBills replaces beans.
        beans = new ArrayList<>();
        adapter = new PjqdAdapter(PjqdActivity.this, beans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads beans by the clicked position, so it relies on the adapter showing the
                // same list as beans.
                startActivity(new Intent(PjqdActivity.this, PjqdDetailActivity.class)
                        .putExtra(PjqdDetailActivity.extraBillCode, beans.get(position).getBillCode()));
            }

        });
        // The first load runs with showProgress still true, so it shows the progress dialog.
        loadBills();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature
            , R.id.id_pjqd_sendsms, R.id.id_pjqd_select_all})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_actionbar_theme1_feature:
                // Records an analytics event through MobclickAgent before opening
                // AppreciationSMSActivity.
                MobclickAgent.onEvent(this, CommonConstant.UmengEvent.FUN_SMS_PJTZ.getEventId());
                startActivity(new Intent(PjqdActivity.this, AppreciationSMSActivity.class));
                break;
            case R.id.id_pjqd_select_all:
                if (beans == null || beans.size() == 0) {
                    showToast("暂无数据！");
                    return;
                }

                // Rows with an empty or invalid phone are skipped and keep their current tick.
                // Example: 5 rows, 2 with invalid phones, allSelected true: 3 rows get checked,
                // the flag turns false, the button reads 取消全选 and the label shows 发送（3）; the next
                // press unchecks those 3 and shows 发送（0）.
                int selectedNum = 0;
                for (PjqdBean bean : beans) {
                    String phone = bean.getAcceptPhone();
                    if (StrUtil.isEmpty(phone) || !PhoneUtils.isValidPhone(phone)) {
                        continue;
                    }

                    if (allSelected) {
                        bean.setBoxIsCheck(true);
                        selectedNum++;
                    } else {
                        bean.setBoxIsCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();

                allSelected = !allSelected;
                String btnText = allSelected ? "全选" : "取消全选";
                selectAllButton.setText(btnText);

                // After the flip, true means this press unchecked rows, so the count shown is 0.
                setSendCount(allSelected ? 0 : selectedNum);
                break;
            case R.id.id_pjqd_sendsms:
                if (beans == null || beans.size() == 0) {
                    showToast("暂无数据！");
                    return;
                }

                // 检查是否有选中的派件
                int i = 0;
                // Linear search for the first ticked row; i ends equal to beans.size() only when
                // no row is ticked.
                for (i = 0; i < beans.size(); i++) {
                    PjqdBean data = beans.get(i);
                    if (data.isBoxIsCheck())
                        break;
                }

                if (i == beans.size()) {
                    showToast("您没有选择任何派件，请选择！");
                    return;
                }


                // The batch is sent only after this dialog is confirmed with a non-empty password.
                showPasswordDialog();

                break;

        }
    }

    /**
     * Builds one PjqdSendSMSBean per ticked row whose phone is non-empty, filling sender and site
     * fields from preferences. It posts the list as JSON in plJson together with usrId and usrPwd.
     * This filter checks only that the phone is non-empty.
     */
    public void sendSms(String password) {
        String usrId = PrefsHelper.getString(this, "username");
        String usrPwd = password;


        List<PjqdSendSMSBean> sendList = new ArrayList<PjqdSendSMSBean>();

        for (PjqdBean pjqdBean : beans) {
            if (pjqdBean.isBoxIsCheck() && !StrUtil.isEmpty(pjqdBean.getAcceptPhone())) {
                PjqdSendSMSBean sendSMSBean = new PjqdSendSMSBean();
                // A missing recipient name is sent as an empty string rather than null.
                sendSMSBean.setAcceptMan(StrUtil.isEmpty(pjqdBean.getAcceptMan()) ? "" : pjqdBean.getAcceptMan());
                sendSMSBean.setAcceptPhone(pjqdBean.getAcceptPhone());
                sendSMSBean.setBillCode(pjqdBean.getBillCode());
                sendSMSBean.setEmpName(PrefsHelper.getString(this, "empname"));
                sendSMSBean.setSendPhone(PrefsHelper.getString(this, "empphone"));
                sendSMSBean.setSiteCode(PrefsHelper.getString(this, "sitecode"));
                sendSMSBean.setSiteName(PrefsHelper.getString(this, "sitename"));
                sendList.add(sendSMSBean);
            }

        }
        // Serializes the list as a JSON array; with no qualifying rows this is an empty array.
        String listJson = JSONObject.toJSONString(sendList);

        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", usrId);
        params.addBodyParameter("usrPwd", usrPwd);
        params.addBodyParameter("plJson", listJson);

        // Every callback branch below dismisses this dialog.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.batchSendMsgUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);
                    JSONObject obj = JSON.parseObject(mResult);
                    // Only the status "1" counts as success; any other value, including null when
                    // the key is missing, takes the failure branch.
                    String status = obj.getString("status");
                    if ("1".equals(status)) {
                        //---------------------短信发送成功---------------------
                        showToast("短信发送成功！");
                    } else {
                        // This tests the parsed object, so only a data key leads to showing the
                        // data field.
                        if (obj.containsKey("data")) {
                            String data = obj.getString("data");
                            showToast(data);
                        } else {
                            showToast("短信发送失败！");
                        }
                        // Statuses 7 and 8 also open AppreciationSMSActivity after the message
                        // toast.
                        if ("7".equals(status) || "8".equals(status)) {
                            startActivity(new Intent(PjqdActivity.this, AppreciationSMSActivity.class));
                        }
                    }
                    dismissProgressDialog();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("数据解析异常");
                    LogUtils.e("数据解析异常");
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("网络异常");
                showToast("网络异常");
                dismissProgressDialog();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }
        });
    }


    /**
     * 根据list中的数据进行刷新，以及全选显示等
     */
    public void refreshSelectAll() {
        int totalSize = beans.size();
        // A row counts as complete when it is ticked with a non-empty phone, or when its phone is
        // empty or invalid and select-all would skip it. Example: 4 rows, 1 invalid, 3 ticked
        // gives selected 3 and complete 4, equal to the total, so the button reads 取消全选; with only
        // 2 ticked, complete is 3, not 4, and it reads 全选.
        int selectedSize = 0;
        int completeSize = 0;
        for (PjqdBean data : beans) {

            String phone = data.getAcceptPhone();
            if (data.isBoxIsCheck() && !StrUtil.isEmpty(data.getAcceptPhone())) {
                selectedSize++;
                completeSize++;
            } else {
                if (StrUtil.isEmpty(phone) || !PhoneUtils.isValidPhone(phone))
                    completeSize++;
            }

        }

        setSendCount(selectedSize);

        if (completeSize == totalSize) {
            allSelected = false;
            selectAllButton.setText("取消全选");
        } else {
            allSelected = true;
            selectAllButton.setText("全选");
        }
    }

    /**
     * A null list also takes the failure view.
     */
    public void updateEmptyView() {
        if (beans != null && beans.size() != 0) {
            pageAnimation.hideIntentChildren();
            pageAnimation.showContent();
        } else {
            pageAnimation.showFailure();
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh relies on the swipe spinner, so the progress dialog is turned off for
        // this and every later load; the label reset matches loadBills setting allSelected to true
        // on success.
        showProgress = false;
        selectAllButton.setText("全选");
        loadBills();
    }
}
