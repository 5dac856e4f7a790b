/*
 * Builds one waybill record for the scan type "杭州录单" from form input and sends it on for a balance
 * check and upload. initData reads the LuDanModel argument, pre-fills a LuDanInfo and wires the
 * inputs, the site suggestions, EventBus and the electronic sub-order quota query. The destination
 * site comes either from the receiver address (requestSiteByAddress) or from a site picked in the
 * suggestion list (onFilter, then querySiteMessage, then handler message 0, then querySite). The
 * complete button runs submitLuDan, which copies bound inputs into luDanInfo by reflection and
 * validates them, then calls the host's queryBalanceAndNotify, directly or after
 * checkOverWeightFee; onBalanceChecked uploads that same luDanInfo. Scanned sub-order numbers
 * arrive as EventBus strings and are appended to the remark box.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.binding.HzLuDanBinding;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.ElectronQuotaBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanModel;
import cn.com.elmelor.kdy.task.DestinationQuery;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.WaybillUploader;
import cn.com.elmelor.kdy.ui.activity.HzpzActivity;
import cn.com.elmelor.kdy.ui.activity.MipcaCaptureActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.BillValidator;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.LuDanValidator;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.SubOrderValidator;
import cn.com.elmelor.kdy.utils.ToastUtil;
import cn.com.elmelor.kdy.utils.http.StatusCodes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 杭州录单
 */
public class HzLuDanFragment extends BaseFragment implements FilterCallback, WaybillUploader.QuotaCallback , NumberDecimalEditText.TextChangeListener, LocationPickerDialog.OnLocationSelectedListener {


    //货物价值
    @ViewInject(R.id.hzpz_ludan_ld_goodsvalue)
    private NumberDecimalEditText goodsValueInput;
    //代收货款
    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText collectionInput;
    //子单号输入区域
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout subNumberLayout;
    //到付
    @ViewInject(R.id.hzpz_ludan_ld_arrival_payment)
    private NumberDecimalEditText arrivalPaymentInput;
    /**
     * The four product-class buttons are kept to one checked button by selectProductClass, which
     * also records the clicked id for submitLuDan.
     */
    @ViewInject(R.id.id_hzpz_ld_productclassA)
    private RadioButton productClassARadio;
    @ViewInject(R.id.id_hzpz_ld_productclassB)
    private RadioButton productClassBRadio;
    @ViewInject(R.id.id_hzpz_ld_productclassC)
    private RadioButton productClassCRadio;
    @ViewInject(R.id.id_hzpz_ld_productclassD)
    private RadioButton productClassDRadio;

    /**
     * The text of this group's checked button is stored as the dispatch mode at submit.
     */
    @ViewInject(R.id.id_hzpz_ld_delivermethod)
    private RadioGroup deliverMethodGroup;
    /**
     * Holds the receipt number; a scan result for request 200 fills it, and submitLuDan copies it
     * into the receipt field and checks it against the receipt code rule.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText qrCodeInput;
    /**
     * submitLuDan reads weight from here again after the reflection copy, so this box decides the
     * stored weight.
     */
    @ViewInject(R.id.hzpz_ludan_ld_weight)
    private EditText weightInput;
    /**
     * Holds sub-order numbers, one per line. onScanCall appends to it, electronic sub-orders with
     * more than one piece rebuild it, and choosing paperwork B clears it.
     */
    @ViewInject(R.id.id_hzpz_edt_remark)
    private EditText remarkInput;
    /**
     * Its maximum is set from the quota's left sub count in onPaperworkChanged.
     */
    @ViewInject(R.id.hzpz_ludan_ld_amount)
    private NumberDecimalEditText amountInput;


    /**
     * Insured value input; onValueChanged locks it and copies the goods value into it when the
     * goods value is 4000 or more.
     */
    @ViewInject(R.id.hzpz_ludan_ld_escorttheemperor)
    private NumberDecimalEditText escortInput;

    //寄件人省市区
    @ViewInject(R.id.id_hzpz_ld_sender_regioncounty)
    private CustomEditText senderRegionInput;

    //收件人地址
    @ViewInject(R.id.id_hzpz_ld_addressee_address)
    private CustomEditText addresseeAddressInput;


    //目的地
    @ViewInject(R.id.hzpz_ludan_ld_mudidi)
    private CustomEditText destinationInput;
    /**
     * Shows the destination description or code returned by a site query. It is stored as the
     * destination at submit and cleared whenever the address or destination text changes.
     */
    @ViewInject(R.id.id_mdd)
    private TextView destinationText;
    /**
     * Distribution-center name from a site query. submitLuDan needs it non-empty and compares it
     * with lastSiteName.
     */
    @ViewInject(R.id.hzpz_ld_fenbodi)
    private TextView destinationCenterText;
    /**
     * The checked option drives onPaperworkChanged and, at submit, whether the record is marked
     * electronic.
     */
    @ViewInject(R.id.id_hzld_ld_paperworkclass)
    private RadioGroup paperworkGroup;


    private String className = this.getClass().getName();
    /**
     * Read from the fragment arguments in initData, set as the data-binding model, and used as the
     * source for fillFromModel.
     */
    private LuDanModel luDanModel;

    /**
     * Suggestion helper over destinationInput, created with type 1. submitLuDan needs its selected
     * bean to be non-null, and every programmatic site fill resets it to null.
     */
    private SuggestWatcher siteSelector;
    /**
     * Created once in initData and reused for every submit, so each attempt overwrites the fields
     * of this same object before upload.
     */
    private LuDanInfo luDanInfo;
    /**
     * Holds the resource id of the checked product-class button, not an index; submitLuDan looks
     * the button up by this id to read the product type.
     */
    private int selectedProductClass;
    /**
     * Passes the model in the arguments under "luDanModel", which initData reads back, so
     * LuDanModel must be Serializable.
     */
    public static HzLuDanFragment newInstance(LuDanModel luDanModel) {
        HzLuDanFragment fragment = new HzLuDanFragment();
        Bundle args = new Bundle();
        args.putSerializable("luDanModel", luDanModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by data binding for each EditText that has android:bindLuDanEditTextField. It
     * registers the view under the given name, which submitLuDan matches against LuDanInfo's
     * declared field names.
     */
    @BindingAdapter({"android:bindLuDanEditTextField"})
    public static void bindEditText(EditText weightView, String fieldName) {
        bindingEditTexts.put(fieldName, weightView);
    }

    /**
     * Static, so every instance of this fragment shares it, and a later binding with the same name
     * replaces the earlier view.
     */
    private static HashMap<String, EditText> bindingEditTexts = new HashMap<String, EditText>();
    private StringBuffer buffer = new StringBuffer("");

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hzpz_ludan;
    }

    private boolean pendingQuery = false;
    /**
     * Created in initData; querySite uses it to resolve the destination for a keyword.
     */
    private DestinationQuery siteQueryTask;
    /**
     * Runs callback results on the thread that created the fragment. Message 0 starts querySite, 1
     * continues to the host's balance check, and 2 reports that the arrival payment exceeds the
     * allowed limit.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Sent by querySiteMessage when the picked site accepts the amounts entered.
                case 0: {
                    pendingQuery = true;
                    querySite();
                    break;
                }
                // Sent by checkOverWeightFee when no limit applies or the limit covers the arrival
                // payment.
                case 1: {
                    ((HzpzActivity) getActivity()).queryBalanceAndNotify();
                    break;
                }
                // Sent when the limit is below the arrival payment or the server answers with an
                // error code other than "0000".
                case 2:
                    showLongToast(getResources().getString(R.string.arrival_pay_unenough));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Type 1 is the id siteSelector was created and registered with, so other types are ignored.
     * The bean is null when the user typed a site without picking one, and then no site check
     * runs.
     */
    @Override
    public void onFilter(int id, int type, CustomFilterBean bean) {
        if (type != 1) {
            return;
        }
        //防止不选择网点，直接输入字段 所以判断
        if (bean != null) {
            querySiteMessage(bean.getName());
        }
    }

    /**
     * Starts as "6"; the address lookup replaces it with the server's resultType, and submitLuDan
     * turns it into "9" when the site was changed after a successful lookup. It is stored as
     * jsonStatus.
     */
    private String resultType = "6";
    /**
     * lastSiteCode and lastSiteName keep the site code and center from the last successful address
     * lookup; they are reset to "" when parsing that lookup fails.
     */
    private String lastSiteCode = "";
    private String lastSiteName = "";

    /**
     * Posts the site name with action k8qrySiteMessageByName and reads the first object of the
     * returned array. A filled collection amount with blAllowAgentMoney "0", or a filled arrival
     * payment with blAllowTopayment "0", rejects the site: the destination and selection are
     * cleared and a toast such as "X不支持代收到付" is shown. Otherwise message 0 goes on to querySite.
     */
    private void querySiteMessage(final String site) {
        RequestParams requestParams = DataSyncUtils.newParams()
                .add("site", site).conversionParams("k8qrySiteMessageByName");
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, requestParams, new RequestListener() {
            @Override
            public void onSuccess(String json) {
                JSONArray array = JSONArray.parseArray(json);
                JSONObject object = JSONObject.parseObject(array.getString(0));
                String blAllowTopayment = object.getString("blAllowTopayment");
                String blAllowAgentMoney = object.getString("blAllowAgentMoney");
                String goodsPaymentLimited = object.getString("goodsPaymentLimited");
                String dsPrice = collectionInput.getText().toString();
                String arrival = arrivalPaymentInput.getText().toString();
                // Collects the names of unsupported services; if both are rejected it reads
                // "代收到付".
                String dispatchSiteName = "";
                if (!StrUtil.isEmpty(dsPrice)) {
                    if ("0".equals(blAllowAgentMoney)) {
                        dispatchSiteName += "代收";
                        destinationInput.getEditText().setText(null);
                        siteSelector.setSelectedBean(null);
                    } else { // 判断网点单笔限制金额是否符合要求
                        // The per-order limit is checked only when it is a valid positive number,
                        // and it only warns. For example, collection 500 with limit "300" shows
                        // "[site]代收不能大于300.00", but message 0 is still sent.
                        if (StringUtils.isValidString(goodsPaymentLimited) && Double.valueOf(goodsPaymentLimited) > 0) {
                            if (Double.valueOf(goodsPaymentLimited) < Double.valueOf(collectionInput.getText().toString())) {


                                ToastUtil.showShortToast(getContext(), "[" + site + "]代收不能大于" + decimalFormat.format(Double.valueOf(goodsPaymentLimited)));

                            }
                        }
                    }
                }
                // The arrival-payment rejection is checked on its own, so it can add to a
                // collection rejection.
                if ("0".equals(blAllowTopayment) && !StrUtil.isEmpty(arrival)) {
                    dispatchSiteName += "到付";
                    destinationInput.getEditText().setText(null);
                    siteSelector.setSelectedBean(null);
                }
                if (!"".equals(dispatchSiteName)) {
                    ToastUtil.showShortToast(getContext(),  site + "不支持" + dispatchSiteName);
                } else {
                    messageHandler.obtainMessage(0).sendToTarget();
                }

            }
        });
    }
    /**
     * Stores the quota, then reapplies the current paperwork choice, so a B option that was
     * checked before the quota arrived still gets the toast and the amount cap.
     */
    @Override
    public void onQuotaLoaded(ElectronQuotaBean electronQuotaBean) {
        quotaBean = electronQuotaBean;
        onPaperworkChanged(paperworkGroup.getCheckedRadioButtonId());
    }

    /**
     * Acts only for option B: it disables every child of the sub-number area, greys its background
     * and clears the remark. With a quota it shows the left count, caps the amount and empties it
     * when the count is negative. Without one it queries again, and onQuotaLoaded calls back into
     * this method. Other ids change nothing here.
     */
    private void onPaperworkChanged(int checkedId) {
        if (checkedId == R.id.id_hzpz_ld_paperworkclassB) {
            for (int i = 0; i < subNumberLayout.getChildCount(); i++) {
                subNumberLayout.getChildAt(i).setEnabled(false);
            }
            subNumberLayout.setBackgroundResource(R.drawable.input_edt_order_bg2);
            remarkInput.setText("");
            if (quotaBean != null) {
                ToastUtil.showTopToast(getContext(), "当前电子子单额度为:" + quotaBean.getLeftSub());
                // The left sub count, passed through StatusCodes.getCode, becomes the amount's
                // maximum value.
                amountInput.setMaxValue(StatusCodes.getCode(quotaBean.getLeftSub()));
                if (quotaBean.getLeftSub() < 0) {
                    amountInput.setText(null);
                }
                amountInput.setError(null);
            } else {
                luDanSaveTask.queryElectronQuota(this);
                showLongToast("当前电子子单额度获取失败,正在重新获取!");
            }
        }
    }

    /**
     * Listener for goods-value changes. An empty value counts as 0 and clears the insured value.
     * At 4000 or more the insured box is locked grey and mirrors the value; below that it is
     * re-enabled white and reset to "0" if the previous value was 4000 or more. For example, 5000
     * shows insured 5000 locked, and a later change to 3000 unlocks it and shows "0".
     */
    @Override
    public void onValueChanged(String curValue, String preValue) {
        LogUtils.i("执行 onTextChanged");

        if (StrUtil.isEmpty(curValue)) {
            curValue = "0";
            escortInput.setText("");
        }
        if (Double.parseDouble(curValue) >= 4000) {
            if (escortInput.isEnabled()) {
                escortInput.setEnabled(false);
                escortInput.setBackgroundColor(Color.parseColor("#77CDCDCD"));
            }
            escortInput.setText(curValue);

        } else {
            if (!escortInput.isEnabled()) {
                escortInput.setEnabled(true);
                escortInput.setBackgroundColor(Color.WHITE);
            }
            if (!StrUtil.isEmpty(preValue) && Double.parseDouble(preValue) >= 4000) {
                escortInput.setText("0");
            }
        }

    }


    /**
     * Used both for electronic quota queries and for the final waybill upload.
     */
    private WaybillUploader luDanSaveTask;
    /**
     * Null until the first onQuotaLoaded; onPaperworkChanged queries again while it is null.
     */
    private ElectronQuotaBean quotaBean;

    /**
     * The order of steps matters: decimalFormat and luDanInfo must exist before fillFromModel and
     * any site callback, and luDanSaveTask is created before the paperwork listener and the quota
     * query, which both use it. The bill code then presets the product class: a code longer than 3
     * characters that starts with "666" selects D and enables D alone, any other code longer than
     * 3 selects C and enables A to C, and shorter codes leave nothing selected.
     */
    @Override
    public void initData() {
        LogUtils.i("执行  init");
        //保留两位小数
        decimalFormat = new DecimalFormat("0.00");

        luDanInfo = new LuDanInfo();
        luDanModel = (LuDanModel) getArguments().getSerializable("luDanModel");
        ((HzLuDanBinding) binding).setModel(luDanModel);
        fillFromModel();


        senderRegionInput.getEditText().setTextSize(12);
        // Action 1005 opens the province/city/area picker, and action 1006 looks up the site by
        // receiver address.
        senderRegionInput.setOnClickImageView(new ViewClickListener(1005));
        addresseeAddressInput.getEditText().setTextSize(12);
        addresseeAddressInput.setOnClickImageView(new ViewClickListener(1006));
        // Leaving the receiver address box starts an address-based site lookup.
        addresseeAddressInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点时按地址查询网点
                    LogUtils.i("光标");
                    pendingQuery = true;
                    requestSiteByAddress();
                }
            }
        });
        destinationInput.getEditText().setTextSize(12);
        siteSelector = new SuggestWatcher(getActivity(), destinationInput, 1);
        siteSelector.setFilterType("jj_wz_ld");
        qrCodeInput.getEditText().setTextSize(12);
        // Started through the host activity, so the result for request 200 arrives at the
        // activity's onActivityResult; the continuity-scan button uses the fragment's own
        // startActivityForResult.
        qrCodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, MipcaCaptureActivity.class);
                activity.startActivityForResult(intent, 200);
            }
        });

        // Paired with unregister in onDetach; the subscription delivers String scan codes to
        // onScanCall.
        EventBus.getDefault().register(this);
        //输入的金额变化后 设置保价的值
        goodsValueInput.setAddTextWatcher(this);

        luDanSaveTask = new WaybillUploader(getActivity());
        // Picks in the suggestion list are reported to onFilter with type 1; the handler is passed
        // along too.
        siteSelector.setCallbackWithHandler(1, this, messageHandler);

        paperworkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onPaperworkChanged(i);
            }
        });
        // The result arrives in onQuotaLoaded, which applies the current paperwork choice.
        luDanSaveTask.queryElectronQuota(this);

        String billCode = StrUtil.emptyIfNull(luDanInfo.getBillCode());
        if (billCode.length() > 3 &&
                billCode.substring(0, 3).equals("666")) {
            selectProductClass(productClassDRadio, R.id.id_hzpz_ld_productclassD);
            setProductClassEnabled(true);
        }
        if (billCode.length() > 3 &&
                !billCode.substring(0, 3).equals("666")) {
            selectProductClass(productClassCRadio, R.id.id_hzpz_ld_productclassC);
            setProductClassEnabled(false);
        }

        siteQueryTask = new DestinationQuery(getActivity());
        // Editing either box clears the resolved destination labels, so submit fails the center
        // check until a site is resolved again.
        addresseeAddressInput.getEditText().addTextChangedListener(addressWatcher);
        destinationInput.getEditText().addTextChangedListener(destinationWatcher);
    }

    /**
     * true enables D alone; false enables A, B and C and disables D.
     */
    private void setProductClassEnabled(boolean enabled) {
        if (enabled) {
            productClassARadio.setEnabled(false);
            productClassBRadio.setEnabled(false);
            productClassCRadio.setEnabled(false);
            productClassDRadio.setEnabled(true);
        } else {
            productClassARadio.setEnabled(true);
            productClassBRadio.setEnabled(true);
            productClassCRadio.setEnabled(true);
            productClassDRadio.setEnabled(false);
        }
    }


    /**
     * Any edit to the receiver address clears both destination labels.
     */
    TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationText.setText("");
            destinationCenterText.setText("");

        }

    };

    /**
     * The query callbacks write the destination box before the labels, so any clearing done here
     * comes before the new values are set.
     */
    TextWatcher destinationWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationText.setText("");
            destinationCenterText.setText("");
        }

    };

    /**
     * The ids in the annotation are dispatched here and matched by resource name in the switch.
     * Product-class clicks change the selection; the other cases submit, return to the photo
     * fragment or start a scan.
     */
    @OnClick({2131231066, 2131230908, 2131230911, 2131231320, 2131231060, 2131231061, 2131231062, 2131231063})
    public void setViewOnClickListen(View view) {
        LogUtils.i("执行  setViewOnClickListen");
        RadioButton radioButton = null;
        int productClass = 0;
        switch (view.getId()) {
            case R.id.id_hzpz_ld_productclassA:
                productClass = R.id.id_hzpz_ld_productclassA;
                radioButton = productClassARadio;
                break;
            case R.id.id_hzpz_ld_productclassB:
                productClass = R.id.id_hzpz_ld_productclassB;
                radioButton = productClassBRadio;
                break;
            case R.id.id_hzpz_ld_productclassC:
                productClass = R.id.id_hzpz_ld_productclassC;
                radioButton = productClassCRadio;
                break;
            case R.id.id_hzpz_ld_productclassD:
                productClass = R.id.id_hzpz_ld_productclassD;
                radioButton = productClassDRadio;
                break;
            // Runtime failures during submit, such as unparsable numbers or a type mismatch in the
            // reflection copy, end up in this catch and are shown as a toast.
            case R.id.hzpz_ludan_ld_complete: {
                try {
                    submitLuDan();
                } catch (Exception e) {
                    showLongToast(e + "保存错误");
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            }
            case R.id.hzpz_ludan_ld_above: {
                ((HzpzActivity) getActivity()).showPaiZhaoFragment();
                break;
            }
            // The result comes back to this fragment with request 200, so onActivityResult puts it
            // in the receipt box.
            case R.id.id_sub_number_continuity_scan: {
                startActivityForResult(new Intent(getContext(), MipcaCaptureActivity.class), 200);
                break;
            }
            default:
                radioButton = null;
                break;
        }
        if (radioButton != null) {
            selectProductClass(radioButton, productClass);
        }
    }

    /**
     * Unchecks all four buttons before checking the chosen one, so exactly one stays checked, and
     * records its id.
     */
    private void selectProductClass(RadioButton radioButton, int productClass) {
        if (productClassARadio.isChecked()) {
            productClassARadio.setChecked(false);
        }
        if (productClassBRadio.isChecked()) {
            productClassBRadio.setChecked(false);
        }
        if (productClassCRadio.isChecked()) {
            productClassCRadio.setChecked(false);
        }
        if (productClassDRadio.isChecked()) {
            productClassDRadio.setChecked(false);
        }
        radioButton.setChecked(true);
        selectedProductClass = productClass;
    }

    /**
     * Builds and checks the record in stages. It copies the bound inputs, then checks required
     * fields in order and keeps the first failing message. Next it checks the receipt rule, the
     * sub-orders, the insured value and the product type. It fills operator and site data from
     * preferences, runs the uniqueness and limit checks, and then starts the balance step.
     */
    private void submitLuDan() {
        LogUtils.i("执行  setCirculateField");
        try {
            Class<?> cls = luDanInfo.getClass();
            Field[] fields = cls.getDeclaredFields();
            //把绑定的输入框内容写入同名字段
            for (Field field : fields) {
                EditText editText = bindingEditTexts.get(field.getName());
                if (editText != null) {
                    field.setAccessible(true);
                    String value = editText.getText().toString();
                    field.set(luDanInfo, value);
                    field.setAccessible(false);
                }
            }
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        String errorMsg = null;
        //提交前检查数据有效性
        if (!validateReceiverAddress()) {
            return;
        }
        luDanInfo.setReceipt(qrCodeInput.getText().toString());

        // Messages for the checks in this chain are shown together at the end. Branches that
        // return early show their own toast instead.
        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true))
            errorMsg = "件数不能为空或0";
        else if (TextUtils.isEmpty(luDanInfo.getGoodsMoney()))
            errorMsg = "货物价值不能为空或0";
        else if (TextUtils.isEmpty(luDanInfo.getWeight()))
            errorMsg = "实重不能为空或0";
        else if (TextUtils.isEmpty(luDanInfo.getSenderName()))
            errorMsg = "寄件人不能为空";
        else if (TextUtils.isEmpty(luDanInfo.getReceiverName()))
            errorMsg = "收件人不能为空";
        else if (StrUtil.isEmpty(destinationInput.getText()))
            errorMsg = "网点不能为空";
        else if (siteSelector.getSelected() == null || StrUtil.isEmpty(destinationCenterText.getText().toString()) || "".equals(destinationInput.getText().replace(" ", "")))
            errorMsg = "请检查网点或目的分拨";
        else if (destinationInput.getText().replace(" ", "").toUpperCase().indexOf("LT") == 0) {
            errorMsg = "非龙腾录单，禁用LT开头网点";
        } else if (TextUtils.isEmpty(luDanInfo.getSenderAddress())) {
            errorMsg = "寄件地址不能为空";
        } else if (TextUtils.isEmpty(senderRegionInput.getText().toString())) {
            errorMsg = "寄件省市区不能为空";
        } else if (TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            errorMsg = "体积重不能为空";
        } else if (!TextUtils.isEmpty(luDanInfo.getInsuredValue()) && (TextUtils.isEmpty(luDanInfo.getPackType()) || TextUtils.isEmpty(luDanInfo.getGoodsName()))) {
            errorMsg = "包装类型和物品名称不能为空";
        } else {
            // The receipt is optional, but when present it must match the receipt code rule.
            if (!StrUtil.isEmpty(luDanInfo.getReceipt()) && !CodeRuleMatcher.matchesHuiRule(getActivity(), luDanInfo.getReceipt() )) {
                errorMsg = "请输入正确的回单号";
            } else {
                // The label of the checked paperwork button decides the electronic flag, "1" for
                // "电子子单" and "0" otherwise.
                int paperwork = paperworkGroup.getCheckedRadioButtonId();
                RadioButton radio = (RadioButton) getActivity().findViewById(paperwork);
                String radioText = radio.getText().toString();
                luDanInfo.setBlElectronic("0");
                if ("电子子单".equals(radioText)) {
                    if (Integer.parseInt(luDanInfo.getCount()) > 1) {
                        String remark = "";
                        // With 电子子单 and more than one piece, the remark is rebuilt as one line per
                        // piece after the first, the bill code followed by padZero(2) to
                        // padZero(count) (the uploader adds padZero(1)). Anything typed or scanned
                        // there before is replaced.
                        for (int j = 2; j < Integer.parseInt(luDanInfo.getCount()) + 1; j++) {
                            remark = remark + luDanInfo.getBillCode() + StrUtil.padZero(j) + "\n";
                        }
                        remarkInput.setText(remark);
                    }
                    luDanInfo.setBlElectronic("1");
                }
                String remarkText = remarkInput.getText().toString();

                // A failed sub-order check stops the submit; the remark lines are then stored as a
                // semicolon-separated list.
                if (!SubOrderValidator.validateSubOrderNos(getActivity(), remarkText, luDanInfo.getCount())) {
                    return;
                }
                luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(remarkText));

                // Goods value 4000 or more needs an insured value at least as large, which is then
                // replaced by the goods value. Goods 5000 with insured 6000 is stored as 5000.
                if (Double.parseDouble(luDanInfo.getGoodsMoney()) >= 4000) {
                    if (StrUtil.isEmpty(luDanInfo.getInsuredValue())) {
                        errorMsg = "货物价值大于等于4000,保价为必填项！";
                        showLongToast(errorMsg);
                        return;
                    }

                    if (Double.parseDouble(luDanInfo.getInsuredValue()) < Double.parseDouble(luDanInfo.getGoodsMoney())) {
                        errorMsg = "保价不能小于货物价值！";
                        showLongToast(errorMsg);
                        return;
                    }
                    luDanInfo.setInsuredValue(luDanInfo.getGoodsMoney());
                }
                // Weight is re-read from the weight box, replacing what the reflection copy wrote.
                luDanInfo.setWeight(weightInput.getText().toString());
                // Each submit gets a fresh UUID. Operator and site fields come from the preference
                // keys sitecode, sitename, empname and empcode.
                luDanInfo.setId(DbRecordUtils.generateUuid());
                luDanInfo.setSendSiteCode(PrefsHelper.getString(getActivity(), "sitecode"));
                luDanInfo.setScanSite(PrefsHelper.getString(getActivity(), "sitename"));
                luDanInfo.setScanMan(PrefsHelper.getString(getActivity(), "empname"));
                luDanInfo.setScanManCode(PrefsHelper.getString(getActivity(), "empcode"));
                luDanInfo.setIsupload("0");
                luDanInfo.setUploadtime("");
                luDanInfo.setOptDate(DateUtils.getDate());
                luDanInfo.setOptTime(DateUtils.getTime());
                luDanInfo.setSendSite(PrefsHelper.getString(getActivity(), "sitename"));
                luDanInfo.setSendDate(DateUtils.getTime());
                luDanInfo.setDestination(destinationText.getText().toString());
                // Spaces are removed from the dispatch site; checkOverWeightFee and the resultType
                // comparison use this value.
                final String dispatchSite = destinationInput.getText().toString().replace(" ", "");
                luDanInfo.setDispatchSite(dispatchSite);
                luDanInfo.setDestinationCenter(destinationCenterText.getText().toString().trim());
                luDanInfo.setRegisterSite(PrefsHelper.getString(getActivity(), "sitename"));
                //体积重 转结算重量
                if (TextUtils.isEmpty(luDanInfo.getVolumWeight()))
                    luDanInfo.setVolumWeight("0");
                // The settlement weight is the larger of weight and volume weight, normalized
                // through Double. For example, weight "12" and volume "15.5" give "15.5", and
                // weight "20" and volume "15" give "20.0".
                String settlementWeight = Double.parseDouble(luDanInfo.getWeight()) < Double.parseDouble(luDanInfo.getVolumWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight();
                String weight = Double.parseDouble(settlementWeight) + "";
                luDanInfo.setSettlementWeight(weight);
                luDanInfo.setEmpName(PrefsHelper.getString(getActivity(), "empname"));
                // The payment type is "到付" unless the to-payment field is empty, in which case it
                // is "现金".
                luDanInfo.setPaymentType("到付");
                if (StrUtil.isEmpty(luDanInfo.getTopayment()))
                    luDanInfo.setPaymentType("现金");
                // Slashes are removed from the region and the region is prefixed to the sender
                // address, so "浙江省/杭州市/西湖区" plus "某路1号" becomes "浙江省杭州市西湖区某路1号".
                String senderRegionCountyText = senderRegionInput.getText().toString().replaceAll("/", "");
                luDanInfo.setSenderAddress(senderRegionCountyText + luDanInfo.getSenderAddress());
                RadioButton prodyuctTypeRadioButton = (RadioButton) getActivity().findViewById(selectedProductClass);
                luDanInfo.setProductType(prodyuctTypeRadioButton.getText().toString().replace(" ", ""));
                final String billCode = StrUtil.emptyIfNull(luDanInfo.getBillCode());
                // && binds tighter than ||, so this reads: a "666" bill that is not 经济普货, or a
                // non-"666" bill that is 经济普货. Each case gets its own message.
                if (!billCode.substring(0, 3).equals("666") && luDanInfo.getProductType().equals("经济普货") || billCode.substring(0, 3).equals("666") && !luDanInfo.getProductType().equals("经济普货")) {
                    if (billCode.substring(0, 3).equals("666")) {
                        errorMsg = "请将产品类型修改为经济普货";
                    } else {
                        errorMsg = "该单号产品类型不能是经济普货";
                    }
                } else {
                    int deliverMethodId = deliverMethodGroup.getCheckedRadioButtonId();
                    RadioButton deliverMethodButton = (RadioButton) getActivity().findViewById(deliverMethodId);

                    luDanInfo.setDispatchMode(deliverMethodButton.getText().toString());
                    luDanInfo.setScanType("杭州录单");
                    // After a successful address lookup, a different dispatch site or center from
                    // that lookup marks the record with "9"; otherwise the lookup's resultType or
                    // the default "6" is stored.
                    if (siteResolved && (!dispatchSite.equals(lastSiteCode) || !destinationCenterText.getText().equals(lastSiteName))
                            ) {
                        resultType = "9";
                    }
                    luDanInfo.setJsonStatus(resultType);
                    // Checks that the bill code, receipt and sub-orders are unique, then checks
                    // the bill limits for the chosen site; either failure stops the submit.
                    LuDanValidator validator = new LuDanValidator(getContext());
                    if (!validator.isAllUnique(luDanInfo.getBillCode(), luDanInfo.getReceipt(), luDanInfo.getBillCodeSub())) return;
                    BillValidator billValidator = new BillValidator();
                    if (!billValidator.checkBillLimits(getActivity(), siteSelector, luDanInfo))
                        return;


                    // A positive arrival payment is checked against the site limit first;
                    // otherwise the host's balance check starts at once. The limit path reaches
                    // the same call through message 1.
                    if (StringUtils.isValidString(arrivalPaymentInput.getText().toString())
                            && Double.valueOf(arrivalPaymentInput.getText().toString()) > 0) {
                        checkOverWeightFee();
                    } else {
                        ((HzpzActivity) getActivity()).queryBalanceAndNotify();
                    }
                }
            }
        }
        // Set only by the validation chain above; the branches that return early have already
        // shown their own toast.
        if (errorMsg != null) {
            showLongToast(errorMsg);
        }

    }


    /**
     * Copies the bill code, phones, sender id card and receiver address from the model. Setting
     * the address box is wrapped so that a failure there does not stop the prefill.
     */
    private void fillFromModel() {
        if (luDanInfo != null) {
            luDanInfo.setBillCode(luDanModel.getBillCode());
            luDanInfo.setSenderIdCard(luDanModel.getSenderIdCard());
            luDanInfo.setReceiverAddress(luDanModel.getReceiverAddress());
            luDanInfo.setReceiverPhone(luDanModel.getReceiverPhone());
            luDanInfo.setSenderIdCard(luDanModel.getSenderIdCard());
            luDanInfo.setSenderPhone(luDanModel.getSenderPhone());
            try {
                addresseeAddressInput.setText(luDanModel.getReceiverAddress());
            } catch (Exception e) {


            }
        }
    }

    /**
     * Copies the new values into the existing model, which stays bound to the layout, then
     * refills. It does nothing before initData has set the model.
     */
    public void updateModel(LuDanModel luDanModel) {
        if (this.luDanModel != null) {
            this.luDanModel.setBillCode(luDanModel.getBillCode());
            this.luDanModel.setCredentialsType(luDanModel.getCredentialsType());
            this.luDanModel.setReceiverAddress(luDanModel.getReceiverAddress());
            this.luDanModel.setReceiverPhone(luDanModel.getReceiverPhone());
            this.luDanModel.setSenderIdCard(luDanModel.getSenderIdCard());
            this.luDanModel.setSenderPhone(luDanModel.getSenderPhone());
            fillFromModel();
        }
    }

    /**
     * 读取收件地址并校验不为空
     *
     * @return 收件地址不为空时返回 true
     */
    public boolean validateReceiverAddress() {
        // Called at submit and before each address lookup, and each call overwrites the receiver
        // address in luDanInfo.
        luDanInfo.setReceiverAddress(addresseeAddressInput.getText().toString());
        if (TextUtils.isEmpty(luDanInfo.getReceiverAddress())) {
            showLongToast("收件地址不能为空");
            return false;
        }
        return true;
    }

    /**
     * Set in initData to two decimals; used to format the collection limit in querySiteMessage.
     */
    private DecimalFormat decimalFormat;

    /**
     * 保存录单信息
     */
    public void onBalanceChecked() {
        // Uploads the luDanInfo that submitLuDan filled, so it must run after a successful submit.
        LogUtils.i("执行  saveLuDanInfo");
        luDanSaveTask.uploadWaybill(luDanInfo);
    }

    /**
     * true only after an address lookup that returned resultType "1"; failures and parse errors
     * set it false.
     */
    private boolean siteResolved = false;

    /**
     * Resolves the current destination keyword. The callback clears the suggestion selection,
     * writes the keyword back and fills the code and center labels, using "" for null values.
     */
    public void querySite() {
        final String keyword = destinationInput.getText().toString();
        siteQueryTask.queryDestination(keyword, new DestinationQuery.DestinationCallback() {
            @Override
            public void onDestination(String siteCode, String siteName) {
                siteSelector.setSelectedBean(null);
                siteSelector.setAutoSelectText(true, keyword);
                destinationInput.setEditText(keyword);
                destinationText.setText(StrUtil.emptyIfNull(siteCode));
                destinationCenterText.setText(StrUtil.emptyIfNull(siteName));
                siteSelector.setAutoSelect(false);
            }
        });
    }

    /**
     * Returns early, with a toast, when the receiver address is empty. Slashes are removed before
     * the address is posted, and a progress dialog stays up until a callback dismisses it.
     */
    public void requestSiteByAddress() {
        String billCode = luDanInfo.getBillCode();
        if (!validateReceiverAddress()) {
            return;
        }
        String destNameStr = addresseeAddressInput.getText().replace("/", "").trim();
        showProgressDialog(true);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("address", destNameStr);
        requestParams.addBodyParameter("id", "YOUR_APP_ID");
        requestParams.addBodyParameter("key", "YOUR_API_KEY");
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            // On failure the site box and center are cleared and siteResolved is false, but
            // lastSiteCode and lastSiteName are kept.
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("DownloadManagers.onFailure 异常" + s);

                siteResolved = false;
                destinationInput.setEditText("");
                destinationCenterText.setText("");
                LogUtils.e("2请求获取网点");
                dismissProgressDialog();
            }

            @Override
            public void onStart() {
                LogUtils.i("请求获取网点");
            }

            // The fields are filled whatever the resultType is. For example, resultType "2" fills
            // the site but leaves siteResolved false, so submit stores "2" without the "9"
            // override. The returned code and center become lastSiteCode and lastSiteName.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                    siteResolved = true;
                    resultType = jsonObject.getString("resultType");
                    String desSiteNameCode = jsonObject.getString("desSite");
                    String desSiteNameName = jsonObject.getString("desSiteName");
                    String desSiteDes = jsonObject.getString("desSiteDes");

                    if (StrUtil.isEmpty(resultType) || !"1".equals(resultType)) {
                        siteResolved = false;
                    }
                    siteSelector.setSelectedBean(null);
                    siteSelector.setAutoSelectText(true, StrUtil.emptyIfNull(desSiteNameCode));
                    destinationInput.setEditText(StrUtil.emptyIfNull(desSiteNameCode));
                    destinationText.setText(StrUtil.emptyIfNull(desSiteDes));
                    destinationCenterText.setText(StrUtil.emptyIfNull(desSiteNameName));
                    siteSelector.setAutoSelect(false);
                    dismissProgressDialog();
                    lastSiteCode = desSiteNameCode;
                    lastSiteName = desSiteNameName;

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    siteResolved = false;
                    destinationInput.setEditText("");
                    destinationCenterText.setText("");
                    LogUtils.e("1请求获取网点");
                    siteSelector.setAutoSelect(false);
                    lastSiteCode = "";
                    lastSiteName = "";
                    dismissProgressDialog();
                }
            }
        };

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.destNameUrl, requestParams, callBack);
    }

    //查询到付款限额，到付金额超出时提示
    public void checkOverWeightFee() {
        String sendSite = PrefsHelper.getString(getActivity(), "sitename");
        String dispatchSite = luDanInfo.getDispatchSite();
        double volWeight = Double.valueOf(luDanInfo.getVolumWeight());
        double weight = Double.valueOf(luDanInfo.getWeight());
        double chargeWeight = volWeight > weight ? volWeight : weight;
        String timeLimited = luDanInfo.getProductType();
        String sendDate = luDanInfo.getSendDate();
        RequestParams params = DataSyncUtils.newParams()
                .add("classType", "汽运")
                .add("sendSite", sendSite)
                .add("dispatchSite", dispatchSite)
                .add("weight", chargeWeight)
                .add("timeLimited", timeLimited)
                .add("feeType", "到付款限制")
                .add("sendDate", sendDate)
                .conversionParams2("qryOverWeightFee");

        HttpUtils httpUtils = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {

                // A network failure only shows a toast and does not continue to the balance check.
                showLongToast("网络异常，到付金额获取失败");
            }

            @Override
            public void onStart() {
                LogUtils.i("请求获取网点");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = JSONObject.parseObject(responseInfo.result);
                    if ("0000".equals(object.getString("errorcode"))) {
                        if (!object.containsKey("data")) {
                            messageHandler.sendEmptyMessage(1);
                            return;
                        }
                        Double data = object.getDouble("data");
                        if (data != null) {
                            if (data < Double.valueOf(arrivalPaymentInput.getText().toString())) {
                                messageHandler.sendEmptyMessage(2);
                            } else {
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showLongToast("到付金额解析失败，请重试");
                }
            }
        };

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);

    }

    /**
     * Only request 200 with RESULT_OK is handled; the "result" extra goes into the receipt box.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("执行  onActivityResult");
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            String scanResult;
            switch (requestCode) {
                case 200:
                    scanResult = data.getStringExtra("result");
                    qrCodeInput.setText(scanResult);
                    break;
            }
        }
    }

    //省市区的加载
    @Override
    public void onClick(int id, String province, String city, String area) {
        // The picker is created with id 1002, so this case puts province, city and area together
        // with nothing between them, e.g. "浙江省"+"杭州市"+"西湖区".
        LogUtils.i("执行  区县显示");
        switch (id) {
            case 1002:
                String senderRegionText = province + city + area;
                senderRegionInput.setText(senderRegionText);
                break;
        }
    }


    /**
     * Matches the register in initData.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        //注销
        EventBus.getDefault().unregister(this);
    }


    /**
     * Carries a fixed action code: 1005 opens the region picker, and 1006 copies the receiver
     * address and starts a site lookup.
     */
    class ViewClickListener implements View.OnClickListener {
        private int action;

        public ViewClickListener(int action) {
            super();
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (action == 1005) { //选择省市区的对话框
                LocationPickerDialog locationPickerDialog = new LocationPickerDialog(getActivity(), 1002);
                locationPickerDialog.setOnLocationSelectedListener(HzLuDanFragment.this);
                locationPickerDialog.show();
            } else if (action == 1006) { //按收件地址查询网点
                luDanInfo.setReceiverAddress(addresseeAddressInput.getText().toString());
                LogUtils.i("地址a=" + luDanInfo.getReceiverAddress());
                pendingQuery = true;
                requestSiteByAddress();
            }
        }
    }

    /**
     * Receives scan codes on the main thread. A code that fails the code rule, or one already in
     * the remark, gets SeriesScanBean 500; an accepted code is appended and gets 200. Blank lines
     * are dropped on rewrite, so "A\n\nB" plus "C" becomes "A\nB\nC\n".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String code) {
        if (!CodeRuleMatcher.matchesAnyCodeRule(getContext(), code)) {
            showLongToast("单号格式异常");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
            return;
        }
        String[] codesList = remarkInput.getText().toString().split("\n");
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < codesList.length; i++) {
            if (codesList[i] != null && !"".equals(codesList[i].trim())) {
                codes.add(codesList[i]);
            }
        }
        if (codes.contains(code)) {
            showLongToast("订单号重复");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
            return;
        }
        codes.add(code);
        StringBuffer buffer = new StringBuffer();
        for (String item : codes) {
            buffer.append(item +"\n");
        }
        remarkInput.setText(buffer);
        EventBus.getDefault().post(new SeriesScanBean(200, code));
    }

}
