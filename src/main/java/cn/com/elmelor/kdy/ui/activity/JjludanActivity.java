/*
 * Runs a waybill entry screen: the courier fills in bill, receipt, receiver, address, site, weight
 * and money fields, and a valid record is handed to WaybillUploader for upload and printing. The
 * complete button calls submitLuDan, which copies bound view text into the LuDanInfo record by
 * reflection, validates it and asks CheckBillTask for the bill status. The rest of the chain is
 * asynchronous and moves through uiHandler message codes: site rules for a collection amount, then
 * an overweight fee check for an arrival payment, then an electronic quota refresh, then a balance
 * check whose ResultListener reply finally uploads. The steps share quotaRefreshPending,
 * suppressTextWatch, branchMatched and resultStatus, so their order matters. Watchers, suggestion
 * popups, picker activities, scanner results and EventBus scan events feed the same form fields.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.binding.JjludanBinding;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.ElectronQuotaBean;
import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanChoiceModel;
import cn.com.elmelor.kdy.model.TextModel;
import cn.com.elmelor.kdy.task.AddressQueryTask;
import cn.com.elmelor.kdy.task.CheckBillTask;
import cn.com.elmelor.kdy.task.DestinationQuery;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.GeocodeTask;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.ResultListener;
import cn.com.elmelor.kdy.task.WaybillUploader;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.LuDanValidator;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.SubOrderValidator;
import cn.com.elmelor.kdy.utils.ToastUtil;
import cn.com.elmelor.kdy.utils.http.StatusCodes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each implemented interface is one reply channel: ResultListener gets the balance outcome,
 * FilterCallback gets suggestion popup picks, QuotaCallback gets electronic quota replies,
 * TextChangeListener gets goods value changes and OnLocationSelectedListener gets region picker
 * results.
 */
public class JjludanActivity extends BaseActivity implements ResultListener,
        FilterCallback, WaybillUploader.QuotaCallback,
        NumberDecimalEditText.TextChangeListener,
        LocationPickerDialog.OnLocationSelectedListener {

    // ── Sub-tasks ─────────────────────────────────────────────────────────
    private CheckBillTask billSubmitTask;
    /**
     * Serves two roles: queryElectronQuota replies arrive in onQuotaLoaded, and uploadAndPrint
     * sends the finished record in submitLuDanData.
     */
    private WaybillUploader quotaTask;
    /**
     * Turns a typed site name into destination and branch text for queryDestinationByName.
     */
    private DestinationQuery siteLookupTask;
    /**
     * Matches a destination site from the receiver address in queryDestinationByAddress.
     */
    private AddressQueryTask addressQueryTask;
    /**
     * Resolves region text for an address taken from a picked customer suggestion in onFilter.
     */
    private GeocodeTask agentSiteTask;

    // ── State ──────────────────────────────────────────────────────────────
    private LuDanInfo luDanInfo;
    /**
     * Bound to the layout through JjludanBinding; its content holds the chosen region text, which
     * submitLuDan requires to be non-empty.
     */
    private TextModel addressModel;
    /**
     * Stays null until the first onQuotaLoaded; while it is null, checkElectronQuota asks for the
     * quota again instead of using it.
     */
    private ElectronQuotaBean electronQuota;

    // ── Services / helpers ─────────────────────────────────────────────────
    private DecimalFormat moneyFormat;

    // ── Dialogs / pickers ──────────────────────────────────────────────────
    private LocationPickerDialog regionPickerDialog;
    /**
     * Suggests destination sites; its picks arrive in onFilter as type 1, and it is the popup
     * whose selection submitLuDan requires.
     */
    private SuggestWatcher destinationPopup;
    /**
     * Attached to the receiver name input; picks arrive in onFilter as type 2.
     */
    private SuggestWatcher senderPopup;
    /**
     * Attached to the receiver phone input with a minimum length of 1; picks arrive in onFilter as
     * type 3.
     */
    private SuggestWatcher receiverPopup;
    /**
     * Attached to the region input; picks arrive in onFilter as type 4 and open the region picker.
     */
    private SuggestWatcher addresseePopup;

    // ── Choice lists (spinner-style pickers) ───────────────────────────────
    private ArrayList<LuDanChoiceModel> genreChoices = new ArrayList<>();
    /**
     * Passed to the picker activity under request code 501; onActivityResult moves the checked
     * flag inside this same list.
     */
    private ArrayList<LuDanChoiceModel> productChoices = new ArrayList<>();
    /**
     * Built lazily with two entries and passed to the picker under request code 502.
     */
    private ArrayList<LuDanChoiceModel> dispatchChoices = new ArrayList<>();

    // ── UI state ───────────────────────────────────────────────────────────
    private String addresseeText = "";
    /**
     * Text of the address field just before the current edit, captured in beforeTextChanged so
     * that an edit that breaks the region prefix can be undone.
     */
    private String previousAddressText = "";
    /**
     * Site code from the last successful address match; submitLuDan compares it with the site
     * being submitted.
     */
    private String lastBranchCode = "";
    /**
     * Branch name from the last successful address match, compared at submit time together with
     * lastBranchCode.
     */
    private String lastBranchName = "";
    /**
     * Selection indexes handed to the region picker; only index 0 is ever set, from a picked
     * region code.
     */
    private int[] dialogValues = {0, 0, 0};
    /**
     * Starts as "6", is replaced by the resultType of each address match, and becomes "9" at
     * submit time when a matched site was changed afterwards; it is stored as the record's
     * jsonStatus.
     */
    private String resultStatus = "6";
    /**
     * True only after an address match whose resultType is "1"; it is cleared whenever a match
     * fails or throws.
     */
    private boolean branchMatched = false;
    /**
     * Starts true, so addressTextWatcher skips its prefix rule until a region is picked; onClick
     * for the picker and addresseeWatcher set it back to false.
     */
    private boolean suppressTextWatch = true;
    /**
     * Marks a quota request as part of the submit chain: when set, checkElectronQuota checks the
     * piece count and continues to the balance step instead of only showing the quota.
     */
    private boolean quotaRefreshPending = false;

    // ── Source mode from the "ludan_took" extra (2 = opened from pickup) ────
    int sourceMode = 0;

    // ── Views bound by LuDanInfo field name ────────────────────────────────
    private static HashMap<String, View> viewsByField = new HashMap<>();

    // ── views ──────────────────────────────────────────────────────────────
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout subNumberLayout;
    @ViewInject(R.id.id_hzpz_edt_remark)
    private EditText remarkInput;
    @ViewInject(R.id.Jjlr_ld_weight)
    private EditText weightInput;
    /**
     * Enabled or disabled and filled by onValueChanged, depending on the amount it receives.
     */
    @ViewInject(R.id.Jjlr_ld_escorttheemperor)
    private NumberDecimalEditText insuranceInput;
    @ViewInject(R.id.Jjlr_ld_goodsvalue)
    private NumberDecimalEditText goodsValueInput;
    /**
     * A positive value here sends the submit chain through checkOverWeightFee before the quota
     * step.
     */
    @ViewInject(R.id.Jjlr_ld_arrival_payment)
    private NumberDecimalEditText arrivalPaymentInput;
    /**
     * A positive value here makes the submit chain check the destination site's collection rules
     * first.
     */
    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText collectionInput;
    /**
     * Its maximum is set from the remaining electronic sub-order quota in checkElectronQuota.
     */
    @ViewInject(R.id.Jjlr_ld_amount)
    private NumberDecimalEditText amountInput;
    /**
     * Numeric input; productWatcher resets the product type as it changes, and scanner request
     * 1002 fills it.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeInput;
    @ViewInject(R.id.view_edittext_huicode)
    private CustomEditText receiptInput;
    @ViewInject(R.id.id_Jjlr_ld_addressee_address)
    private CustomEditText addresseeAddressInput;
    @ViewInject(R.id.id_Jjlr_ld_addressee_regioncounty)
    private CustomEditText addresseeRegionInput;
    @ViewInject(R.id.id_Jjlr_ld_mudidi)
    private CustomEditText destinationInput;
    @ViewInject(R.id.Jjlr_ld_billgenre)
    private TextView billGenreText;
    @ViewInject(R.id.id_jjludan_chanpin_tv)
    private TextView productTypeText;
    @ViewInject(R.id.id_jjludan_paisong_tv)
    private TextView dispatchTypeText;
    @ViewInject(R.id.id_Jjlr_ld_mdd)
    private TextView destinationText;
    @ViewInject(R.id.id_Jjlr_ld_fenbodi)
    private TextView branchSiteText;
    @ViewInject(R.id.id_jjld_ld_receiverName)
    private CustomEditText receiverNameInput;
    @ViewInject(R.id.id_jjld_ld_receiverPhone)
    private CustomEditText receiverPhoneInput;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    /**
     * Hidden until fetchOrder loads an order in transfer mode.
     */
    @ViewInject(R.id.id_ll_order)
    private LinearLayout orderLayout;

    // ════════════════════════════════════════════════════════════════════════
    //  View handling
    // ════════════════════════════════════════════════════════════════════════

    /** 把 TextView就赋值到 Bean的 fieldName Field里面 */
    @BindingAdapter("android:bindTextViewField")
    public static void bindField(TextView tv, String fieldName) {
        // Called by data binding for each view carrying android:bindTextViewField; keys must equal
        // declared LuDanInfo field names, because submitLuDan looks each field up here by name.
        // The map is static, so a later call with the same name replaces the earlier view.
        viewsByField.put(fieldName, tv);
    }

    /**
     * EditText extends TextView, so its registration is the same as bindField's.
     */
    public static void bindEditText(EditText et, String fieldName) {
        bindField(et, fieldName);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public int getLayoutId() {
        return R.layout.activity_jjludan;
    }

    /**
     * Sets up fields, watchers and popups before any request is sent, checks the network, starts
     * the balance and quota queries, then reads the launch mode.
     */
    @Override
    public void initData() {
        titleText.setText("");
        // binding is supplied by BaseActivity; the cast assumes the layout from getLayoutId
        // generates JjludanBinding.
        JjludanBinding jjludanBinding = (JjludanBinding) binding;
        moneyFormat = new DecimalFormat("0.00");
        addressModel = new TextModel();
        addressModel.setTitle("");
        jjludanBinding.setModel(addressModel);
        // One record is reused for every submit attempt, so a field left unset by a later attempt
        // keeps its earlier value.
        luDanInfo = new LuDanInfo();
        EditTextUtils.setNumericInputType(billCodeInput.getEditText());
        EditTextUtils.setNumericInputType(receiverPhoneInput.getEditText());
        addresseeAddressInput.getEditText().setSingleLine(false);
        addresseeRegionInput.getEditText().setTextSize(12);
        addresseeAddressInput.getEditText().setTextSize(12);
        destinationInput.getEditText().setTextSize(12);
        billCodeInput.getEditText().setTextSize(12);
        receiptInput.getEditText().setTextSize(12);
        receiverNameInput.getEditText().setTextSize(12);
        receiverPhoneInput.getEditText().setTextSize(12);
        // productWatcher resets the product type, addresseeWatcher copies the region into the
        // address, addressTextWatcher enforces the region prefix, and destinationWatcher clears
        // the matched site texts.
        billCodeInput.getEditText().addTextChangedListener(productWatcher);
        addresseeRegionInput.getEditText().addTextChangedListener(addresseeWatcher);
        addresseeAddressInput.getEditText().addTextChangedListener(addressTextWatcher);
        destinationInput.getEditText().addTextChangedListener(destinationWatcher);
        billCodeInput.getEditText().setSingleLine();
        // The first number passed to setCallback or setCallbackWithHandler on each popup is the
        // type that onFilter switches on; only the destination popup's replies also go through
        // uiHandler.
        destinationPopup = new SuggestWatcher(JjludanActivity.this, destinationInput, 1);
        destinationPopup.setFilterType("");
        senderPopup = new SuggestWatcher(JjludanActivity.this, receiverNameInput, 7, "");
        receiverPopup = new SuggestWatcher(JjludanActivity.this, receiverPhoneInput, 7, "");
        addresseePopup = new SuggestWatcher(JjludanActivity.this, addresseeRegionInput, 8);
        destinationPopup.setCallbackWithHandler(1, this, uiHandler);
        senderPopup.setCallback(2, this);
        receiverPopup.setCallback(3, this);
        addresseePopup.setCallback(4, this);
        // Codes 1002 and 1003 open the scanner with that request code and come back in
        // onActivityResult; 1005 opens the region picker; 1006 runs the address match.
        billCodeInput.setOnClickImageView(new ActionClickListener(1002));
        receiptInput.setOnClickImageView(new ActionClickListener(1003));
        addresseeRegionInput.setOnClickImageView(new ActionClickListener(1005));
        addresseeAddressInput.setOnClickImageView(new ActionClickListener(1006));
        senderPopup.setExtraParam("qryCustomerDisp");
        receiverPopup.setExtraParam("qryCustomerDisp");
        receiverPopup.setMinLength(1);
        senderPopup.setPopupWidth(290);
        receiverPopup.setPopupWidth(290);
        senderPopup.setSearchMode(2);
        receiverPopup.setSearchMode(1);
        // Leaving the address field starts an address match, the same work as the 1006 button.
        addresseeAddressInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtils.i("");
                    queryDestinationByAddress();
                }
            }
        });
        // Needed for onScanCall to receive String events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Goods value changes are reported to onValueChanged, which drives the insurance field.
        goodsValueInput.setAddTextWatcher(this);
        // When the network type reads 0, a non-cancelable dialog with the show_network_conn_not
        // message is shown and its button finishes the activity; the code after this if statement
        // still runs.
        if (NetworkUtils.getNetworkType(this) == 0) {
            new AlertDialog.Builder(this).setTitle("")
                    .setMessage(R.string.show_network_conn_not).setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            JjludanActivity.this.finish();
                        }
                    }).show();
        } else {
            // Which values go into the balance lookup depends on the employeeType preference: on a
            // match with the compared literal they are username and own site code, otherwise the
            // site code is sent as rec.
            String code = PrefsHelper.getString(this, "sitecode");
            String username = PrefsHelper.getString(this, "username");
            if ("".equals(PrefsHelper.getString(this, "employeeType"))) {
                checkBalance("", username, code);
            } else {
                checkBalance(code, "", "");
            }
        }
        // The tasks are created only here, after the balance request has been sent; the quota
        // query below runs with quotaRefreshPending false, so its reply only displays the quota.
        billSubmitTask = new CheckBillTask(this);
        quotaTask = new WaybillUploader(this);
        quotaTask.queryElectronQuota(this);
        siteLookupTask = new DestinationQuery(this);
        addressQueryTask = new AddressQueryTask();
        agentSiteTask = new GeocodeTask(this);
        try {
            // ludan_took set to 2 means transfer mode: the order named by the orderId extra is
            // loaded, and leaving the screen reports RESULT_OK.
            sourceMode = getIntent().getIntExtra("ludan_took", 0);
            if (isTransferMode()) {
                fetchOrder();
                showToast("揽件跳转过来");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only makes the order section visible.
     */
    private void showOrderLayout(OrderBean info){
        orderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the order detail for the orderId extra with a blocking progress dialog.
     */
    private void fetchOrder (){
        String orderId = getIntent().getStringExtra("orderId");
        RequestParams params = DataSyncUtils.newParams().add("plat", "android").add("orderId", orderId).conversionParams4();

        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderDetailUrl, params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    String json = info.result;
                    LogUtils.i("mResult= " + json);
                    BaseOther other = JSON.parseObject(json, BaseOther.class);
                    // Status 1 means the data field holds the order JSON; any other status shows
                    // the server message when there is one.
                    if (other.getStatus()==1) {
                        OrderBean bean = JSON.parseObject(other.getData(), OrderBean.class);
                        showOrderLayout(bean);
                    }else {
                        if(!StrUtil.isEmpty(other.getMsg())) {
                            showToast(other.getMsg());
                        }
                    }
                }catch (Exception e){
                    LogUtils.e("");
                }
                // Placed after the try/catch so the dialog closes even when parsing throws; cancel
                // and failure close it too.
                dismissProgressDialog();
            }
        });
    }

    private boolean isTransferMode() {
        return sourceMode == 2;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  TextWatchers
    // ════════════════════════════════════════════════════════════════════════

    TextWatcher addresseeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Raising the flag first makes addressTextWatcher skip its prefix check while the
            // address field is rewritten below; for example a region of "A/B/C" becomes the
            // address "ABC", with the cursor at the end and "ABC" recorded as the required prefix.
            suppressTextWatch = true;
            String region = addresseeRegionInput.getText().replace("/", "");
            String address = addresseeAddressInput.getText().replace("/", "");
            addresseeAddressInput.setEditText(region);
            addresseeAddressInput.getEditText().setSelection(region.length());
            addresseeText = region;
            suppressTextWatch = false;
        }
    };

    /**
     * 收件地址须以所选省市区开头
     */
    TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogUtils.i(s.toString());
            // Saved before every change and used as the undo value in afterTextChanged.
            previousAddressText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogUtils.i(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The matched site and branch no longer fit an edited address, so they are cleared on
            // every change, even while the prefix check is suppressed.
            destinationText.setText("");
            branchSiteText.setText("");
            String currentAddress = s.toString();
            // Suppressed edits come from code that writes the field itself.
            if (suppressTextWatch) {
                return;
            }
            // Restore the previous text when the region prefix was edited away
            boolean isValid = !StrUtil.isEmpty(addresseeText)
                    && !StrUtil.isEmpty(currentAddress)
                    && !StrUtil.isEmpty(previousAddressText);
            // The check needs a recorded prefix, a current text and a previous text; the first
            // edit into an empty field is never reverted.
            if (isValid) {
                // Equal to "does not start with addresseeText". With prefix "ABC", deleting "B"
                // from "ABCroad" gives "ACroad", which fails, so the old text is put back; putting
                // it back fires this watcher again, and it passes when the old text starts with
                // the prefix.
                if (!currentAddress.contains(addresseeText)
                        || currentAddress.contains(addresseeText)
                        && !addresseeText.equals(currentAddress
                        .substring(0, addresseeText.length()))) {
                    addresseeAddressInput.setText(previousAddressText);
                }
            }
        }
    };

    TextWatcher destinationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing a site by hand makes the destination and branch texts from an earlier lookup
            // stale, so they are cleared.
            destinationText.setText("");
            branchSiteText.setText("");
        }
    };

    /**
     * 单号输入满三位后重置产品类型
     */
    TextWatcher productWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both tests end in the same reset, so the product type text is cleared on every
            // change once at least three characters are present, whatever they are.
            if (s.length() >= 3 && s.toString().substring(0, 3).equals("666")) {
                productTypeText.setText("");
            }
            if (s.length() >= 3 && !s.toString().substring(0, 3).equals("666")) {
                productTypeText.setText("");
            }
        }
    };

    // ════════════════════════════════════════════════════════════════════════
    //  Balance checks
    // ════════════════════════════════════════════════════════════════════════

    private void checkBalance(String recSiteCode, String username, String ownsite) {
        // Without a listener the result only shows a toast or dialog and is not passed on.
        checkBalanceWithCallback(recSiteCode, username, ownsite, null);
    }

    /**
     * With a listener, the outcome goes to listener.onResult instead of the tip toast and error
     * dialog; uiHandler case 3 uses this to end the submit chain.
     */
    private void checkBalanceWithCallback(final String recSiteCode, String username,
                                          String ownsite, final ResultListener listener) {
        RequestParams params;
        // The empty-code form asks by username and own site; the other form asks by the receiving
        // site code.
        if ("".equals(recSiteCode)) {
            params = DataSyncUtils.newParams().add("rec", "")
                    .add("", username).add("ownsite", ownsite)
                    .conversionParams("k8qryBalanceAccount");
        } else {
            params = DataSyncUtils.newParams().add("rec", recSiteCode)
                    .add("", "").add("ownsite", "")
                    .conversionParams("k8qryBalanceAccount");
        }
        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl,
                params, new RequestListener() {
                    @Override
                    public void onSuccess(String mResult) {
                        // An empty or missing reply shows the no-prepaid dialog and returns
                        // without calling the listener, so a waiting submit chain ends here.
                        JSONObject json = JSONObject.parseObject(mResult);
                        LogUtils.i("mResult = " + mResult);
                        if (json == null || json.isEmpty()) {
                            DialogUtils.showMessageDialog(JjludanActivity.this, "当前账户无预付款，请开预付款");
                            return;
                        }
                        // Balance is current money minus money on watch; for example curMoney 500
                        // and watchMoney 120 give 380, which shows the tip toast when there is no
                        // listener.
                        double watchMoney = json.getDouble("watchMoney");
                        double curMoney = json.getDouble("curMoney");
                        double balance = curMoney - watchMoney;
                        if (balance > 0 && listener == null) {
                            showToast(JjludanActivity.this.getResources()
                                    .getString(R.string.balance_account_tip1)
                                    + curMoney
                                    + JjludanActivity.this.getResources()
                                    .getString(R.string.balance_account_tip2)
                                    + watchMoney + "");
                        }
                        // Only a negative balance is an error; a balance of exactly 0, such as 100
                        // minus 100, shows no toast but still reports success to a listener.
                        if (balance < 0) {
                            String msg = recSiteCode != null && !StrUtil.isEmpty(recSiteCode) ? "" : "";
                            if (listener == null) {
                                DialogUtils.showMessageDialog(JjludanActivity.this, msg);
                            } else {
                                listener.onResult(false, msg);
                            }
                        } else if (listener != null) {
                            listener.onResult(true, "");
                        }
                    }
                });
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Site / balance / quota checks
    // ════════════════════════════════════════════════════════════════════════

    private void checkSiteRules(final String site_name,
                                final boolean check_topay) {
        // Looks up the named site and checks the collection and arrival payment amounts against
        // its flags; check_topay tells whether the submit chain or a popup pick made the call.
        final RequestParams params = DataSyncUtils.newParams()
                .add("site", site_name).conversionParams("k8qrySiteMessageByName");
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params,
                new RequestListener() {
                    @Override
                    public void onSuccess(String mResult) {
                        // Only the first row of the returned array is read.
                        JSONArray rows = JSONArray.parseArray(mResult);
                        JSONObject row = JSONObject.parseObject(rows.getString(0));
                        String topay_limit = row.getString("blAllowTopayment");
                        String giro_limit = row.getString("blAllowAgentMoney");
                        String giro_max = row.getString("goodsPaymentLimited");
                        String giro_money = collectionInput.getText().toString();
                        String topay_money = arrivalPaymentInput.getText()
                                .toString();
                        String alert = "";
                        // Collection rules apply only when a collection amount is entered: flag
                        // "0" clears the destination input and its selection; otherwise a positive
                        // limit below the amount shows a toast, for example limit "3000" with
                        // amount "3500" gives the message with 3000.00.
                        if (!StrUtil.isEmpty(giro_money)) {
                            if ("0".equals(giro_limit)) {
                                alert += "";
                                destinationInput.getEditText()
                                        .setText((String) null);
                                destinationPopup
                                        .setSelectedBean((CustomFilterBean) null);
                            } else if (StringUtils.isValidString(giro_max)
                                    && Double.valueOf(giro_max) > 0
                                    && Double.valueOf(giro_max) < Double
                                    .valueOf(collectionInput.getText()
                                            .toString())) {
                                ToastUtil.showShortToast(
                                        getApplicationContext(),
                                        "["
                                                + site_name
                                                + "]代收不能大于"
                                                + moneyFormat.format(Double
                                                .valueOf(giro_max)));
                                // Inside the submit chain a collection amount over the limit stops
                                // it; after a popup pick the checks go on.
                                if (check_topay) {
                                    return;
                                }
                            }
                        }
                        // An arrival payment entered for a site whose blAllowTopayment is "0"
                        // clears the chosen destination, so the user has to pick a site again.
                        if ("0".equals(topay_limit)
                                && !StrUtil.isEmpty(topay_money)) {
                            alert += "";
                            destinationInput.getEditText()
                                    .setText((String) null);
                            destinationPopup
                                    .setSelectedBean((CustomFilterBean) null);
                        }
                        if (!"".equals(alert)) {
                            ToastUtil
                                    .showShortToast(getApplicationContext(),
                                            "["
                                                    + site_name
                                                    + ""
                                                    + alert);
                            return;
                        }
                        // Message 4 continues the submit chain with checkArrivalPayment; message 0
                        // looks up destination and branch for the picked site.
                        if (check_topay) {
                            uiHandler.sendEmptyMessage(4);
                        } else {
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    private void checkElectronQuota() {
        // Everything here depends on the bill genre text matching the compared literal; otherwise
        // nothing happens, so a submit chain waiting on the quota reply stops here and
        // quotaRefreshPending stays set.
        if ("".equals(billGenreText.getText().toString())) {
            boolean enabled = false;
            for (int i = 0; i < subNumberLayout.getChildCount(); i++) {
                View v = subNumberLayout.getChildAt(i);
                v.setEnabled(enabled);
            }
            subNumberLayout.setBackgroundResource(R.drawable.input_edt_order_bg2);
            amountInput.setError(null);
            // A null quota leads to a new request; its reply comes back through onQuotaLoaded into
            // this method again.
            if (electronQuota == null) {
                quotaTask.queryElectronQuota(this);
                showToast("当前电子子单额度获取失败,正在重新获取!");
            } else {
                // The amount input cannot go above the remaining sub-order quota, as converted by
                // StatusCodes.getCode.
                amountInput.setMaxValue(StatusCodes.getCode(electronQuota.getLeftSub()));
                // A quota reply that is not part of the submit chain only shows the quota, and
                // clears the amount when none is left.
                if (!quotaRefreshPending) {
                    ToastUtil.showTopToast(getApplicationContext(),
                            "当前电子子单额度为:" + electronQuota.getLeftSub());
                    if (electronQuota.getLeftSub() <= 0) {
                        amountInput.setText((String) null);
                    }
                } else {
                    // The flag is cleared before checking so that a later display-only refresh is
                    // not taken for a submit.
                    quotaRefreshPending = false;
                    if (electronQuota.getLeftSub() >= 0) {
                        // The first piece uses the main bill code, so count − 1 sub-orders are
                        // needed: with leftSub 4, a count of 6 needs 5 and is refused, while a
                        // count of 5 needs 4 and goes on to the balance check through message 3.
                        if (electronQuota.getLeftSub() < Integer
                                .valueOf(luDanInfo.getCount()) - 1) {
                            showToast("件数不能大于电子子单额度："
                                    + electronQuota.getLeftSub());
                        } else {
                            uiHandler.sendEmptyMessage(3);
                        }
                    } else {
                        amountInput.setText((String) null);
                        showToast("当前电子子单额度不足");
                    }
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Validation & submission
    // ════════════════════════════════════════════════════════════════════════

    private void submitLuDan() {
        // Checks run in a fixed order and each failure shows a toast and returns; if all pass, the
        // record is filled and the asynchronous chain starts with the bill status check.
        String site_des;
        String site_code_des;
        String verificationCode;
        try {
            // Each declared LuDanInfo field that has a registered view gets that view's text;
            // every such field must be a String, because field.set with a wrong type throws
            // IllegalArgumentException, which only the click handler catches.
            Class<?> entity_class = luDanInfo.getClass();
            Field[] fields = entity_class.getDeclaredFields();
            for (Field field : fields) {
                TextView view = (TextView) viewsByField.get(field.getName());
                if (view != null) {
                    field.setAccessible(true);
                    String str = view.getText().toString();
                    field.set(luDanInfo, str);
                    field.setAccessible(false);
                }
            }
        } catch (IllegalAccessException e1) {
            // Only access errors are caught here; after one, validation goes on with a partly
            // filled record.
            ThrowableExtension.printStackTrace(e1);
            LogUtils.e("");
            showToast("将XML中数据添加到字段失败");
        }
        String luDan_Code = billCodeInput.getText().toString();
        luDanInfo.setReceipt(receiptInput.getText().toString());
        // checkBillCode also copies the receiver address into the record and requires it to be
        // non-empty.
        if (!checkBillCode(luDan_Code)) {
            return;
        }
        // A count that is empty or zero is refused, which also keeps the later Integer.parseInt
        // calls on the count from getting an empty value.
        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true)) {
            showToast("件数不能为空或0");
            return;
        }
        // 666开头单号的产品类型校验
        if (luDan_Code.substring(0, 3).equals("666")) {
            // Codes starting with 666 must have a product type equal to the compared literal, and
            // all other codes must have a different one.
            if (!luDanInfo.getProductType().equals("")) {
                showToast("请将产品类型修改为经济普货");
                return;
            }
        } else {
            if (luDanInfo.getProductType().equals("")) {
                showToast("请将产品类型修改为经济普货");
                return;
            }
        }
        // A declared insured value makes pack type, goods name and sender name required.
        if (!TextUtils.isEmpty(luDanInfo.getInsuredValue())) {
            if (TextUtils.isEmpty(luDanInfo.getPackType())
                    || TextUtils.isEmpty(luDanInfo.getGoodsName())) {
                showToast("包装类型和物品名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(luDanInfo.getSenderName())) {
                showToast("请输入寄件人名称");
                return;
            }
        }
        if (StrUtil.isEmpty(luDanInfo.getGoodsMoney())) {
            showToast("货物价值不能为空");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getVolumWeight())
                || TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            showToast("体积重不能为空");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getWeight())) {
            showToast("实重不能为空");
            return;
        }
        // Read after the reflection pass, so these inputs override anything reflection wrote to
        // the same fields.
        luDanInfo.setReceiverName(EditTextUtils
                .getTextString((TextView) receiverNameInput.getEditText()));
        luDanInfo.setReceiverPhone(EditTextUtils
                .getTextString((TextView) receiverPhoneInput.getEditText()));
        if (StrUtil.isEmpty(luDanInfo.getReceiverName())) {
            showToast("收件人不能为空");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getReceiverPhone())) {
            showToast("收件人手机不能为空");
            return;
        }
        // The custom input's text is used, not a bound view.
        String site_des_temp = destinationInput.getText();
        if (StrUtil.isEmpty(site_des_temp)) {
            showToast("网点不能为空");
            return;
        }
        // All spaces are removed, so "A 12" is submitted as "A12".
        site_des = site_des_temp.replace(" ", "");
        // A site needs a popup selection and a branch name, both set by a lookup or a pick, so
        // typed text alone is refused.
        if (destinationPopup.getSelected() == null
                || StrUtil.isEmpty(branchSiteText.getText().toString())
                || "".equals(site_des)) {
            showToast("");
            return;
        }
        if (site_des.toUpperCase().indexOf("") == 0) {
            showToast("非示例录单，禁用LT开头网点");
            return;
        }
        // The receipt code is optional, but a non-empty one must match the receipt code rule.
        verificationCode = luDanInfo.getReceipt();
        if (!StrUtil.isEmpty(verificationCode)) {
            if (!CodeRuleMatcher.matchesHuiRule(this, verificationCode)) {
                showToast("");
                return;
            }
        }
        // The region input becomes the address model content and must not be empty.
        addressModel.setContent(addresseeRegionInput.getText());
        if (StrUtil.isEmpty(addressModel.getContent())) {
            showToast("请输入正确的收货地址省市区");
            return;
        }
        // 电子子单：按件数生成子单号
        String genre = billGenreText.getText().toString();
        // The record is not electronic unless the genre matches; in that case the remark is filled
        // with generated sub-order numbers and the flag becomes "1".
        luDanInfo.setBlElectronic("0");
        if ("".equals(genre)) {
            if (Integer.parseInt(luDanInfo.getCount()) >= 1) {
                String remark = "";
                // Loops i from 1 to count: for code "123" and count 3 the remark holds three
                // lines, "123" followed by StrUtil.padZero(1), padZero(2) and padZero(3).
                for (int i = 1; i < Integer.parseInt(luDanInfo.getCount()) + 1; i++) {
                    remark += luDan_Code + StrUtil.padZero(i) + "\n";
                }
                remarkInput.setText(remark);
            }
            luDanInfo.setBlElectronic("1");
        }

        // The remark lines, generated or scanned, must fit the piece count; they are stored joined
        // by semicolons.
        String subOrderNos = remarkInput.getText().toString();
        if (!SubOrderValidator.validateSubOrderNos(this, subOrderNos,
                luDanInfo.getCount())) {
            return;
        }
        luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(subOrderNos));

        // At 4000 or more the insured value is required and may not be below the goods value, and
        // it is then set equal to it: goods 5000 with insured 6000 stores 5000, while insured 4500
        // is refused.
        if (Double.parseDouble(luDanInfo.getGoodsMoney()) >= 4000) {
            if (StrUtil.isEmpty(luDanInfo.getInsuredValue())) {
                showToast("货物价值大于等于4000,保价为必填项！");
                return;
            } else {
                if (Double.parseDouble(luDanInfo.getInsuredValue()) < Double
                        .parseDouble(luDanInfo.getGoodsMoney())) {
                    showToast("保价不能小于货物价值！");
                    return;
                } else {
                    luDanInfo.setInsuredValue(luDanInfo.getGoodsMoney());
                }
            }
        }
        // Each attempt gets a new UUID, the current time and the sender details from preferences,
        // so retries do not reuse an id.
        luDanInfo.setWeight(weightInput.getText().toString());
        luDanInfo.setId(DbRecordUtils.generateUuid());
        luDanInfo.setBillCode(luDan_Code);
        luDanInfo.setSendSiteCode(PrefsHelper.getString(this, "sitecode"));
        luDanInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
        luDanInfo.setScanMan(PrefsHelper.getString(this, "empname"));
        luDanInfo.setScanManCode(PrefsHelper.getString(this, "empcode"));
        luDanInfo.setIsupload("0");
        luDanInfo.setUploadtime("");
        luDanInfo.setOptDate(DateUtils.getCurrentDate());
        luDanInfo.setOptTime(DateUtils.getCurrentDateTime());
        luDanInfo.setSendSite(PrefsHelper.getString(this, "sitename"));
        luDanInfo.setSendDate(DateUtils.getCurrentDateTime());
        luDanInfo.setDestination(destinationText.getText().toString());
        luDanInfo.setDispatchSite(site_des);
        // The destination input's tag, when set, carries the dispatch site code; the
        // verificationCode variable is reused to hold it.
        verificationCode = (String) destinationInput.getTag();
        if (!TextUtils.isEmpty(verificationCode)) {
            luDanInfo.setDispatchSiteCode(verificationCode);
        }
        site_code_des = branchSiteText.getText().toString().trim();
        luDanInfo.setDestinationCenter(site_code_des);
        luDanInfo.setRegisterSite(PrefsHelper.getString(this, "sitename"));
        if (TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            luDanInfo.setVolumWeight("0");
        }
        // Settlement weight is the larger of actual and volume weight: 3.2 and 5.0 give "5.0".
        double weight = Double.parseDouble(luDanInfo.getWeight());
        double volum_weight = Double.parseDouble(luDanInfo.getVolumWeight());
        double settlementWeight = weight < volum_weight ? volum_weight : weight;
        luDanInfo.setSettlementWeight(settlementWeight + "");
        luDanInfo.setEmpName(PrefsHelper.getString(this, "empname"));
        luDanInfo.setPaymentType(StrUtil.isEmpty(luDanInfo.getTopayment())
                ? ""
                : "");
        addressModel.getContent()
                .replaceAll("/", "");
        luDanInfo.setReceiverAddress(luDanInfo.getReceiverAddress());
        luDanInfo.setScanType("");
        luDanInfo.setRemark("");
        // After a successful match, submitting a different site code or branch name than the match
        // returned sets the status to "9"; for example a match gives S1 and the user picks S2.
        if (branchMatched) {
            if (!site_des.equals(lastBranchCode)
                    || !branchSiteText.getText().equals(lastBranchName)) {
                resultStatus = "9";
            }
        }
        luDanInfo.setJsonStatus(resultStatus);

        // LuDanValidator must find the bill code, receipt and sub codes all unique before anything
        // is sent.
        if (!new LuDanValidator(JjludanActivity.this).isAllUnique(
                luDanInfo.getBillCode(), luDanInfo.getReceipt(),
                luDanInfo.getBillCodeSub())) {
            return;
        }

        showProgressDialog(false);
        // On success, a positive collection amount checks the site rules first (ending in message
        // 4); otherwise the chain goes straight to the arrival payment step.
        billSubmitTask.checkBillStatus("", luDanInfo.getBillCode(),
                new CheckBillTask.BillStatusCallback() {
                    @Override
                    public void onResult(boolean success) {
                        dismissProgressDialog();
                        // A failed status check only closes the dialog; the toast, if any, comes
                        // from CheckBillTask.
                        if (!success) {
                            return;
                        }
                        String moneyText = collectionInput.getText().toString();
                        if (!StrUtil.isEmpty(moneyText)
                                && Double.valueOf(moneyText) > 0) {
                            checkSiteRules(site_des, true);
                        } else {
                            checkArrivalPayment();
                        }
                    }
                });
    }

    /**
     * Middle step of the submit chain, reached directly or through uiHandler message 4.
     */
    private void checkArrivalPayment() {
        String moneyText = arrivalPaymentInput.getText().toString();
        // A positive arrival payment needs the overweight fee check; otherwise the chain asks for
        // the quota with quotaRefreshPending set.
        if (!StrUtil.isEmpty(moneyText) && Double.valueOf(moneyText) > 0) {
            checkOverWeightFee();
        } else {
            quotaRefreshPending = true;
            quotaTask.queryElectronQuota(JjludanActivity.this);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Choice builders (spinner-style pickers)
    // ════════════════════════════════════════════════════════════════════════

    private ArrayList<LuDanChoiceModel> getGenreChoices() {
        // Built once with one checked entry; the same instances are sent to the picker each time.
        if (genreChoices.size() == 0) {
            LuDanChoiceModel choice = new LuDanChoiceModel();
            choice.setRadioChecked(true);
            choice.setRadioText("");
            genreChoices.add(choice);
        }
        return genreChoices;
    }

    /**
     * Both paths end with a one-entry checked list: codes starting with 666 rebuild it on every
     * call, and other codes rebuild it whenever it holds zero or one entry.
     */
    private ArrayList<LuDanChoiceModel> getProductChoices() {
        String code = billCodeInput.getText().toString();
        if (!StrUtil.isEmpty(code) && code.startsWith("666")) {
            productChoices.clear();
            LuDanChoiceModel choice = new LuDanChoiceModel();
            choice.setRadioChecked(true);
            choice.setRadioText("");
            productChoices.add(choice);
            return productChoices;
        }
        if (productChoices.size() == 0 || productChoices.size() == 1) {
            productChoices.clear();
            LuDanChoiceModel choice = new LuDanChoiceModel();
            choice.setRadioChecked(true);
            choice.setRadioText("");
            productChoices.add(choice);
        }
        return productChoices;
    }

    private ArrayList<LuDanChoiceModel> getDispatchChoices() {
        // Two entries, the first checked, built only on the first call.
        if (dispatchChoices.size() == 0) {
            LuDanChoiceModel choice1 = new LuDanChoiceModel();
            choice1.setRadioChecked(true);
            choice1.setRadioText("");
            LuDanChoiceModel choice2 = new LuDanChoiceModel();
            choice2.setRadioChecked(false);
            choice2.setRadioText("");
            dispatchChoices.add(choice1);
            dispatchChoices.add(choice2);
        }
        return dispatchChoices;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Filter callback
    // ════════════════════════════════════════════════════════════════════════

    /** Selection from a suggestion popup (1 = destination, 2/3 = receiver, 4 = region) */
    @Override
    public void onFilter(int category, int type, CustomFilterBean selected) {
        // The type is the callback id given to each popup in initData.
        switch (type) {
            case 1:
                if (selected != null) {
                    // check_topay false makes the site rules end with message 0, which looks up
                    // destination and branch for the picked site.
                    checkSiteRules(selected.getName(), false);
                }
                break;
            // A receiver pick first clears the region, address, phone and name, then fills phone
            // and name from the picked bean.
            case 3:
            case 2:
                addresseeRegionInput.setEditText("");
                addresseeAddressInput.setEditText("");
                receiverPhoneInput.setText("");
                receiverNameInput.setText("");
                if (selected != null) {
                    senderPopup.setSelectedBean((CustomFilterBean) null);
                    receiverPopup.setSelectedBean((CustomFilterBean) null);
                    senderPopup.setAutoSelect(true);
                    receiverPopup.setAutoSelect(true);
                    senderPopup.setSelecting(true);
                    receiverPopup.setSelecting(true);
                    receiverPhoneInput.setText(selected.getName());
                    receiverNameInput.setText(selected.getCode());
                    senderPopup.setAutoSelect(false);
                    receiverPopup.setAutoSelect(false);
                    // The bean's blAllowAgentMoney value is used as the receiver address: it is
                    // written into the address field, matched to a site at once, and geocoded to
                    // fill the region.
                    final String agentMoney = selected.getBlAllowAgentMoney();
                    if (!StrUtil.isEmpty(agentMoney)) {
                        EditTextUtils.setTextIfNotEmpty(
                                addresseeAddressInput.getEditText(), agentMoney);
                        queryDestinationByAddress();
                        agentSiteTask.geocode(agentMoney,
                                new GeocodeTask.GeocodeCallback() {
                                    @Override
                                    public void onResult(String address) {
                                        if (!StrUtil.isEmpty(address)) {
                                            addresseePopup.setAutoSelect(true);
                                            EditTextUtils
                                                    .setTextIfNotEmpty(
                                                            addresseeRegionInput.getEditText(),
                                                            address);
                                            addresseePopup
                                                    .setAutoSelect(false);
                                            // Raised before the address is written again, so the
                                            // prefix rule does not revert it; it stays raised
                                            // until a region is picked.
                                            suppressTextWatch = true;
                                            EditTextUtils
                                                    .setTextIfNotEmpty(
                                                            addresseeAddressInput
                                                                    .getEditText(),
                                                            agentMoney);
                                        }
                                    }
                                });
                    }
                }
                break;
            // A region suggestion clears the region text and opens the region picker, with the
            // picked code as its first selection.
            case 4:
                if (selected != null) {
                    addresseeRegionInput.setText("");
                    // Created lazily and shared with the 1005 button; both use request code 1002,
                    // which onClick checks.
                    if (regionPickerDialog == null) {
                        regionPickerDialog = new LocationPickerDialog(
                                JjludanActivity.this, 1002);
                        regionPickerDialog.setOnLocationSelectedListener(this);
                    }
                    regionPickerDialog.show();
                    // parseInt throws on a code that is not a number.
                    dialogValues[0] = Integer.parseInt(selected.getCode());
                    regionPickerDialog.setSelection(dialogValues);
                }
                break;
            default:
                break;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  QuotaCallback interface
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onQuotaLoaded(ElectronQuotaBean quota) {
        // Each reply replaces the stored quota and is evaluated at once, whether or not a submit
        // is waiting.
        electronQuota = quota;
        checkElectronQuota();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Insurance refresh
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 刷新保价，小于4000可以输入，大于等于4000不可编辑
     */
    @Override
    public void onValueChanged(String colVal, String colGoods) {
        // Amounts of 4000 or more lock the insurance field to that amount; below that the field is
        // editable. For example "5000" disables it and shows 5000. An empty value counts as 0 and
        // clears the field.
        String strInsure = "";
        if (StrUtil.isEmpty(colVal)) {
            colVal = "0";
            strInsure = "";
            insuranceInput.setText(strInsure);
        }
        if (Double.parseDouble(colVal) >= 4000) {
            if (insuranceInput.isEnabled()) {
                insuranceInput.setEnabled(false);
                insuranceInput.setBackgroundColor(Color.parseColor(""));
            }
            insuranceInput.setText(colVal);
            return;
        } else {
            if (!insuranceInput.isEnabled()) {
                insuranceInput.setEnabled(true);
                insuranceInput.setBackgroundColor(Color.WHITE);
            }
        }
        // When colGoods reaches 4000, the insurance text is set to "0".
        if (Double.parseDouble(colGoods) >= 4000) {
            insuranceInput.setText("0");
        }
    }

    @Override
    public void onResult(boolean b, String s) {
        // Last step of the submit chain: a successful balance check uploads, a failed one shows
        // the message in a dialog.
        if (b) {
            submitLuDanData();
        }
        else DialogUtils.showMessageDialog(this, s);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  UI Handler
    // ════════════════════════════════════════════════════════════════════════

    private Handler uiHandler = new Handler(new Handler.Callback() {
        // Runs on the thread that built the activity, so network callbacks move on to UI work
        // through these codes.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 0: lookup by site name after a popup pick; 1: quota request inside the submit
                // chain; 2: arrival payment not enough, ending the chain; 3: balance check with
                // this activity as listener; 4: arrival payment step.
                case 0:
                    if (destinationPopup.getSelected() != null) {
                        queryDestinationByName();
                    }
                    break;
                case 1:
                    quotaRefreshPending = true;
                    quotaTask.queryElectronQuota(JjludanActivity.this);
                    break;
                case 2:
                    showToast(JjludanActivity.this
                            .getResources()
                            .getString(
                                    R.string.arrival_pay_unenough));
                    break;
                case 3:
                    String ownsite = PrefsHelper.getString(
                            JjludanActivity.this, "sitecode");
                    String username = PrefsHelper.getString(
                            JjludanActivity.this, "username");
                    if ("".equals(PrefsHelper.getString(
                            JjludanActivity.this, "employeeType"))) {
                        checkBalanceWithCallback("", username, ownsite, JjludanActivity.this);
                    } else {
                        checkBalanceWithCallback(ownsite, "", "", JjludanActivity.this);
                    }
                    break;
                case 4:
                    checkArrivalPayment();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    // ════════════════════════════════════════════════════════════════════════
    //  ActivityResult
    // ════════════════════════════════════════════════════════════════════════

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, such as after a cancel, is ignored for every request code.
        if (data == null) {
            return;
        }
        // Requests 500, 501 and 502 return the chosen position and text; the flags are reset so
        // exactly one entry stays checked, and position falls back to 0.
        if (requestCode == 500) {
            int pos = data.getIntExtra("position", 0);
            String val = data.getStringExtra("val");
            for (int i = 0; i < genreChoices.size(); i++) {
                genreChoices.get(i).setRadioChecked(false);
            }
            genreChoices.get(pos).setRadioChecked(true);
            billGenreText.setText(val);
            // Changing the genre clears earlier sub-order numbers and asks for the quota again for
            // display.
            remarkInput.setText("");
            quotaTask.queryElectronQuota(this);
        }
        if (requestCode == 501) {
            int pos = data.getIntExtra("position", 0);
            String val = data.getStringExtra("val");
            for (int i = 0; i < productChoices.size(); i++) {
                productChoices.get(i).setRadioChecked(false);
            }
            productChoices.get(pos).setRadioChecked(true);
            productTypeText.setText(val);
        }
        if (requestCode == 502) {
            int pos = data.getIntExtra("position", 0);
            String val = data.getStringExtra("val");
            for (int i = 0; i < dispatchChoices.size(); i++) {
                dispatchChoices.get(i).setRadioChecked(false);
            }
            dispatchChoices.get(pos).setRadioChecked(true);
            dispatchTypeText.setText(val);
        }
        // Scanned bill codes are accepted only with RESULT_OK, and codes containing "-" are
        // refused as sub-order numbers.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            String re0 = data.getStringExtra("result");
            if (re0.contains("-")) {
                showToast("当前是子单号,不能作为录入单号!");
                return;
            }
            billCodeInput.setText(re0);
        }
        // A scanned receipt code is written without rule checks; submitLuDan checks it later.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            String re1 = data.getStringExtra("result");
            receiptInput.setText(re1);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Back press / lifecycle
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onBackPressed() {
        // In transfer mode the caller gets RESULT_OK whenever the screen is left.
        if (isTransferMode()) {
            setResult(RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }

    /** Region chosen in the location picker: fills region and address */
    @Override
    public void onClick(int requestCode, String province, String city, String district) {
        // Only the picker created with 1002 is handled.
        if (requestCode != 1002) {
            return;
        }
        // The three parts are joined with no separator, for example "P" + "C" + "D" gives "PCD".
        String region = province + city + district;
        addressModel.setContent(region);
        addresseeRegionInput.setEditText(region);
        addresseeRegionInput.getEditText().setSelection(region.length());
        addresseeAddressInput.getText().replace("/", "");
        // The address is reset to the bare region, which becomes the required prefix once the flag
        // below is cleared.
        addresseeAddressInput.setEditText(region);
        addresseeAddressInput.getEditText().setSelection(region.length());
        addresseeText = region;
        // Cleared last so the prefix rule applies only to the user's own edits after this point.
        suppressTextWatch = false;
    }

    @Override
    protected void onDestroy() {
        // Open suggestion popups are closed before the activity is destroyed.
        destinationPopup.dismissPopup();
        senderPopup.dismissPopup();
        receiverPopup.dismissPopup();
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives scanned sub-order codes as String events on the main thread; each is acknowledged
     * with a SeriesScanBean, 500 for refused and 200 for added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String str) {
        // 可行性验证
        if (!CodeRuleMatcher.matchesAnyCodeRule(JjludanActivity.this, str)) {
            // Codes that match no code rule are refused with a 500 reply.
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, str));
            return;
        }
        // 唯一性验证
        String[] tempStr = remarkInput.getText().toString().split("\n");
        // Blank lines are dropped, so rewriting the remark also removes them.
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < tempStr.length; i++) {
            if (tempStr[i] != null && !"".equals(tempStr[i].trim())) {
                tempList.add(tempStr[i]);
            }
        }
        // With remark "A\nB\n", scanning "B" is refused as a duplicate, while "C" gives
        // "A\nB\nC\n".
        if (tempList.contains(str)) {
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, str));
            return;
        }
        tempList.add(str);
        StringBuffer re_sb = new StringBuffer();
        for (Iterator it = tempList.iterator(); it.hasNext();) {
            String it_str_temp = it.next().toString();
            re_sb.append(it_str_temp + "\n");
        }
        // Each line, the last one too, ends in a newline.
        remarkInput.setText(re_sb);
        EventBus.getDefault().post(new SeriesScanBean(200, str));
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Click listener
    // ════════════════════════════════════════════════════════════════════════

    @Override
    @OnClick({R.id.jjld_ludan_ld_complete, R.id.id_actionbar_theme1_break,
            R.id.Jjlr_ld_billgenre, R.id.id_sub_number_continuity_scan,
            R.id.id_jjludan_chanpin, R.id.id_jjludan_paisong})
    public void setViewOnClickListen(View v) {
        Intent intent;
        // Picker requests 500 to 502 come back in onActivityResult; the scanner opened under 200
        // is not handled there.
        switch (v.getId()) {
            case R.id.id_sub_number_continuity_scan:
                intent = new Intent(this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.Jjlr_ld_billgenre:
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan",
                        getGenreChoices());
                startActivityForResult(intent, 500);
                break;
            case R.id.id_jjludan_chanpin:
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan",
                        getProductChoices());
                startActivityForResult(intent, 501);
                break;
            case R.id.id_jjludan_paisong:
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan",
                        getDispatchChoices());
                startActivityForResult(intent, 502);
                break;
            // The title-bar back button reports the same result as onBackPressed.
            case R.id.id_actionbar_theme1_break:
                if (isTransferMode()) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.jjld_ludan_ld_complete:
                // Focus is taken from a focused NumberDecimalEditText before the values are read,
                // and it is left not focusable in touch mode.
                View focused = this.getCurrentFocus();
                if (focused != null && focused instanceof NumberDecimalEditText) {
                    focused.setFocusableInTouchMode(false);
                    focused.clearFocus();
                }
                // Any runtime error during validation, such as a number parse or reflection type
                // error, is shown as a toast with the exception text.
                try {
                    submitLuDan();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("");
                    showToast(e + "");
                }
                break;
        }
    }

    /**
     * One instance per input icon; the action code decides between picker, address match and
     * scanner.
     */
    class ActionClickListener implements View.OnClickListener {
        private int actionCode;

        public ActionClickListener(int actionCode) {
            this.actionCode = actionCode;
        }

        @Override
        public void onClick(View v) {
            if (actionCode == 1005) {
                if (regionPickerDialog == null) {
                    regionPickerDialog = new LocationPickerDialog(
                            JjludanActivity.this, 1002);
                    regionPickerDialog.setOnLocationSelectedListener(JjludanActivity.this);
                }
                regionPickerDialog.show();
            } else if (actionCode == 1006) {
                LogUtils.i("" + luDanInfo.getReceiverAddress());
                queryDestinationByAddress();
            } else {
                // The other codes, 1002 and 1003, are used as scanner request codes.
                Intent intent = new Intent(JjludanActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, actionCode);
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Upload and lookups
    // ════════════════════════════════════════════════════════════════════════

    /** Hands the waybill to the upload task */
    public void submitLuDanData() {
        // The transfer flag is passed on to the uploader.
        quotaTask.uploadAndPrint(luDanInfo, isTransferMode());
    }

    /** Matches the destination site from the receiver address */
    public void queryDestinationByAddress() {
        // The bill code and receiver address are checked first, so a match never starts for an
        // invalid code or an empty address.
        String code = billCodeInput.getText().toString();
        if (!checkBillCode(code)) {
            return;
        }
        // Slashes left by the region text are removed before the query.
        final String address = addresseeAddressInput.getText().toString()
                .replace("/", "");
        showProgressDialog(true);
        addressQueryTask.queryAddress(address,
                new AddressQueryTask.AddressQueryCallback() {
                    @Override
                    public void onSuccess(String mResult) {
                        try {
                            JSONObject object = JSONObject.parseObject(mResult);
                            // Only a resultType of "1" counts as a match; other values are still
                            // kept in resultStatus and written to the record.
                            branchMatched = true;
                            resultStatus = object.getString("resultType");
                            final String site_des = object.getString("desSite");
                            final String desSiteName = object.getString("desSiteName");
                            String desSiteDesc = object.getString("desSiteDes");
                            if (StrUtil.isEmpty(resultStatus) || !"1".equals(resultStatus)) {
                                branchMatched = false;
                            }
                            destinationPopup.setSelectedBean((CustomFilterBean) null);
                            destinationPopup.setAutoSelectText(true, StrUtil.emptyIfNull(site_des));
                            destinationInput.setEditText(StrUtil.emptyIfNull(site_des));
                            destinationText.setText(StrUtil.emptyIfNull(desSiteDesc));
                            branchSiteText.setText(StrUtil.emptyIfNull(desSiteName));
                            destinationPopup.setAutoSelect(false);
                            dismissProgressDialog();
                            // Saved so submitLuDan can tell whether the user later changed the
                            // matched site.
                            lastBranchCode = site_des;
                            lastBranchName = desSiteName;
                        } catch (Exception e) {
                            // A bad reply resets the match state, including the saved branch, and
                            // asks for manual input.
                            ThrowableExtension.printStackTrace(e);
                            branchMatched = false;
                            destinationInput.setEditText("");
                            branchSiteText.setText("");
                            LogUtils.e("");
                            destinationPopup.setAutoSelect(false);
                            lastBranchCode = "";
                            lastBranchName = "";
                            dismissProgressDialog();
                            showToast("地址匹配失败，请手动输入");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtils.e("DownloadManagers.onFailure 异常" + error);
                        // A failed request clears the site fields but keeps lastBranchCode and
                        // lastBranchName from the previous match.
                        branchMatched = false;
                        destinationInput.setEditText("");
                        branchSiteText.setText("");
                        LogUtils.i("");
                        dismissProgressDialog();
                    }
                });
    }

    /** Looks up destination and branch for the typed site name */
    public void queryDestinationByName() {
        // The popup selection is reset before the text is re-applied with auto-select, so the
        // typed site stays chosen.
        final String site = destinationInput.getText().toString();
        siteLookupTask.queryDestination(site,
                new DestinationQuery.DestinationCallback() {
                    @Override
                    public void onDestination(String address, String branch) {
                        destinationPopup
                                .setSelectedBean((CustomFilterBean) null);
                        destinationPopup.setAutoSelectText(true, site);
                        destinationInput.setEditText(site);
                        destinationText.setText(StrUtil.emptyIfNull(address));
                        branchSiteText.setText(StrUtil.emptyIfNull(branch));
                        destinationPopup.setAutoSelect(false);
                    }
                });
    }

    /** Bill code validation — validates and shows status */
    public boolean checkBillCode(String luDanCode) {
        // The address is copied into the record before any check, so it is updated even when
        // validation fails.
        luDanInfo.setReceiverAddress(addresseeAddressInput.getText().toString());
        if (StrUtil.isEmpty(luDanCode)) {
            showToast("单号不能为空");
            return false;
        }
        // The main bill code must match the code rule.
        if (!CodeRuleMatcher.matchesZhuRule(this, luDanCode)) {
            showToast("请输入正确的单号");
            return false;
        }
        if (TextUtils.isEmpty(luDanInfo.getReceiverAddress())) {
            showToast("收件地址不能为空");
            return false;
        }
        return true;
    }

    /** Overweight fee check — decides whether to show out-of-range alert */
    public void checkOverWeightFee() {
        String site_send = PrefsHelper.getString(this, "sitename");
        String site_receive = luDanInfo.getDispatchSite();
        // Chargeable weight is the larger of volume and actual weight, parsed from the chosen
        // string.
        double weight = Double.valueOf(Double.valueOf(luDanInfo.getVolumWeight()) > Double
                .valueOf(luDanInfo.getWeight()) ? luDanInfo.getVolumWeight()
                : luDanInfo.getWeight());
        String tiemLimited = luDanInfo.getProductType();
        String sendDate = luDanInfo.getSendDate();
        RequestParams params = DataSyncUtils.newParams()
                .add("classType", "")
                .add("sendSite", site_send)
                .add("dispatchSite", site_receive)
                .add("weight", weight)
                .add("timeLimited", tiemLimited)
                .add("", "")
                .add("sendDate", sendDate)
                .conversionParams2("qryOverWeightFee");
        // Sent through a new HttpUtils instance instead of the activity's request helpers, so no
        // progress dialog is shown.
        HttpUtils utils = new HttpUtils();
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    String json = info.result;
                    JSONObject json_temp = JSONObject.parseObject(json);
                    String errorcode = json_temp.getString("errorcode");
                    // Error code "0000" with no fee, or a null fee, continues to the quota step;
                    // any other code ends the chain with the not-enough toast.
                    if ("0000".equals(errorcode)) {
                        if (!json_temp.containsKey("data")) {
                            uiHandler.sendEmptyMessage(1);
                        } else {
                            if (json_temp.getDouble("data") == null) {
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                double indemnityFee = json_temp.getDouble("data");
                                // A fee below the arrival payment ends the chain: a fee of 30
                                // against a payment of 50 sends message 2, while a fee of 60 sends
                                // message 1.
                                switch (indemnityFee < Double.valueOf(arrivalPaymentInput
                                        .getText().toString()) ? 1 : 0) {
                                    case 1:
                                        uiHandler.sendEmptyMessage(2);
                                        break;
                                    case 0:
                                        uiHandler.sendEmptyMessage(1);
                                        break;
                                }
                            }
                        }
                    } else {
                        uiHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast("");
            }
        };
        // Posts to the same endpoint as the balance and site checks; replies come back as
        // uiHandler messages 1 or 2.
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params,
                callback);
    }
}
