/*
 * Drives a waybill entry screen: it collects shipment, receiver and payment fields, fills
 * suggestions and the destination site, and checks the form before handing a LuDanInfo record to
 * WaybillUploader. While the user types, watchers keep the address in step with the chosen region,
 * and an address-matching request fills the destination, description and branch views. Submitting
 * validates the fields, then runs a chain of asynchronous checks that the Handler links together.
 * The chain checks the recipient site's collection limits, the overweight fee against the arrival
 * payment, the electronic sub-order quota and the account balance, and only then uploads. The
 * luDanInfo object, the quotaRequested flag and the lastRegion buffer are shared by these steps,
 * so their order matters.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.binding.JjldStBinding;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.ElectronQuotaBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanChoiceModel;
import cn.com.elmelor.kdy.model.TextModel;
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
import cn.com.elmelor.kdy.utils.RequestHashMap;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.SubOrderValidator;
import cn.com.elmelor.kdy.utils.ToastUtil;
import cn.com.elmelor.kdy.utils.http.StatusCodes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JjldStActivity extends BaseActivity implements ResultListener, FilterCallback,
        WaybillUploader.QuotaCallback, NumberDecimalEditText.TextChangeListener,
        LocationPickerDialog.OnLocationSelectedListener {
    /**
     * Static map from a LuDanInfo field name to the view bound to it, shared by every instance of
     * this activity; a later binding with the same key replaces the earlier view. submitBill reads
     * it to copy view text into fields of the same name.
     */
    private static HashMap<String, View> viewRegistry = new HashMap<>();
    /**
     * Data-binding adapter for the bindTextViewFieldSt attribute: each layout view that sets it
     * registers itself under the given name, which must equal a String field of LuDanInfo for
     * submitBill's reflection copy to work.
     */
    @BindingAdapter("android:bindTextViewFieldSt")
    public static void setBindingKey(TextView row, String fileName) {
        // 按字段名缓存 BindingAdapter 绑定的View
        viewRegistry.put(fileName, row);
    }
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billNoInput;
    @ViewInject(R.id.view_edittext_huicode)
    private CustomEditText receiptNoInput;
    @ViewInject(R.id.id_Jjlr_ld_addressee_regioncounty)
    private CustomEditText regionInput;
    @ViewInject(R.id.id_Jjlr_ld_addressee_address)
    private CustomEditText addressInput;
    @ViewInject(R.id.id_Jjlr_ld_mudidi)
    private CustomEditText destinationInput;
    @ViewInject(R.id.id_Jjlr_ld_fenbodi)
    private TextView branchView;
    @ViewInject(R.id.Jjlr_ld_billgenre)
    private TextView billGenreView;
    @ViewInject(R.id.id_jjludan_chanpin_tv)
    private TextView productView;
    @ViewInject(R.id.id_jjludan_paisong_tv)
    private TextView dispatchView;
    @ViewInject(R.id.id_Jjlr_ld_mdd)
    private TextView destinationView;
    @ViewInject(R.id.Jjlr_ld_weight)
    private EditText weightInput;
    @ViewInject(R.id.id_hzpz_edt_remark)
    private EditText remarkInput;
    @ViewInject(R.id.Jjlr_ld_escorttheemperor)
    private NumberDecimalEditText escortInput;
    @ViewInject(R.id.Jjlr_ld_goodsvalue)
    private NumberDecimalEditText goodsValueInput;
    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText collectionInput;
    @ViewInject(R.id.Jjlr_ld_arrival_payment)
    private NumberDecimalEditText arrivalPaymentInput;
    @ViewInject(R.id.Jjlr_ld_amount)
    private NumberDecimalEditText amountInput;
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout subNumberLayout;
    @ViewInject(R.id.id_jjld_ld_receiverName)
    private CustomEditText receiverNameInput;
    @ViewInject(R.id.id_jjld_ld_receiverPhone)
    private CustomEditText receiverPhoneInput;
    private SuggestWatcher receiverNameFilter;
    private SuggestWatcher receiverPhoneFilter;
    private SuggestWatcher regionFilter;
    private LocationPickerDialog choiceDialog;
    /**
     * Two-decimal pattern used when showing the site's collection limit, e.g. 500 becomes
     * "500.00".
     */
    private DecimalFormat moneyFormat;
    private TextModel addressModel;
    private LuDanInfo luDanInfo;
    /**
     * Region text, with slashes removed, as it was at the last region change; the region watcher
     * and the picker callback strip this prefix from the address before putting the new region in
     * front.
     */
    private StringBuffer lastRegion = new StringBuffer("");
    private SuggestWatcher destinationFilter;
    private DestinationQuery siteQuery;
    private GeocodeTask siteMessageTask;
    /**
     * Status sent as the record's jsonStatus: it starts at "6", is replaced by the address-match
     * resultType, and becomes "9" at submit if a matched destination or branch was changed
     * afterwards.
     */
    private String jsonStatus = "6";
    /**
     * Destination code and branch name from the last successful address match, compared at submit
     * time to detect manual edits.
     */
    private String lastDestSite = "";
    private String lastDestSiteName = "";

    private WaybillUploader uploadTask;
    private ElectronQuotaBean electronQuota;
    /**
     * Radio-choice lists passed to ReduceLuDanChoice; the selected position that comes back in
     * onActivityResult indexes into these same lists.
     */
    private ArrayList<LuDanChoiceModel> billGenreChoices = new ArrayList<>();
    private ArrayList<LuDanChoiceModel> productChoices = new ArrayList<>();
    private ArrayList<LuDanChoiceModel> dispatchChoices = new ArrayList<>();
    /**
     * Keeps the address prefixed by the region: when the region text (slashes removed) differs
     * from lastRegion, the old region is cut out of the address and the new one put in front, with
     * the caret placed right after it. Example: lastRegion "AB", address "ABstreet", region
     * changed to "AC" gives "ACstreet". lastRegion is updated on every edit, so an unchanged
     * region leaves the address alone.
     */
    TextWatcher regionWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String region = regionInput.getText().replace("/","");
            String address = addressInput.getText().replace("/","");
            if (!region.contentEquals(lastRegion)) {
                addressInput.setEditText(region + address.replace(lastRegion, ""));
                addressInput.getEditText().setSelection(region.length());
            }
            lastRegion.delete(0, lastRegion.length());
            lastRegion.append(region);
        }
    };
    /**
     * Any edit of the address makes the matched destination description and branch stale, so both
     * views are cleared; queryAddressSite fills them again.
     */
    TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationView.setText("");
            branchView.setText("");
        }
    };
    /**
     * Same as the address watcher, but for a hand-edited destination site: the description and
     * branch views are cleared until a query sets them again.
     */
    TextWatcher destinationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationView.setText("");
            branchView.setText("");
        }
    };
    /**
     * Selection indexes handed to the location picker; only index 0 is ever set, from the chosen
     * region suggestion's code.
     */
    private int[] dialogValues = {0, 0, 0};

    @Override
    public int getLayoutId() {
        return R.layout.activity_jjld_st;
    }

    @Override
    public void initData() {
        titleView.setText("");
        JjldStBinding binding = (JjldStBinding) this.binding;
        moneyFormat = new DecimalFormat("0.00");
        addressModel = new TextModel();
        addressModel.setTitle("");
        binding.setModel(addressModel);
        luDanInfo = new LuDanInfo();
        EditTextUtils.setNumericInputType(billNoInput.getEditText());
        EditTextUtils.setNumericInputType(receiverPhoneInput.getEditText());
        regionInput.getEditText().setTextSize(12);
        addressInput.getEditText().setTextSize(12);
        destinationInput.getEditText().setTextSize(12);
        billNoInput.getEditText().setTextSize(12);
        receiptNoInput.getEditText().setTextSize(12);
        receiverNameInput.getEditText().setTextSize(12);
        receiverPhoneInput.getEditText().setTextSize(12);
        billNoInput.getEditText().addTextChangedListener(billNoWatcher);
        regionInput.getEditText().addTextChangedListener(regionWatcher);
        addressInput.getEditText().addTextChangedListener(addressWatcher);
        destinationInput.getEditText().addTextChangedListener(destinationWatcher);
        billNoInput.getEditText().setSingleLine();
        // Each SuggestWatcher is built with a type number, then given a callback id; that id comes
        // back to onFilter as extraParam and selects the branch that handles the chosen item.
        destinationFilter = new SuggestWatcher(this, destinationInput, 1);
        destinationFilter.setFilterType("");
        receiverNameFilter = new SuggestWatcher(this, receiverNameInput, 7, "");
        receiverPhoneFilter = new SuggestWatcher(this, receiverPhoneInput, 7, "");
        regionFilter = new SuggestWatcher(this, regionInput, 8);
        // Only the destination filter gets the Handler, so that its follow-up queries run through
        // messageHandler.
        destinationFilter.setCallbackWithHandler(1, this, messageHandler);
        receiverNameFilter.setCallback(2, this);
        receiverPhoneFilter.setCallback(3, this);
        regionFilter.setCallback(4, this);
        // These request codes are sent back to ActionClickListener: 1002 and 1003 open the
        // scanner, whose result is handled in onActivityResult, 1005 opens the location picker and
        // 1006 runs address matching.
        billNoInput.setOnClickImageView(new ActionClickListener(1002));
        receiptNoInput.setOnClickImageView(new ActionClickListener(1003));
        regionInput.setOnClickImageView(new ActionClickListener(1005));
        addressInput.setOnClickImageView(new ActionClickListener(1006));
        receiverNameFilter.setExtraParam("qryCustomerDisp");
        receiverPhoneFilter.setExtraParam("qryCustomerDisp");
        receiverPhoneFilter.setMinLength(1);
        receiverNameFilter.setPopupWidth(290);
        receiverPhoneFilter.setPopupWidth(290);
        receiverNameFilter.setSearchMode(2);
        receiverPhoneFilter.setSearchMode(1);
        // Leaving the address field starts address matching at once, so the destination is filled
        // without a separate action; queryAddressSite first checks the bill number and address and
        // stops with a toast if they fail.
        addressInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtils.i("");
                    queryAddressSite();
                }
            }
        });
        // Registration is needed for onScanCall to receive scanned codes; onDestroy unregisters.
        EventBus.getDefault().register(this);
        goodsValueInput.setAddTextWatcher(this);
        // With no network the screen cannot work, so a dialog that cannot be cancelled closes the
        // activity. Otherwise the balance is checked with no listener, which only shows
        // information and never uploads.
        if (NetworkUtils.getNetworkType(this) == 0) {
            /**没有网络*/
            new AlertDialog.Builder(this).setTitle("")
                    .setMessage(R.string.show_network_conn_not).setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    JjldStActivity.this.finish();
                }
            }).show();
        } else {
            // Which request form is used depends on the stored employee type: one branch queries
            // by username and own site, the other passes the site code as rec.
            String sitecode = PrefsHelper.getString(this, "sitecode"); //网点编码
            String username = PrefsHelper.getString(this, "username"); //员工编码
            String roles = PrefsHelper.getString(this, "employeeType");
            if ("".equals(roles)) {

                checkAccountBalance("", username, sitecode);
            } else {
                checkAccountBalance(sitecode, "", "");
            }
        }
        // This first quota query runs while quotaRequested is false, so onQuotaLoaded only sets
        // the amount field's maximum and shows the quota, without moving into submission.
        uploadTask = new WaybillUploader(this);
        uploadTask.queryElectronQuota(this);
        siteQuery = new DestinationQuery(this);
        siteMessageTask = new GeocodeTask(this);
    }

    /**
     * Handler on the main looper that links the submit chain: network callbacks post message codes
     * here so the next step runs on the UI thread. Returning false leaves the message unconsumed,
     * which has no effect here.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after the recipient site accepts a destination suggestion; the query runs
                // only if a suggestion is still selected, since it may have been cleared in the
                // meantime.
                case MSG_QUERY_DESTINATION:
                    if (destinationFilter.getSelected() != null) {
                        queryDestinationSite();
                    }
                    break;
                // Setting quotaRequested before the query makes validateElectronQuota go on to the
                // balance check instead of only showing the quota.
                case MSG_UPDATE_QUOTA:
                    quotaRequested = true;
                    uploadTask.queryElectronQuota(JjldStActivity.this);
                    break;
                // Reached when the overweight-fee query fails its error code or the fee is below
                // the arrival payment; submission stops at this toast.
                case MSG_OVERWEIGHT_FEE_ENOUGH:
                    showToast(getResources()
                            .getString(R.string.arrival_pay_unenough));
                    break;
                // Repeats the startup branch on employee type, but passes this activity as
                // listener so a good balance ends in onResult(true) and the upload.
                case MSG_CHECK_BALANCE:
                    String sitecode = PrefsHelper.getString(JjldStActivity.this, "sitecode"); //网点编码
                    String username = PrefsHelper.getString(JjldStActivity.this, "username"); //员工编码

                    String roles = PrefsHelper.getString(JjldStActivity.this, "employeeType");

                    if ("".equals(roles)) {

                        requestAccountBalance("", username, sitecode, JjldStActivity.this);
                    } else {

                        requestAccountBalance(sitecode, "", "", JjldStActivity.this);
                    }
                    break;
                // Sent by checkRecipientSite when called from submit and the site checks pass.
                case MSG_CHECK_ARRIVAL_PAYMENT:
                    checkArrivalPayment();
                    break;
            }
            return false;
        }
    });

    /**
     * 判断当前账户余额是否够用
     *
     * @param rec        网点
     * @param username   账号
     * @param sitecode   网点编码
     */
    private void checkAccountBalance(String rec, String username, String sitecode) {
        // Startup form of the balance check: with no listener a good balance only shows a toast
        // and a shortfall shows a dialog.
        requestAccountBalance(rec, username, sitecode, null);
    }

    /**
     * Posts k8qryBalanceAccount and compares curMoney with watchMoney. When listener is null the
     * result is only shown to the user; when a listener is given it receives the pass or fail
     * verdict and decides whether to upload.
     */
    private void requestAccountBalance(final String rec, String username, String sitecode, final ResultListener listener) {
        // The rec branch passes rec and blanks the user fields, and adds an extra empty map to the
        // parameters; the other branch sends username and own site.
        RequestHashMap map = ("".equals(rec)) ?
                DataSyncUtils.newParams().add("rec", "").add("", username).add("ownsite", sitecode) :
                DataSyncUtils.newParams().add("rec", rec).add("", "").add("ownsite", "").add(new HashMap<String, Object>());
        RequestParams params = map.conversionParams("k8qryBalanceAccount");
        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.API_URL, params, new RequestListener() {
            @Override
            public void onSuccess(String mResult) {
                JSONObject jsonObject = JSONObject.parseObject(mResult);

                LogUtils.i("mResult = " + mResult);

                // An empty or missing reply is treated as no prepaid account, and the listener is
                // not called, so submission stops here.
                if (jsonObject == null || jsonObject.isEmpty()) {
                    DialogUtils.showMessageDialog(JjldStActivity.this, "当前账户无预付款，请开预付款");

                } else {

                    double watchMoney = jsonObject.getDouble("watchMoney"); //预警金额
                    double curMoney = jsonObject.getDouble("curMoney"); //当前余额

                    // Example: curMoney 100 and watchMoney 30 give 70, which passes. A balance of
                    // exactly 0 is not below zero, so it also passes and calls onResult(true), but
                    // with no listener it shows no toast.
                    double balance = curMoney - watchMoney;
                    // The positive-balance toast is only for the startup check; during submission
                    // the listener call below is the only result.
                    if (balance > 0 && listener == null) {   //不预警

                        showToast(getResources().getString(R.string.balance_account_tip1) + curMoney + getResources()
                                .getString(R.string.balance_account_tip2) + watchMoney + "");

                    }
                    // A negative balance either opens a dialog or reports false to the listener,
                    // which then shows the message in a dialog through onResult.
                    if (balance < 0) {
                        String warningMsg = "";
                        if (rec != null && !StrUtil.isEmpty(rec)) {
                            warningMsg = "";
                        } else {
                            warningMsg = "";
                        }
                        if (listener == null)
                            DialogUtils.showMessageDialog(JjldStActivity.this, warningMsg);
                        else
                            listener.onResult(false, warningMsg);
                    } else {
                        if (listener != null)
                            listener.onResult(true, "");
                    }
                }
            }
        });
    }

    /**
     * Looks up the named site with k8qrySiteMessageByName and checks the entered collection and
     * arrival payment against the site's permissions. checkArrival selects the next step: true
     * during submission (continue with the arrival payment check), false after a destination
     * suggestion (query the destination).
     */
    private void checkRecipientSite(final String site, final boolean checkArrival) {
        RequestParams params = DataSyncUtils.newParams()
                .add("site", site).conversionParams("k8qrySiteMessageByName");
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.API_URL, params, new RequestListener() {
            @Override
            public void onSuccess(String mResult) {
                // Only the first element of the reply array is read; its flags decide whether
                // collection and arrival payment are allowed.
                JSONArray array = JSONArray.parseArray(mResult);
                JSONObject obj = JSONObject.parseObject(array.getString(0));
                String blAllowTopayment = obj.getString("blAllowTopayment");
                String blAllowAgentMoney = obj.getString("blAllowAgentMoney");
                String goodsPaymentLimited = obj.getString("goodsPaymentLimited");

                String collection = collectionInput.getText().toString();
                String arrivalPayment = arrivalPaymentInput.getText().toString();
                String errorTip = "";
                if (!StrUtil.isEmpty(collection)) {
                    // A site flagged "0" for agent money with a collection entered is refused: the
                    // destination text and the selected suggestion are cleared, so the user has to
                    // choose again.
                    if ("0".equals(blAllowAgentMoney)) {
                        errorTip += "";
                        errorTip += "";
                        destinationInput.getEditText().setText(null);
                        destinationFilter.setSelectedBean((CustomFilterBean) null);
                    } else if (StringUtils.isValidString(goodsPaymentLimited) && Double.valueOf(goodsPaymentLimited) > 0 &&
                            Double.valueOf(goodsPaymentLimited) < Double.valueOf(collectionInput.getText().toString())) {
                        ToastUtil.showShortToast(JjldStActivity.this.getApplicationContext(), "[" + site + "]代收不能大于" + moneyFormat.format(Double.valueOf(goodsPaymentLimited)));
                        // A collection above a positive limit only gives a toast. During
                        // submission this return stops the chain; after a suggestion the code goes
                        // on to the checks below.
                        if (checkArrival) return;
                    }
                }
                // A site flagged "0" for to-payment with an arrival payment entered is refused in
                // the same way.
                if ("0".equals(blAllowTopayment) && !StrUtil.isEmpty(arrivalPayment)) {
                    errorTip += "";
                    destinationInput.getEditText().setText(null);
                    destinationFilter.setSelectedBean((CustomFilterBean) null);
                }
                // Collected error text ends the flow with a toast; otherwise the next step is
                // posted to the Handler.
                if (!"".equals(errorTip)) {
                    ToastUtil.showShortToast(JjldStActivity.this.getApplicationContext(), "[" + site + errorTip);
                } else {
                    messageHandler.sendEmptyMessage(checkArrival ?
                            MSG_CHECK_ARRIVAL_PAYMENT : MSG_QUERY_DESTINATION);
                }
            }
        });
    }

    @Override
    public void onFilter(int requestCode, int extraParam, CustomFilterBean item) {
        // extraParam is the callback id given in initData: 1 destination, 2 and 3 receiver name
        // and phone, 4 region.
        switch (extraParam) {
            case 1:
                // The chosen site is checked first; the destination query runs only if that check
                // passes.
                if (item != null) {
                    checkRecipientSite(item.getName(), false);
                }
                break;
            case 2:
            case 3:
                // Picking a receiver by name or phone first clears region, address, phone and
                // name. The item is then applied while auto-select is switched on, and switched
                // off again after the texts are set. A null item leaves the fields cleared.
                regionInput.setEditText("");
                addressInput.setEditText("");
                receiverPhoneInput.setText("");
                receiverNameInput.setText("");
                if (item != null) {
                    receiverNameFilter.setSelectedBean((CustomFilterBean) null);
                    receiverPhoneFilter.setSelectedBean((CustomFilterBean) null);
                    receiverNameFilter.setAutoSelect(true);
                    receiverPhoneFilter.setAutoSelect(true);
                    receiverNameFilter.setSelecting(true);
                    receiverPhoneFilter.setSelecting(true);
                    receiverPhoneInput.setText(item.getName());
                    receiverNameInput.setText(item.getCode());
                    receiverNameFilter.setAutoSelect(false);
                    receiverPhoneFilter.setAutoSelect(false);
                    // The item's BlAllowAgentMoney value is used as the address text: it fills the
                    // address, starts address matching, and is geocoded to fill the region.
                    final String allowAgentMoney = item.getBlAllowAgentMoney();
                    if (!StrUtil.isEmpty(allowAgentMoney)) {
                        EditTextUtils.setTextIfNotEmpty(addressInput.getEditText(), allowAgentMoney);
                        queryAddressSite();
                        // Region is filled from the geocoded result with auto-select on. The
                        // address is then written again because the region watcher may have
                        // rewritten it with the region prefix.
                        siteMessageTask.geocode(allowAgentMoney, new GeocodeTask.GeocodeCallback() {
                            @Override
                            public void onResult(String address) {
                                if (!StrUtil.isEmpty(address)) {
                                    regionFilter.setAutoSelect(true);
                                    EditTextUtils.setTextIfNotEmpty(regionInput.getEditText(), address);
                                    regionFilter.setAutoSelect(false);

                                    EditTextUtils.setTextIfNotEmpty(addressInput.getEditText(), allowAgentMoney);
                                }
                            }
                        });
                    }
                }
                break;
            case 4:
                if (item != null) {
                    regionInput.setText("");
                    // The picker is created once and reused, with callback code 1002 so that
                    // onClick below handles the result.
                    if (choiceDialog == null) {
                        choiceDialog = new LocationPickerDialog(this, 1002);
                        choiceDialog.setOnLocationSelectedListener(this);
                    }
                    choiceDialog.show();
                    // The suggestion code must be numeric; parseInt throws on anything else.
                    dialogValues[0] = Integer.parseInt(item.getCode());
                    choiceDialog.setSelection(dialogValues);
                }
                break;
        }
    }

    /**
     * Quota callback from WaybillUploader; every quota query, at startup, on genre change or
     * during submission, ends in validateElectronQuota.
     */
    @Override
    public void onQuotaLoaded(ElectronQuotaBean quota) {
        electronQuota = quota;
        validateElectronQuota();
    }

    /**
     * 校验单号和收件地址
     */
    public boolean validateBillCode(String billno) {
        // Side effect: the current address is stored in luDanInfo before checking, and submitBill
        // later relies on it. Checks run in order: empty bill number, rule mismatch, empty
        // address; only the first failure is shown.
        luDanInfo.setReceiverAddress(addressInput.getText().toString());
        String toastmsg = "";
        if (StrUtil.isEmpty(billno)) {
            toastmsg = "单号不能为空";

        } else if (!CodeRuleMatcher.matchesZhuRule(this, billno)) {
            toastmsg = "请输入正确的单号";

        } else if (TextUtils.isEmpty(luDanInfo.getReceiverAddress())) {
            toastmsg = "收件地址不能为空";
        } else {
            return true;
        }

        showToast(toastmsg);

        return false;
    }

    /**
     * Message codes for messageHandler, posted from network callbacks to run the next submit step
     * on the UI thread.
     */
    private static final int MSG_QUERY_DESTINATION = 0;
    private static final int MSG_UPDATE_QUOTA = 1;
    private static final int MSG_OVERWEIGHT_FEE_ENOUGH = 2;
    private static final int MSG_CHECK_BALANCE = 3;
    private static final int MSG_CHECK_ARRIVAL_PAYMENT = 4;

    /**
     * 根据电子子单额度校验录单件数
     */
    private void validateElectronQuota() {
        // The quota applies only when the bill genre text equals the compared literal. Other
        // genres skip the whole check, and then the submit chain does not reach the balance check
        // from here.
        if ("".equals(billGenreView.getText().toString())) {
            for (int i = 0; i < subNumberLayout.getChildCount(); i++) {
                subNumberLayout.getChildAt(i).setEnabled(false);
            }
            subNumberLayout.setBackgroundResource(R.drawable.input_edt_order_bg2);
            amountInput.setError(null);
            // A missing quota triggers a new query, and its callback comes back into this method.
            if (electronQuota == null) {
                uploadTask.queryElectronQuota(this);
                showToast("当前电子子单额度获取失败,正在重新获取!");
            } else {
                // The amount field's maximum is set from the remaining sub-order count through
                // StatusCodes.getCode.
                amountInput.setMaxValue(StatusCodes.getCode(electronQuota.getLeftSub()));
                // When no submission is waiting, this is only an informational pass: it shows the
                // quota and clears the amount if none is left.
                if (!quotaRequested) {
                    ToastUtil.showTopToast(getApplicationContext(),
                            "当前电子子单额度为:" + electronQuota.getLeftSub());
                    if (electronQuota.getLeftSub() <= 0)
                        amountInput.setText(null);

                    return;
                }
                // The flag is reset so that a later quota refresh does not start another
                // submission.
                quotaRequested = false;
                if (electronQuota.getLeftSub() >= 0) {
                    // Compares count minus one with the quota. Example: leftSub 5 and count 7
                    // gives 5 < 6, which is refused; count 6 gives 5 < 5, which passes to the
                    // balance check.
                    if (electronQuota.getLeftSub() < Integer.valueOf(luDanInfo.getCount()) - 1) {
                        showToast("件数不能大于电子子单额度：" + electronQuota.getLeftSub());
                    } else {

                        messageHandler.sendEmptyMessage(MSG_CHECK_BALANCE);

                    }
                } else {
                    amountInput.setText(null);
                    showToast("" + "当前电子子单额度不足");
                }
            }
        }
    }

    /**
     * Goods-value listener that ties the escort (insured) field to the goods value at 4000 or
     * more. Example: changing 5000 to 4500 mirrors 4500 into the escort field, which stays
     * disabled; changing 5000 to 3000 enables it again and resets it to "0".
     */
    @Override
    public void onValueChanged(String text, String oldValue) {
        // An emptied goods value counts as 0 and clears the escort field.
        if (StrUtil.isEmpty(text)) {
            text = "0";
            escortInput.setText("");
        }
        if (Double.parseDouble(text) >= 4000) {
            if (escortInput.isEnabled()) {
                escortInput.setEnabled(false);
                escortInput.setBackgroundColor(Color.parseColor(""));
            }
            escortInput.setText(text);

        } else {
            if (!escortInput.isEnabled()) {
                escortInput.setEnabled(true);
                escortInput.setBackgroundColor(Color.WHITE);
            }
            // The escort field is reset only when the value drops from 4000 or more, so a value
            // the user typed under the threshold is kept.
            if (Double.parseDouble(oldValue) >= 4000) {
                escortInput.setText("0");
            }
        }
    }

    /**
     * True only when the last address match returned resultType "1"; submitBill uses it to spot
     * destinations changed after matching.
     */
    private boolean addressMatched = false;

    public void uploadBill() {
        uploadTask.uploadWaybill(luDanInfo);
    }

    /**
     * ResultListener callback from the submit-time balance check: true uploads the prepared
     * luDanInfo, false shows the warning in a dialog.
     */
    @Override
    public void onResult(boolean result, String message) {
        if (result) {
            uploadBill();
        } else {
            DialogUtils.showMessageDialog(this, message);
        }
    }

    /**
     * Builds luDanInfo from the form and validates it. The first failing rule shows its message
     * and stops. When all pass, the record is completed and the asynchronous chain starts; the
     * upload happens only later, in onResult.
     */
    private void submitBill() {
        try {
            // Copies the text of each registered view into the LuDanInfo field of the same name by
            // reflection. A registered field that is not a String makes field.set throw
            // IllegalArgumentException, which is not caught here; the click handler turns it into
            // a toast.
            Field[] fields = luDanInfo.getClass().getDeclaredFields();
            for (Field field : fields) {
                TextView row = (TextView) viewRegistry.get(field.getName());
                if (row != null) {
                    field.setAccessible(true);
                    String value = row.getText().toString();
                    field.set(luDanInfo, value);
                    field.setAccessible(false);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e("");
            showToast("将XML中数据添加到字段失败");
        }
        String billcode = billNoInput.getText().toString();
        luDanInfo.setReceipt(receiptNoInput.getText().toString());
        // The bill number and address must pass first; this also stores the receiver address.
        if (!validateBillCode(billcode)) return;
        String content = "";
        // The product type must agree with the bill number's 666 prefix in both directions, the
        // same rule billNoWatcher uses to set the product text.
        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true)) {
            content = "件数不能为空或0";
        } else if ((billcode.substring(0, 3).equals("666") && !luDanInfo.getProductType().equals(""))
                || (!billcode.substring(0, 3).equals("666") && luDanInfo.getProductType().equals(""))) {
            content = "请将产品类型修改为经济普货";
        } else if (!TextUtils.isEmpty(luDanInfo.getInsuredValue()) &&
                (TextUtils.isEmpty(luDanInfo.getPackType()) || TextUtils.isEmpty(luDanInfo.getGoodsName()))) {
            content = "包装类型和物品名称不能为空";
            showToast(content);
            return;
        } else if (!TextUtils.isEmpty(luDanInfo.getInsuredValue()) && TextUtils.isEmpty(luDanInfo.getSenderName())) {
            content = "请输入寄件人名称";
            showToast(content);
            return;
        } else if (StrUtil.isEmpty(luDanInfo.getGoodsMoney())) {
            content = "货物价值不能为空";

        } else if (StrUtil.isEmpty(luDanInfo.getVolumWeight()) || TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            content = "体积重不能为空";

        } else if (StrUtil.isEmpty(luDanInfo.getWeight())) {
            content = "实重不能为空";
        } else {
            luDanInfo.setReceiverName(EditTextUtils.getTextString(receiverNameInput.getEditText()));
            luDanInfo.setReceiverPhone(EditTextUtils.getTextString(receiverPhoneInput.getEditText()));
            if (StrUtil.isEmpty(luDanInfo.getReceiverName())) {
                content = "收件人不能为空";

            } else if (StrUtil.isEmpty(luDanInfo.getReceiverPhone())) {
                content = "收件人手机不能为空";

            } else if (StrUtil.isEmpty(destinationInput.getText())) {
                content = "网点不能为空";
            } else if (!StrUtil.isEmpty(destinationInput.getText())) {
                // The dispatch site has its spaces removed. The branches below only record a
                // message when a rule fails; a failing message is shown at the end.
                String dispatchSite = destinationInput.getText().replace(" ", "");

                if (destinationFilter.getSelected() == null || StrUtil.isEmpty(branchView.getText().toString()) || "".equals(dispatchSite)) {

                } else if (dispatchSite.toUpperCase().indexOf("") != 0) {
                    content = "龙腾录单，必须使用LT开头网点";
                } else if (!StrUtil.isEmpty(luDanInfo.getReceipt()) && !CodeRuleMatcher.matchesHuiRule(this, luDanInfo.getReceipt())) {


                } else {

                    // The region text becomes the address model's content; an empty region stops
                    // submission.
                    addressModel.setContent(regionInput.getText());
                    if (StrUtil.isEmpty(addressModel.getContent()))
                        content = "请输入正确的收货地址省市区";

                    else {
                        String text = billGenreView.getText().toString();
                        luDanInfo.setBlElectronic("0");
                        // For the compared genre, sub-order numbers are generated and written into
                        // the remark field, one per piece: the bill number followed by
                        // StrUtil.padZero(i) for i from 1 to count, so count 3 gives three lines.
                        // The record is then marked electronic.
                        if ("".equals(text)) {
                            //添加子单号
                            if (Integer.parseInt(luDanInfo.getCount()) >= 1) {
                                String orderStr = "";
                                for (int i = 1; i < Integer.parseInt(luDanInfo.getCount()) + 1; i++) {
                                    orderStr += billcode + StrUtil.padZero(i) + "\n";
                                }
                                remarkInput.setText(orderStr);
                            }
                            luDanInfo.setBlElectronic("1");
                        }
                        // The remark lines, generated or scanned, are checked against the count
                        // and stored semicolon-separated as BillCodeSub.
                        String subBills = remarkInput.getText().toString();
                        if (!SubOrderValidator.validateSubOrderNos(this, subBills, luDanInfo.getCount()))
                            return;
                        luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(subBills));
                        //判断货物价值大于等于4000,保价为必填项
                        if (Double.parseDouble(luDanInfo.getGoodsMoney()) >= 4000) {

                            // At a goods value of 4000 or more the insured value must be present
                            // and at least the goods value, and it is then set equal to it.
                            // Example: goods 5000 and insured 6000 pass, and the record stores
                            // 5000.
                            if (StrUtil.isEmpty(luDanInfo.getInsuredValue())) {
                                showToast("货物价值大于等于4000,保价为必填项！");
                                return;
                            }
                            if (Double.parseDouble(luDanInfo.getInsuredValue()) < Double.parseDouble(luDanInfo.getGoodsMoney())) {
                                showToast("保价不能小于货物价值！");
                                return;
                            }
                            luDanInfo.setInsuredValue(luDanInfo.getGoodsMoney());
                        }
                        luDanInfo.setWeight(weightInput.getText().toString());
                        // Each submit gets a new id and fresh operator and site data from
                        // preferences, so a retry after a failed check builds the record again.
                        luDanInfo.setId(DbRecordUtils.generateUuid());
                        luDanInfo.setBillCode(billcode);
                        luDanInfo.setSendSiteCode(PrefsHelper.getString(this, "sitecode"));
                        luDanInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
                        luDanInfo.setScanMan(PrefsHelper.getString(this, "empname"));
                        luDanInfo.setScanManCode(PrefsHelper.getString(this, "empcode"));
                        luDanInfo.setIsupload("0");
                        luDanInfo.setUploadtime("");
                        luDanInfo.setOptDate(DateUtils.getDate());
                        luDanInfo.setOptTime(DateUtils.getDateTime());
                        luDanInfo.setSendSite(PrefsHelper.getString(this, "sitename"));
                        luDanInfo.setSendDate(DateUtils.getDateTime());

                        // Destination, dispatch site and branch come from the views that address
                        // matching or the destination query filled.
                        luDanInfo.setDestination(destinationView.getText().toString());
                        luDanInfo.setDispatchSite(dispatchSite);
                        luDanInfo.setDestinationCenter(branchView.getText().toString().trim());
                        luDanInfo.setRegisterSite(PrefsHelper.getString(this, "sitename"));
                        if(TextUtils.isEmpty(luDanInfo.getVolumWeight())){
                            luDanInfo.setVolumWeight("0");
                        }
                        // Settlement weight is the larger of actual and volume weight. Example:
                        // 2.5 and 3.0 give "3.0", formatted from the double.
                        double v = Double.parseDouble(luDanInfo.getWeight());
                        double v1 = Double.parseDouble(luDanInfo.getVolumWeight());

                        if (v < v1) v = v1;
                        luDanInfo.setSettlementWeight(v + "");
                        luDanInfo.setEmpName(PrefsHelper.getString(this, "empname"));

                        if(StrUtil.isEmpty(luDanInfo.getTopayment()))
                            luDanInfo.setPaymentType("");
                        else
                            luDanInfo.setPaymentType("");
                        addressModel.getContent().replaceAll("/", "");

                        luDanInfo.setReceiverAddress(luDanInfo.getReceiverAddress());
                        luDanInfo.setScanType("");
                        luDanInfo.setRemark("");
                        // A matched address whose destination text or branch no longer equals the
                        // saved match values switches the status to "9".
                        if (addressMatched && (!destinationInput.getText().equals(lastDestSite) || !branchView.getText().equals(lastDestSiteName)))
                            jsonStatus = "9";
                        luDanInfo.setJsonStatus(jsonStatus);
                        // Bill number, receipt and sub-order numbers must be unique before any
                        // network step starts.
                        LuDanValidator ludanValidator = new LuDanValidator(this);
                        if (!ludanValidator.isAllUnique(luDanInfo.getBillCode(), luDanInfo.getReceipt(), luDanInfo
                                .getBillCodeSub()))
                            return;

                        String collect = collectionInput.getText().toString();

                        // A positive collection first needs the dispatch site's permission, which
                        // then posts MSG_CHECK_ARRIVAL_PAYMENT. Without one the arrival payment
                        // check runs at once.
                        if (!StrUtil.isEmpty(collect) && (Double.valueOf(collect) > 0)) {
                            checkRecipientSite(dispatchSite, true);
                        } else {
                            checkArrivalPayment();
                        }
                        return;
                    }

                }

            }
        }
        showToast(content);
    }

    /**
     * With a positive arrival payment the overweight fee must be checked first; otherwise the flow
     * goes straight to the quota, with quotaRequested set so the quota callback goes on to the
     * balance check.
     */
    private void checkArrivalPayment() {
        String arrivalPayment = arrivalPaymentInput.getText().toString();
        if (!StrUtil.isEmpty(arrivalPayment) && (Double.valueOf(arrivalPayment) > 0)) {
            checkOverWeightFee();
        } else {
            quotaRequested = true;
            uploadTask.queryElectronQuota(this);
        }
    }

    private boolean quotaRequested = false;
    /**
     * Once the bill number has at least three characters, the product text is set by whether it
     * starts with 666, matching the product rule checked in submitBill.
     */
    TextWatcher billNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (arg0.length() >= 3 && arg0.toString().substring(0, 3).equals("666")) {
                productView.setText("");
            }
            if (arg0.length() >= 3 && !arg0.toString().substring(0, 3).equals("666")) {
                productView.setText("");
            }
        }
    };

    /*形成 多选框集合**/
    private ArrayList<LuDanChoiceModel> getBillGenreChoices() {
        // Built only on first use, so the selected radio state stays between openings of the
        // chooser.
        if (billGenreChoices.size() == 0) {

            LuDanChoiceModel choiceaModel = new LuDanChoiceModel();
            choiceaModel.setRadioChecked(true);
            choiceaModel.setRadioText("");
            billGenreChoices.add(choiceaModel);
        }
        return billGenreChoices;
    }

    /**
     * Rebuilt on each call, so the list always holds one entry and the radio state is reset each
     * time the chooser opens; for 666 bills the entry is checked.
     */
    private ArrayList<LuDanChoiceModel> getProductChoices() {
        String billcode = billNoInput.getText().toString();
        if (!StrUtil.isEmpty(billcode) && billcode.startsWith("666")) {
            productChoices.clear();
            LuDanChoiceModel choiceaModel = new LuDanChoiceModel();
            choiceaModel.setRadioChecked(true);
            choiceaModel.setRadioText("");
            productChoices.add(choiceaModel);
        } else if (productChoices.size() == 0 || productChoices.size() == 1) {
            productChoices.clear();
            LuDanChoiceModel choiceaModel = new LuDanChoiceModel();
            choiceaModel.setRadioChecked(false);
            choiceaModel.setRadioText("");
            productChoices.add(choiceaModel);
        }
        return productChoices;
    }

    /**
     * Built once with two entries, the first checked by default.
     */
    private ArrayList<LuDanChoiceModel> getDispatchChoices() {
        if (dispatchChoices.size() == 0) {

            LuDanChoiceModel choiceaModel = new LuDanChoiceModel();
            choiceaModel.setRadioChecked(true);
            choiceaModel.setRadioText("");
            LuDanChoiceModel choiceaModel2 = new LuDanChoiceModel();
            choiceaModel2.setRadioChecked(false);
            choiceaModel2.setRadioText("");
            dispatchChoices.add(choiceaModel);
            dispatchChoices.add(choiceaModel2);
        }
        return dispatchChoices;
    }

    /**
     * 查询目的地网点
     */
    public void queryDestinationSite() {
        // Sends the typed destination to DestinationQuery and writes the returned site name and
        // dispatch site into the views. The destination text is set before those views, because
        // the destination watcher clears both views when the destination text is edited.
        final String destination = destinationInput.getText().toString();
        siteQuery.queryDestination(destination, new DestinationQuery.DestinationCallback() {
            @Override
            public void onDestination(String sitename, String dispatchSite) {

                // The selected suggestion is dropped and the text is set with auto-select on, then
                // auto-select is switched off, so the filter's state follows the entered text.
                destinationFilter.setSelectedBean((CustomFilterBean) null);
                destinationFilter.setAutoSelectText(true, destination);
                destinationInput.setEditText(destination);
                destinationView.setText(StrUtil.emptyIfNull(sitename));
                branchView.setText(StrUtil.emptyIfNull(dispatchSite));
                destinationFilter.setAutoSelect(false);
            }
        });
    }

    /**
     * 根据收件地址匹配目的网点
     */
    public void queryAddressSite() {

        LogUtils.i("" + addressInput.getText().toString());

        // 进行校验
        if (!validateBillCode(billNoInput.getText().toString())) {
            // Matching runs only for a valid bill number and a non-empty address; validateBillCode
            // shows the reason otherwise.
            return;
        }

        String address = addressInput.getText().toString().replace("/", "");
        showProgressDialog(true);
        // Sends the slash-free address to the address-match service with retries turned off, under
        // a progress dialog that each path below dismisses.
        HttpUtils httpUtils = new HttpUtils().configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", address);
        params.addBodyParameter("", "123456");
        params.addBodyParameter("key", "");
        params.addBodyParameter("layer", "");
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("");
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("DownloadManagers.onFailure 异常" + msg);
                addressMatched = false;
                destinationInput.setEditText("");
                branchView.setText("");
                LogUtils.i("");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);

                    // A reply that parses is kept as matched, but addressMatched stays true only
                    // when resultType is "1". Its value becomes the record status.
                    addressMatched = true;
                    jsonStatus = jsonObject.getString("resultType");
                    String desSite = jsonObject.getString("desSite");
                    String desSiteName = jsonObject.getString("desSiteName");
                    String desSiteDes = jsonObject.getString("desSiteDes");
                    if (StrUtil.isEmpty(jsonStatus) || !"1".equals(jsonStatus))
                        addressMatched = false;
                    // The destination text is written before the description and branch, since the
                    // destination watcher clears those two views on any destination edit.
                    destinationFilter.setSelectedBean((CustomFilterBean) null);
                    destinationFilter.setAutoSelectText(true, desSite);
                    destinationInput.setEditText(StrUtil.emptyIfNull(desSite));
                    destinationView.setText(StrUtil.emptyIfNull(desSiteDes));
                    branchView.setText(StrUtil.emptyIfNull(desSiteName));
                    destinationFilter.setAutoSelect(false);
                    dismissProgressDialog();
                    // Saved so submitBill can detect a destination or branch changed after this
                    // match.
                    lastDestSite = desSite;
                    lastDestSiteName = desSiteName;
                } catch (Exception e) {
                    e.printStackTrace();
                    addressMatched = false;
                    destinationInput.setEditText("");
                    branchView.setText("");
                    LogUtils.e("");
                    destinationFilter.setAutoSelect(false);
                    lastDestSite = "";
                    lastDestSiteName = "";
                    dismissProgressDialog();
                    showToast("地址匹配失败，请手动输入");
                }
            }

        };
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.ADDRESS_MATCH_URL, params,
                requestCallBack);
    }

    /**
     * 检查超重部分费用 (查询超重部分费用)
     */
    public void checkOverWeightFee() {
        // Queries qryOverWeightFee with the larger of volume and actual weight and the product
        // type as time limit. The reply decides between the insufficient arrival payment toast and
        // the quota step.
        String sendSite = PrefsHelper.getString(this, "sitename");
        String dispatchSite = luDanInfo.getDispatchSite();
        double weight = Double.valueOf(Double.valueOf(luDanInfo.getVolumWeight()) > Double
                .valueOf(luDanInfo.getWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight());
        String productType = luDanInfo.getProductType();
        String sendDate = luDanInfo.getSendDate(); // 时间
        RequestParams params = DataSyncUtils.newParams()
                .add("classType", "")
                .add("sendSite", sendSite)
                .add("dispatchSite", dispatchSite)
                .add("weight", weight)
                .add("timeLimited", productType)
                .add("", "")
                .add("sendDate", sendDate)
                .conversionParams2("qryOverWeightFee"); // 转换数据
        HttpUtils httpUtils = new HttpUtils();
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                    // Any error code other than "0000" counts as insufficient, and submission
                    // stops.
                    if (!"0000".equals(jsonObject.getString("errorcode"))) {
                        messageHandler.sendEmptyMessage(MSG_OVERWEIGHT_FEE_ENOUGH);
                    } else if (!jsonObject.containsKey("data")) {
                        messageHandler.sendEmptyMessage(MSG_UPDATE_QUOTA);
                    } else {
                        // A missing or null fee goes on to the quota. Otherwise a fee below the
                        // arrival payment stops with the toast. Example: fee 10 and payment 15 are
                        // refused; fee 20 and payment 15 go on.
                        Double overweightFee = jsonObject.getDouble("data");
                        if (overweightFee == null) {
                            //获取是否可用电子子单号
                            messageHandler.sendEmptyMessage(MSG_UPDATE_QUOTA);
                        } else if (overweightFee < Double.valueOf(arrivalPaymentInput.getText().toString())) {
                            messageHandler.sendEmptyMessage(MSG_OVERWEIGHT_FEE_ENOUGH);
                        } else {
                            //获取是否可用电子子单号
                            messageHandler.sendEmptyMessage(MSG_UPDATE_QUOTA);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showToast("");
            }

        };
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.API_URL, params,
                requestCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent, such as a cancelled chooser, is ignored for every request code.
        if (data == null) {
            return;
        }
        // Result of the bill-genre chooser: only the returned position is checked. The remark
        // sub-order list is cleared and the quota is fetched again, because the quota check
        // depends on the genre.
        if (requestCode == 500) {
            // 获取返回的位置,根据位置进行获取相对数据
            int position = data.getIntExtra("position", 0);
            // 获取传递过来的值
            String val = data.getStringExtra("val");

            for (int i = 0; i < billGenreChoices.size(); i++) {

                billGenreChoices.get(i).setRadioChecked(false); //设置默认值
            }
            billGenreChoices.get(position).setRadioChecked(true);
            billGenreView.setText(val);
            remarkInput.setText("");
            uploadTask.queryElectronQuota(this);
        }
        if (requestCode == 501) {
            int position = data.getIntExtra("position", 0);

            String val = data.getStringExtra("val");
            for (int i = 0; i < productChoices.size(); i++) {
                productChoices.get(i).setRadioChecked(false);//设置默认值
            }
            productChoices.get(position).setRadioChecked(true);
            productView.setText(val);
        }
        if (requestCode == 502) {
            int position = data.getIntExtra("position", 0);
            String val = data.getStringExtra("val");
            for (int i = 0; i < dispatchChoices.size(); i++) {
                dispatchChoices.get(i).setRadioChecked(false);
            }
            dispatchChoices.get(position).setRadioChecked(true);
            dispatchView.setText(val);
        }
        // A scanned bill number is accepted only with RESULT_OK (-1); a code containing "-" is
        // refused as a sub-order number.
        if (requestCode == 1002 && resultCode == -1) {
            String code = data.getStringExtra("result");
            if (code.contains("-")) {
                showToast("当前是子单号,不能作为录入单号!");
                return;
            }
            billNoInput.setText(code);
        }
        if (requestCode == 1003 && resultCode == -1) {
            String res = data.getStringExtra("result");
            receiptNoInput.setText(res);
        }
    }

    /**
     * Location picker callback, opened with code 1002. It joins the three parts into the region
     * text and applies the same region-prefix swap on the address as the region watcher, keeping
     * lastRegion current.
     */
    @Override
    public void onClick(int requestCode, String s, String s2, String s3) {
        switch (requestCode) {
            case 1002:
                String content = s + s2 + s3;
                addressModel.setContent(content);
                regionInput.setEditText(content);
                regionInput.getEditText().setSelection(content.length());
                String address = addressInput.getText().replace("/", "");
                if (!content.contentEquals(lastRegion)) {
                    addressInput.setEditText(content + address.replace(lastRegion, ""));
                    addressInput.getEditText().setSelection(content.length());
                }
                lastRegion.delete(0, lastRegion.length());
                lastRegion.append(content);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Suggestion popups are dismissed while the activity is still alive, before
        // super.onDestroy.
        destinationFilter.dismissPopup();
        receiverNameFilter.dismissPopup();
        receiverPhoneFilter.dismissPopup();

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Click handler for the input icons, keyed by the request code given in initData.
     */
    class ActionClickListener implements View.OnClickListener {

        private int requestCode;

        public ActionClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            if (requestCode == 1005) {
                if (choiceDialog == null) {
                    choiceDialog = new LocationPickerDialog(JjldStActivity.this, 1002);
                    choiceDialog.setOnLocationSelectedListener(JjldStActivity.this);
                }
                choiceDialog.show();
            } else if (requestCode == 1006) {
                LogUtils.i("" + luDanInfo.getReceiverAddress());
                queryAddressSite();
            } else {
                // Other codes open the scanner with this request code, and onActivityResult
                // handles the scanned result.
                Intent intent = new Intent(JjldStActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Scanned codes posted as String events arrive on the main thread. Unmatched or duplicate
     * codes are answered with SeriesScanBean code 500, and a new code is appended to the remark
     * list and answered with 200.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String event) {
        //扫描操作
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, event)) {  //不是特定单号

            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, event));

        } else {

            // Blank lines are dropped, so the rewritten remark holds only non-empty codes, each
            // followed by a newline.
            String[] strs = remarkInput.getText().toString().split("\n");

            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < strs.length; i++) {     //不为空

                if (strs[i] != null && !"".equals(strs[i].trim())) {
                    arrayList.add(strs[i]);
                }
            }
            if (arrayList.contains(event)) {  //重复

                showToast("");
                EventBus.getDefault().post(new SeriesScanBean(500, event));

            } else {         //不重复

                arrayList.add(event);

                StringBuffer sb = new StringBuffer();
                for (String str : arrayList) {

                    sb.append(str + "\n");
                }
                remarkInput.setText(sb);

                EventBus.getDefault().post(new SeriesScanBean(200, event));
            }
        }
    }

    @Override
    @OnClick({R.id.Jjlr_ld_billgenre, R.id.jjld_ludan_ld_complete, R.id.id_sub_number_continuity_scan,
            R.id.id_actionbar_theme1_break, R.id.id_jjludan_chanpin, R.id.id_jjludan_paisong})
    public void setViewOnClickListen(View v) {

        Intent intent = null;

        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            //----------------------------↓自定义弹窗↓--------------------------------------
            case R.id.Jjlr_ld_billgenre:
                // Each chooser gets its list and a request code (500 genre, 501 product, 502
                // dispatch), and the chosen position comes back through onActivityResult.
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                // 将对象传入
                intent.putParcelableArrayListExtra("parcelableLuDan", getBillGenreChoices());
                startActivityForResult(intent, 500);
                break;
            case R.id.id_jjludan_chanpin:
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                // 将对象传入
                intent.putParcelableArrayListExtra("parcelableLuDan", getProductChoices());
                startActivityForResult(intent, 501);
                break;
            case R.id.id_jjludan_paisong:
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                // 将对象传入
                intent.putParcelableArrayListExtra("parcelableLuDan", getDispatchChoices());
                startActivityForResult(intent, 502);
                break;
            //----------------------------↑自定义弹窗↑--------------------------------------
            case R.id.id_sub_number_continuity_scan:
                intent = new Intent(this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.jjld_ludan_ld_complete:
                // Before submitting, focus is taken off a decimal input that still has it.
                View view = this.getCurrentFocus();
                if (view != null && view instanceof NumberDecimalEditText) {
                    view.setFocusableInTouchMode(false);
                    view.clearFocus();
                }
                // Any exception thrown during submission, including reflection or number-parse
                // failures, is shown as a toast instead of ending the activity.
                try {
                    submitBill();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("");
                    showToast(e + "");
                }
                break;
        }
    }
}
