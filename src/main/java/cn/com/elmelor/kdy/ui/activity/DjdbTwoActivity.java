/*
 * Records arrival scans of waybill numbers against a chosen previous site, but only while a
 * prepaid-balance check allows it. The user picks the site through a suggestion watcher.
 * Confirming a pick, leaving the field with unconfirmed text, or pressing confirm elsewhere runs
 * sendUploadMessage, which clears the shown balance, queries it and sets moneyView and moneyOk.
 * submitScan and the camera icon both call validatePreSite, which reads those two values, before a
 * scan is saved locally and put at the top of the list. Scans also arrive as String bus events,
 * and each save or rejection is answered with a SeriesScanBean carrying 200 or 500.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.melnodex.lib.util.TextViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 到件对比
 */
public class DjdbTwoActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    /**
     * Shows the balance from the last successful query. While it is empty, validatePreSite blocks
     * scanning.
     */
    @ViewInject(R.id.activity_djdb_money)
    private TextView moneyView;
    /**
     * Previous-site input, backed by filterHelper suggestions.
     */
    @ViewInject(R.id.activity_djdb_pre_site)
    private CustomEditText preSiteEdit;
    /**
     * Waybill input, typed by hand or filled by onScanCall.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeEdit;
    @ViewInject(R.id.activity_djdb_listview)
    private ListView listView;

    private ScanListAdapter adapter;
    /**
     * The same list instance is handed to the adapter. In-place inserts and removals here are what
     * the rows show, newest first because new records go in at index 0.
     */
    private List<OptInfo> optInfoList;

    /**
     * Holds the chosen site. submitScan reads its getSelected() name and code only after
     * validateInput has passed.
     */
    private SuggestWatcher filterHelper;
    /**
     * True only between picking a suggestion and the next text change, so leaving the field right
     * after a pick does not query the balance a second time.
     */
    private boolean siteConfirmed = false;
    /**
     * Turns false only when curMoney is below watchMoney, and is reset to true at the start of
     * each query.
     */
    private boolean moneyOk = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_djdb_two;
    }

    @Override
    public void initData() {
        titleView.setText("到件欠费对比");

        adapter = new ScanListAdapter(this);
        listView.setAdapter(adapter);
        optInfoList = new ArrayList<OptInfo>();
        adapter.setItems(optInfoList);

        // The icon only moves focus into the site text.
        preSiteEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextUtils.focusEditText(preSiteEdit.getEditText());
            }
        });
        filterHelper = new SuggestWatcher(DjdbTwoActivity.this, preSiteEdit, 1);
        // A picked suggestion fills the site field, moves focus to the waybill field and starts
        // the balance query at once.
        filterHelper.setCallback(1001, new FilterCallback() {
            @Override
            public void onFilter(int id, int slen, CustomFilterBean selected) {
                if (selected != null) {
                    filterHelper.setAutoSelect(true);
                    preSiteEdit.setText(selected.getName());
                    filterHelper.setAutoSelect(false);
                    // Set after setText, because a text change on the field runs siteTextWatcher,
                    // which sets the flag back to false.
                    siteConfirmed = true;
                    EditTextUtils.focusEditText(billCodeEdit.getEditText());
                    sendUploadMessage();
                }
            }
        });
        // Gaining focus clears the waybill field. Losing it with typed but unpicked text still
        // runs the balance query, so a hand-typed site is checked too.
        preSiteEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    billCodeEdit.setText("");
                } else {
                    if (StrUtil.isEmpty(preSiteEdit.getText())) {
                        showToast("请选择上一站");
                    } else {
                        if (!siteConfirmed) {
                            sendUploadMessage();
                        }
                    }
                }
            }
        });
        preSiteEdit.getEditText().addTextChangedListener(siteTextWatcher);

        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());
        // Opens SeriesScanActivity with request code 200, but only when a site is entered and
        // validatePreSite, which returns true when scanning must stop, allows it.
        billCodeEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(preSiteEdit.getText().toString())) {
                    showToast("请选择上一站");
                    return;
                }

                if (!validatePreSite()) {
                    startActivityForResult(new Intent(DjdbTwoActivity.this, SeriesScanActivity.class), 200);
                }
            }
        });

        // Registration lets onScanCall receive posted String codes. A failure only shows a toast.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }

        initUploadButton();
    }

    private void sendUploadMessage() {
        String preSite = preSiteEdit.getText();
        // The query key is the stored "sitecode" preference. preSite is used only for the empty
        // check and the cursor position.
        String custNo = PrefsHelper.getString(this, "sitecode");

        if (StrUtil.isEmpty(preSite)) {
            showToast("请选择上一站");
            return;
        }


        // Clearing first means that while the request is pending, or if it yields nothing,
        // validatePreSite finds no balance and blocks scans. Resetting moneyOk keeps an earlier
        // shortfall from sticking.
        moneyView.setText("");
        moneyOk = true;
        // rec carries the stored site code, emp and ownsite are blank, and the set is converted
        // under the name k8qryBalanceAccount.
        RequestParams params = DataSyncUtils.newParams()
                .add("rec", custNo)
                .add("emp", "")
                .add("ownsite", "")
                .conversionParams("k8qryBalanceAccount");
        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String data) {
                JSONObject jobj = JSONObject.parseObject(data);
                // A null or empty object leaves moneyView empty, so scanning stays blocked.
                if (jobj == null || jobj.isEmpty()) {
                    showToast("当前账户未开预付款");
                } else {
                    double watchMoney = jobj.getDouble("watchMoney");
                    double money = jobj.getDouble("curMoney");
                    // Example: curMoney 80 and watchMoney 100 give -20, so the warning is shown
                    // and moneyOk turns false. curMoney 100 gives 0, which is not below zero and
                    // passes.
                    if (money - watchMoney < 0) {
                        DialogUtils.showInfoDialog(DjdbTwoActivity.this, "提示：", "该网点预付款额度不足，余额" + money + "，低于警戒金额" + watchMoney);
                        moneyOk = false;
                        EditTextUtils.focusEditText(preSiteEdit.getEditText());
                        // Puts the cursor at the end of the site text as captured when the query
                        // started.
                        preSiteEdit.getEditText().setSelection(preSite.length());
                    }
                    // The balance is shown even when it is too low. moneyOk is what blocks
                    // scanning then.
                    moneyView.setText(money + "");
                }
            }
        });
    }

    /**
     * Returns true when scanning must stop. A missing balance is checked before a shortfall, so
     * only its toast appears.
     */
    private boolean validatePreSite() {
        boolean mustStop = false;
        String text = TextViewUtils.getTextString(moneyView);
        if (StrUtil.isEmpty(text)) {
            mustStop = true;
            showToast("未查询到上一站预付款");
        } else if (!moneyOk) {
            mustStop = true;
            showToast("上一站预付款不足");
        }
        return mustStop;
    }

    /**
     * Only afterTextChanged acts. Every edit, typed or set in code, marks the site as unconfirmed.
     */
    TextWatcher siteTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            siteConfirmed = false;
        }
    };

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            // After hiding the keyboard, focus decides the action: in the waybill field confirm
            // saves a scan; anywhere else it re-runs the balance query, for example after typing a
            // site.
            case R.id.view_confirm_btn_sure:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(billCodeEdit.getEditText()
                        .getWindowToken(), 0);

                if (billCodeEdit.getEditText().isFocused()) {
                    submitScan();
                } else {
                    sendUploadMessage();
                }
                break;
        }
    }

    /**
     * Checks run in order: balance, site text, waybill text, code rule, then the watcher's own
     * validation. Each text failure leaves a hint that is shown at the end. The balance and
     * watcher failures return before that.
     */
    private void submitScan() {
        if (validatePreSite()) {
            return;
        }

        String billCode;
        String hint = null;
        if (!TextUtils.isEmpty(preSiteEdit.getText().toString())) {
            billCode = billCodeEdit.getEditText().getText().toString();
            if (!StringUtils.isNullOrEmpty(billCode)) {
                if (CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
                    if (!filterHelper.validateInput(preSiteEdit, "上一站")) return;
                    OptInfo info = new OptInfo();
                    info.setId(UUID.randomUUID().toString());
                    info.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));
                    info.setScanSite(PrefsHelper.getString(this, "sitename"));
                    info.setRecManCode(PrefsHelper.getString(this, "empcode"));
                    info.setRecMan(PrefsHelper.getString(this, "empname"));
                    info.setBillCode(billCode);
                    info.setScanType("到件");
                    info.setScanDate(DateUtils.getCurrentTime());
                    info.setScanMan(PrefsHelper.getString(this , "empname"));
                    info.setScanCode(PrefsHelper.getString(this, "empcode"));
                    info.setOpTime(DateUtils.getCurrentTime());
                    info.setRemark(filterHelper.getSelected().getName());
                    info.setPreOrNext(filterHelper.getSelected().getName());
                    info.setPreOrNextCode(filterHelper.getSelected().getCode());
                    info.setOptDate(DateUtils.getCurrentDate());
                    info.setIsupload("0");
                    info.setUploadtime(DateUtils.getCurrentTime());

                    // On success the field is cleared, the record goes to the top and a 200 event
                    // is posted. A false return is reported as a duplicate and answered with 500.
                    if (DbRecordUtils.saveOptInfo(this, dbUtils, info)) {
                        billCodeEdit.getEditText().setText("");
                        optInfoList.add(0, info);
                        adapter.setItems(optInfoList);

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
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread so it can touch views. An invalid code gets a 500 event without
     * touching the field. A valid one goes through the same submitScan path as a typed code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String billCode) {
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        } else {
            billCodeEdit.setText(billCode);
            submitScan();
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
                        R.layout.item_sjsm, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView
                        .getTag();
            }

            OptInfo item = (OptInfo) items
                    .get(position);

            holder.billCodeText.setText(item
                    .getBillCode());
            // Rows are numbered from the bottom. With 3 items the top row shows 3 and the bottom
            // row 1, so the newest scan has the highest number.
            holder.numberText.setText(optInfoList.size() - position + "");

            // Deletes the database row by id. A DbException is only logged, and the item is
            // removed from the shared list either way.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dbUtils.deleteById(OptInfo.class, optInfoList.get(position).getId());
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                    optInfoList.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public final class ViewHolder {

            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView numberText;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteLayout;
        }
    }
}
