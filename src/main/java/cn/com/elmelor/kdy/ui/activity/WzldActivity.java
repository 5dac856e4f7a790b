/*
 * Drives one waybill-entry screen. It prefills from an order (actionType 1) or an entered waybill
 * (actionType 4), lets the user edit sender, receiver, money and weight fields, then validates and
 * submits. Receiver address text goes through AddressLookupTask to pick a dispatch site, and
 * loadSiteMessage and DestinationQuery fill the destination and distribution-center fields.
 * Submitting is an asynchronous chain: submitData fills luDanInfo, CheckBillTask checks the bill,
 * loadSiteMessage may check collection limits, checkPriceOrQuota and queryOverWeightOrPrice check
 * arrival payment, onQuotaLoaded re-enters onPaymentRadioChecked, and handler message 3 runs the
 * balance check whose onResult uploads. Flags such as needPriceCheck, isToPay, ignorTextChange and
 * addressResolved carry state between these steps, so the order in which they are set and cleared
 * matters.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.ElectronQuotaBean;
import cn.com.elmelor.kdy.bean.MyOrderItemBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.AddressLookupTask;
import cn.com.elmelor.kdy.task.BillCodeFetcher;
import cn.com.elmelor.kdy.task.CarCodeTask;
import cn.com.elmelor.kdy.task.CheckBillTask;
import cn.com.elmelor.kdy.task.DestinationQuery;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.GeocodeTask;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.ResultListener;
import cn.com.elmelor.kdy.task.WaybillUploader;
import cn.com.elmelor.kdy.task.bluetooth.PrintDialogHelper;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.LuDanValidator;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.SubOrderValidator;
import cn.com.elmelor.kdy.utils.ToastUtil;
import cn.com.elmelor.kdy.utils.http.HttpHelper;
import cn.com.elmelor.kdy.utils.http.StatusCodes;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运单填写
 */
public class WzldActivity extends BaseActivity implements ResultListener, FilterCallback, WaybillUploader.QuotaCallback, NumberDecimalEditText.TextChangeListener, LocationPickerDialog.OnLocationSelectedListener {

    @ViewInject(R.id.id_wzld_ld_mdd)
    private TextView id_wzld_ld_mdd;//目的地

    @ViewInject(R.id.id_wzld_ld_sender_regioncounty)
    private CustomEditText id_wzld_ld_sender_regioncounty;//寄件人 省（市）  区（县）

    @ViewInject(R.id.id_wzld_ld_addressee_regioncounty)
    private CustomEditText id_wzld_ld_addressee_regioncounty;//收件人 省（市）  区（县）

    @ViewInject(R.id.id_wzld_ld_addressee_address)
    private CustomEditText id_wzld_ld_addressee_address;//收件人 地址 详细

    @ViewInject(R.id.id_wzld_ld_mudidi)
    private CustomEditText id_wzld_ld_mudidi;//目的网点

    /**
     * Distribution-center name, filled from desSiteName or destinationCenter; submitData requires
     * it non-empty and compares it with lastDispatchSiteName to detect a manual site change.
     */
    @ViewInject(R.id.hzpz_ld_fenbodi)
    private TextView hzpz_ld_fenbodi;

    @ViewInject(R.id.id_wzld_ld_paperworkclass)
    private RadioGroup id_wzld_ld_paperworkclass;//运单类型
    /**
     * Checking this type disables every child of id_sub_number_input and caps the piece count by
     * the electronic quota; a direct click on it also re-queries the quota.
     */
    @ViewInject(R.id.id_wzld_ld_paperworkclassB)
    private RadioButton id_wzld_ld_paperworkclassB;

    /**
     * Product types C and D are kept mutually exclusive by productChecked rather than by a group,
     * and selectedProductId records which one is checked.
     */
    @ViewInject(R.id.id_wzld_ld_productclassC)
    private RadioButton id_wzld_ld_productclassC;

    @ViewInject(R.id.id_wzld_ld_productclassD)
    private RadioButton id_wzld_ld_productclassD;

    @ViewInject(R.id.id_wzld_ld_packagetype)
    private EditText id_wzld_ld_packagetype;//包装类型

    @ViewInject(R.id.id_wzld_ld_delivermethod)
    private RadioGroup id_wzld_ld_delivermethod;//配送方式

    /**
     * Bill code entry; for action types -1, 1 and 3 each edit runs productTypeWatcher, which
     * switches the allowed product type from the first three characters.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText view_edittext_erweima;//运单号

    @ViewInject(R.id.view_edittext_huicode)//回执单号
    private CustomEditText view_edittext_huicode;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView id_actionbar_theme1_title;//标题

    @ViewInject(R.id.hzpz_ludan_ld_weight)
    private EditText hzpz_ludan_ld_weight;//实重

    @ViewInject(R.id.hzpz_ludan_ld_volumeweight)
    private EditText hzpz_ludan_ld_volumeweight;//体积重

    @ViewInject(R.id.id_wzld_ld_sender)
    private EditText id_wzld_ld_sender;//寄件人 姓名

    @ViewInject(R.id.id_wzld_ld_senderphone)
    private EditText id_wzld_ld_senderphone;//寄件人 手机号

    @ViewInject(R.id.id_wzld_ld_sender_address)
    private EditText id_wzld_ld_sender_address;//寄件人 地址 详细

    /**
     * Holds the sub numbers one per line, built by onScanCall or generated in submitData, and
     * stored on luDanInfo as a semicolon list.
     */
    @ViewInject(R.id.id_wzld_edt_remark)
    private EditText id_wzld_edt_remark;//子单号

    @ViewInject(R.id.hzpz_ludan_ld_escorttheemperor)
    private NumberDecimalEditText hzpz_ludan_ld_escorttheemperor;//保价金额

    @ViewInject(R.id.hzpz_ludan_ld_goodsvalue)
    private NumberDecimalEditText hzpz_ludan_ld_goodsvalue;//货物价值

    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText id_collection_moeny;//代收金额

    @ViewInject(R.id.hzpz_ludan_ld_arrival_payment)
    private NumberDecimalEditText hzpz_ludan_ld_arrival_payment;//到付金额

    /**
     * Piece count; its maximum is set from the remaining electronic quota when type B is chosen,
     * and submitData uses it to generate and validate sub numbers.
     */
    @ViewInject(R.id.hzpz_ludan_ld_amount)
    private NumberDecimalEditText hzpz_ludan_ld_amount;//件数

    /**
     * Container of the sub-number input controls; onPaymentRadioChecked toggles the enabled state
     * of each child as a group.
     */
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout id_sub_number_input;

    /**
     * View id of the checked product radio button; submitData looks the button up with
     * findViewById, so it has to hold the id of C or D, and initData sets C as the default.
     */
    private int selectedProductId;

    @ViewInject(R.id.id_wzld_ld_receiver)
    private CustomEditText id_wzld_ld_receiver;//收件人 姓名

    @ViewInject(R.id.id_wzld_ld_receiverphone)
    private CustomEditText id_wzld_ld_receiverphone;//收件人 手机号

    @ViewInject(R.id.id_Jjlr_ld_company_address)
    private CustomEditText id_Jjlr_ld_company_address;//寄件人 公司

    @ViewInject(R.id.id_Jjlr_ld_receive_company_address)
    private CustomEditText id_Jjlr_ld_receive_company_address;//收件人 公司

    /**
     * Payment spinner backed by payMoneyTypes; position 1 is treated as to-pay by the item
     * listener and by both prefill methods.
     */
    @ViewInject(R.id.id_collection_type)
    private Spinner id_collection_type;//付款方式
    @ViewInject(R.id.wzld_ludan_ld_complete)
    private Button wzld_ludan_ld_complete;//完成按钮;

    /**
     * Label colored red while payment is to-pay and black otherwise, as a visual cue for the
     * meaning of the shared amount field.
     */
    @ViewInject(R.id.how_money)
    private TextView how_money;

    @ViewInject(R.id.id_wzld_ld_articlename)
    private EditText id_wzld_ld_articlename;//物品名称

    @ViewInject(R.id.message)
    private EditText message;//备注

    /**
     * Adapter whose highlight position is moved to follow the spinner selection.
     */
    private ColorSpinnerAdapter mColorAdapter;

    @ViewInject(R.id.ocr_address)
    private ImageView ocr_address;

    @ViewInject(R.id.ocr_address_receive)
    private ImageView ocr_address_receive;

    /**
     * Tab title for the not-dispatched range text shown in on_send; it and send_title switch which
     * of the two texts is visible.
     */
    @ViewInject(R.id.no_send_title)
    private TextView no_send_title;

    @ViewInject(R.id.send_title)
    private TextView send_title;

    /**
     * Shows notDispatchRange from the site message; visible by default after each site lookup.
     */
    @ViewInject(R.id.on_send)
    private TextView on_send;

    /**
     * Shows specserviceRange from the site message; hidden after each site lookup until its tab is
     * tapped.
     */
    @ViewInject(R.id.send)
    private TextView send;

    /**
     * Image picker for the sender OCR icon; onActivityResult hands picker results to this window
     * or the receiver one depending on isSenderOcr.
     */
    private PhotoPopWindow photoPopWindow;
    private PhotoPopWindow photoPopWindowReceive;

    //页面类型
    public int actionType = -1;

    /**
     * Set only when actionType is 1; queryDestination(true) reads its receiver address.
     */
    private MyOrderItemBean myOrderItemBean;
    /**
     * The waybill record being built: a new instance for action types -1 and 1, the deserialized
     * one for 4. submitData writes into it before the asynchronous checks read it.
     */
    private LuDanInfo luDanInfo;
    /**
     * Loaded from resources in initData; entry 1 is compared against stored payment types to
     * detect to-pay when prefilling.
     */
    private String[] payMoneyTypes;

    private AddressLookupTask saddressTask; //根据收件地址查询目的网点
    private GeocodeTask addressTask; //根据地址反查省市区
    /**
     * Used by querySiteDestination to get destination and center for a typed dispatch site.
     */
    private DestinationQuery siteTask;

    /**
     * Checks the bill status just before the submission chain continues.
     */
    private CheckBillTask checkBillTask;

    /**
     * Queries the electronic sub-number quota, with results returned through onQuotaLoaded, and
     * uploads the finished record in onSubmitSuccess.
     */
    private WaybillUploader waybillUploader;

    /**
     * Suggestion watchers: one for the dispatch site, two for receiver name and phone lookups, and
     * two for sender and receiver region fields; onFilter handles their selections.
     */
    private SuggestWatcher watcher, cusNameWatcher, cusPhoneWatcher, sendCityCounty, receiptCityCounty;

    /**
     * Created on first use with request codes 2001 and 2002, which onClick uses to tell sender
     * from receiver; reusing them keeps their last selection.
     */
    private LocationPickerDialog locationPickerDialog, receiptLocationPickerDialog; //省市区选择器

    /**
     * Null until the first onQuotaLoaded; while null, choosing type B triggers another quota query
     * instead of applying limits.
     */
    private ElectronQuotaBean electronQuotaBean; //电子子单额度

    private boolean isToPay = false; //false表示未到付  true表示到付

    /**
     * Set by checkPriceOrQuota and handler message 1, and cleared by onPaymentRadioChecked once
     * used or by a direct click on type B, which stops a pending submission from continuing.
     */
    private boolean needPriceCheck = false; //额度查询后是否继续提交

    /**
     * Filled by bindEditText with the value of each view's binding attribute as key; submitData
     * matches the keys against LuDanInfo's declared field names.
     */
    private static HashMap<String, EditText> mEditTextMap = new HashMap<>();

    /**
     * Pattern "0.00", created in initData, so a limit of 500 prints as 500.00 in the
     * collection-limit toast.
     */
    private DecimalFormat decimalFormat;

    /**
     * Called by data binding for each EditText that has the bindEditTextField attribute; a later
     * view bound under the same name replaces the earlier entry.
     */
    @BindingAdapter(value = "android:bindEditTextField")
    public static void bindEditText(final EditText editText, final String fieldName) {
        mEditTextMap.put(fieldName, editText);
    }

    /**
     * Clears both C and D and then checks bu; every caller passes C or D, so exactly one of them
     * ends checked and selectedProductId matches it.
     */
    private void productChecked(final RadioButton bu, int id) {
        if (id_wzld_ld_productclassC.isChecked())
            id_wzld_ld_productclassC.setChecked(false);
        if (id_wzld_ld_productclassD.isChecked())
            id_wzld_ld_productclassD.setChecked(false);
        bu.setChecked(true);
        selectedProductId = id;
    }

    //根据寄件人地址 反地址到寄件人省市
    private void getAddressEditText(final String name, final CustomEditText customEditText) {
        // Skipped while addressTask is null; initData creates it before loadInitialData is posted.
        if (addressTask != null) {
            // The geocode result may arrive off the UI thread, so the view update is posted with
            // runOnUiThread; an empty result leaves the region field as it was.
            addressTask.geocode(name, new GeocodeTask.GeocodeCallback() {
                @Override
                public void onResult(final String address) {
                    if (StrUtil.isEmpty(address)) { //地点反查不出来
                        return;
                    }
                    //刷新ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customEditText.setText(address);
                        }
                    });

                }
            });
        }
    }

    /**
     * Variant with no callback: results go straight to toasts and dialogs as an informational
     * balance tip.
     */
    private void checkBalanceService(String recSiteCode, String username, String ownSiteCode) {
        checkBalanceService(recSiteCode, username, ownSiteCode, null);
    }

    /**
     * Queries the prepaid account; with a callback it reports pass or fail to the submission
     * chain, without one it only informs the user.
     */
    private void checkBalanceService(final String recSiteCode, String username, String ownSiteCode, final ResultListener callback) {
        // When recSiteCode is blank the query is keyed by user name and own site code, otherwise
        // by recSiteCode alone; callers choose by the stored employeeType.
        RequestParams params = "".equals(recSiteCode)
                ? DataSyncUtils.newParams()
                .add("rec", "")
                .add("", username)
                .add("ownsite", ownSiteCode)
                .conversionParams("k8qryBalanceAccount")
                : DataSyncUtils.newParams()
                .add("rec", recSiteCode)
                .add("", "")
                .add("ownsite", "")
                .conversionParams("k8qryBalanceAccount");


        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {

            @Override
            public void onSuccess(String responseInfo) {
                // The response is a JSON object holding the current money and the watched money.
                JSONObject resultJb = JSONObject.parseObject(responseInfo);

                // An empty or unparsable result only shows the no-prepayment dialog, and the
                // callback is not called, so a pending submission stops here.
                if (null == resultJb || resultJb.isEmpty()) {
                    DialogUtils.showMessageDialog(WzldActivity.this, "当前账户无预付款，请开预付款");
                    return;
                }
                // Balance is current money minus watched money, e.g. curMoney 500 and watchMoney
                // 200 give 300.
                double watchMoney = resultJb.getDouble("watchMoney");
                double curMoney = resultJb.getDouble("curMoney");
                double balance = curMoney - watchMoney;

                // A positive balance is only announced in tip mode; during submission it passes
                // silently.
                if (balance > 0 && callback == null) {
                    showToast(getResources().getString(R.string.balance_account_tip1) + curMoney + getResources().getString(R.string.balance_account_tip2) + watchMoney + "");
                }

                // A negative balance ends here: tip mode shows a dialog, submission mode reports
                // false so onResult shows the message instead of uploading.
                if (balance < 0) {
                    String tipMsg = (null != recSiteCode && !StrUtil.isEmpty(recSiteCode) ? "" : "") + "";
                    if (callback == null) {
                        DialogUtils.showMessageDialog(WzldActivity.this, tipMsg);
                        return;
                    }
                    callback.onResult(false, tipMsg);
                    return;

                }
                // A balance of zero or more passes in submission mode; for example curMoney 200
                // and watchMoney 200 give 0, which calls onResult(true) and uploads.
                if (callback != null) {
                    callback.onResult(true, "");
                }

            }
        });
    }


    /**
     * 查询网点信息
     */
    private void loadSiteMessage(final String siteName, final boolean submitAfterCheck, final boolean displayOnly) {

        // Looks up one site by name. With displayOnly it only fills the range texts; otherwise it
        // checks collection and to-pay rules and then continues with handler message 4 in submit
        // mode or message 0 otherwise.
        RequestParams params = DataSyncUtils.newParams()
                .add("site", siteName)
                .conversionParams("k8qrySiteMessageByName");

        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {

            @Override
            public void onSuccess(String responseInfo) {
                // Only the first element of the returned array is read.
                JSONArray array = JSONArray.parseArray(responseInfo);
                JSONObject jsonStr = JSONObject.parseObject(array.getString(0));
                String blAllowTopayment = jsonStr.getString("blAllowTopayment");
                String blAllowAgentMoney = jsonStr.getString("blAllowAgentMoney");
                String goodsPaymentLimited = jsonStr.getString("goodsPaymentLimited");
                String notDispatchRange = jsonStr.getString("notDispatchRange");
                String specserviceRange = jsonStr.getString("specserviceRange");

                // Null or empty range values are shown as empty text.
                on_send.setText(StrUtil.isEmpty(notDispatchRange) ? "" : notDispatchRange);
                send.setText(StrUtil.isEmpty(specserviceRange) ? "" : specserviceRange);

                // Every lookup resets the tabs so the not-dispatched range is the one shown.
                no_send_title.setTextColor(getResources().getColor(R.color.dodgerblue));
                send_title.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));

                send.setVisibility(View.GONE);
                on_send.setVisibility(View.VISIBLE);

                // Display-only lookups come from prefill and address resolution and must not clear
                // fields or continue any flow.
                if (displayOnly) {
                    return;
                }

                // The amount texts are read here because the rules below depend on the current
                // entry, not on luDanInfo.
                String id_collection_moeny_str = id_collection_moeny.getText().toString();
                String hzpz_ludan_ld_arrival_payment_str = hzpz_ludan_ld_arrival_payment.getText().toString();
                String errStr = "";

                // The collection rules apply only when a collection amount greater than zero is
                // entered.
                if (!StrUtil.isEmpty(id_collection_moeny_str) && Double.parseDouble(id_collection_moeny_str) > 0) {
                    // When the site does not allow agent money, the dispatch site text and the
                    // watcher selection are cleared so the user has to pick another site.
                    if ("0".equals(blAllowAgentMoney)) {
                        errStr += "";

                        //清空目的网点
                        id_wzld_ld_mudidi.getEditText().setText(null);
                        watcher.setSelectedBean(null);

                    } else if (StringUtils.isValidString(goodsPaymentLimited) && Double.valueOf(goodsPaymentLimited) > 0
                            && Double.valueOf(goodsPaymentLimited) < Double.valueOf(id_collection_moeny.getText().toString())) { //代收金额 > 货款限额
                        // A positive limit below the amount, e.g. limit 500 and amount 800, shows
                        // the limit as 500.00; in submit mode this ends the chain, otherwise the
                        // lookup carries on.
                        ToastUtil.showShortToast(getApplicationContext(), "[" + siteName + "]代收不能大于" +
                                "" + decimalFormat.format(Double.valueOf(goodsPaymentLimited)));
                        if (submitAfterCheck) {
                            return;
                        }
                    }
                }
                // When the site forbids to-pay and the form is to-pay with an amount entered, the
                // dispatch site is cleared in the same way.
                if ("0".equals(blAllowTopayment) && !StrUtil.isEmpty(hzpz_ludan_ld_arrival_payment_str) && isToPay) {
                    errStr += "";
                    //清空目的网点
                    id_wzld_ld_mudidi.getEditText().setText(null);
                    watcher.setSelectedBean(null);
                }

                if (!"".equals(errStr)) {
                    ToastUtil.showShortToast(getApplicationContext(), siteName + "" + errStr);
                    return;
                }
                // Message 4 runs checkPriceOrQuota to continue submitting; message 0 fills
                // destination and center for the chosen site.
                if (submitAfterCheck) {
                    callbackHandler.sendEmptyMessage(4);
                } else {
                    callbackHandler.sendEmptyMessage(0);
                }
            }
        });

    }


    /**
     * 选择了运单类型
     */
    private void onPaymentRadioChecked(int checkedId) {

        // Only an electronic waybill (B) disables sub-number entry.
        for (int i = 0; i < id_sub_number_input.getChildCount(); i++) {
            // Sub-number controls are enabled for every waybill type except B.
            id_sub_number_input.getChildAt(i).setEnabled(checkedId != R.id.id_wzld_ld_paperworkclassB);
        }
        // For type B the quota governs the piece count; for other types only a pending submission
        // is continued.
        if (checkedId == R.id.id_wzld_ld_paperworkclassB) {
            // Clears any earlier error on the piece count before the new maximum is applied.
            hzpz_ludan_ld_amount.setError(null);

            // Without a quota the method re-queries and returns; needPriceCheck stays set, so
            // onQuotaLoaded can resume a pending submission here.
            if (electronQuotaBean == null) {
                waybillUploader.queryElectronQuota(WzldActivity.this);
                showToast("当前电子子单额度获取失败,正在重新获取!");
                return;
            }

            // The remaining sub count becomes the piece-count maximum through StatusCodes.getCode.
            hzpz_ludan_ld_amount.setMaxValue(StatusCodes.getCode(electronQuotaBean.getLeftSub()));

            // Outside a submission this only shows the quota, and clears the piece count when
            // nothing is left.
            if (!needPriceCheck) {
                ToastUtil.showTopToast(getApplicationContext(), "当前电子子单额度为:" + electronQuotaBean.getLeftSub());
                if (electronQuotaBean.getLeftSub() <= 0) {
                    hzpz_ludan_ld_amount.setText(null);
                }
                return;
            }

            // The flag is cleared before acting so that later quota results do not submit again.
            needPriceCheck = false;
            // A negative quota clears the count and stops the submission.
            if (electronQuotaBean.getLeftSub() < 0) {
                hzpz_ludan_ld_amount.setText(null);
                showToast("当前电子子单额度不足");
            } else {
                // A waybill of n pieces needs n-1 sub numbers, matching the 2..count loop in
                // submitData; count 5 with leftSub 3 is rejected, while count 1 with leftSub 0
                // passes.
                if (electronQuotaBean.getLeftSub() < Integer.valueOf(luDanInfo.getCount()) - 1) {
                    showToast("件数不能大于电子子单额度：" + electronQuotaBean.getLeftSub());
                    return;
                }
                // Message 3 runs the balance check, the last step before upload.
                callbackHandler.sendEmptyMessage(3);
            }
        } else if (needPriceCheck) {
            // Non-electronic types need no quota, so a pending submission goes straight to the
            // balance check.
            needPriceCheck = false;
            callbackHandler.sendEmptyMessage(3);
        }
    }


    /**
     * 根据运单号切换可选的产品类型
     *
     * @param enable
     */
    private void setProductTypeEnabled(boolean enable) {
        // true leaves only D selectable and false leaves only C; productTypeWatcher calls this
        // together with productChecked so the checked button stays enabled.
        if (enable) {
            id_wzld_ld_productclassC.setEnabled(false);
            id_wzld_ld_productclassD.setEnabled(true);
        } else {
            id_wzld_ld_productclassC.setEnabled(true);
            id_wzld_ld_productclassD.setEnabled(false);
        }
    }


    /**
     * Set by the OCR icon taps so onActivityResult knows which picker window gets image results.
     */
    private boolean isSenderOcr = true;
    /**
     * Shared by both pickers; the chosen image path is passed to sendOcrRequest.
     */
    private PhotoPopWindow.ImageCallback imageCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String imageLoaderPath, String imagePath, Bitmap bitmap) {
            LogUtils.i("" + imagePath);
            sendOcrRequest(imagePath);
        }
    };

    /**
     * Region text without separators that the receiver address has to start with; set by the
     * region watcher and by the 2002 picker result.
     */
    private String lastStr = ""; //收件人省市区,不含分隔符
    /**
     * Filled in beforeTextChanged so an edit that breaks the region prefix can be undone.
     */
    private String previous = ""; //收件人地址改变前的值
    /**
     * Starts true, so the prefix guard stays off until a region is chosen; the region watcher and
     * picker clear it, and fillReceiverAddress sets it again.
     */
    private boolean ignorTextChange = true;

    //收件地址文本框变化事件
    TextWatcher addresseeAddressTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before every change, including the restoring setText below.
            previous = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any address edit clears destination and center, so submitData refuses the waybill
            // until the address or site is resolved again.
            id_wzld_ld_mdd.setText("");
            hzpz_ld_fenbodi.setText("");
            String addresseeText = s.toString();

            //地址必须以省市区开头,否则恢复原值
            if (!ignorTextChange && !StrUtil.isEmpty(lastStr) && !StrUtil.isEmpty(addresseeText) && !StrUtil.isEmpty(previous)) {
                // Reverts edits that leave the region anywhere but at the start; with lastStr
                // "XY", the text "aXYz" is reverted while "XYz" is kept. The restored text passes
                // the check, so the restore does not loop.
                if (!addresseeText.contains(lastStr) || (addresseeText.contains(lastStr) && !lastStr.equals(addresseeText.substring(0, lastStr.length())))) {
                    id_wzld_ld_addressee_address.setText(previous);
                }
            }

        }
    };

    /**
     * Typing in the dispatch site clears destination and center, which only a site lookup or
     * selection fills again.
     */
    TextWatcher dispatchSiteWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            id_wzld_ld_mdd.setText(""); //目的地
            hzpz_ld_fenbodi.setText("");
        }
    };

    //省市区文本框变化事件
    TextWatcher addresseeCityCountyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Suppresses the prefix guard while the address is rewritten below, since the rewrite
            // would otherwise be compared against the old prefix.
            ignorTextChange = true;//忽略文本改变事件
            // Separators are removed, so "A/B/C" becomes "ABC" as the new prefix.
            String addresseeText = id_wzld_ld_addressee_regioncounty.getText().replace("/", "");
            id_wzld_ld_addressee_address.getText().replace("/", "");
            // The whole address is replaced by the region, dropping any detail typed before; the
            // cursor is moved to its end for typing the detail.
            id_wzld_ld_addressee_address.setEditText(addresseeText);
            id_wzld_ld_addressee_address.getEditText().setSelection(addresseeText.length());
            // Recorded as the prefix the address guard enforces from now on.
            lastStr = addresseeText;
            ignorTextChange = false;//取消忽略事件
        }
    };

    TextWatcher productTypeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {


            // A bill code beginning with "666" forces product D and leaves only D selectable.
            if (s.length() >= 3 && s.toString().substring(0, 3).equals("666")) {
                productChecked(id_wzld_ld_productclassD, R.id.id_wzld_ld_productclassD);
                setProductTypeEnabled(true);
            }
            // Any other code of three or more characters forces C; shorter codes leave the current
            // choice as it is.
            if (s.length() >= 3 && !s.toString().substring(0, 3).equals("666")) {
                productChecked(id_wzld_ld_productclassC, R.id.id_wzld_ld_productclassC);
                setProductTypeEnabled(false);
            }

        }
    };


    /**
     * Routes icon taps by request code: 1003 and 1005 open the sender and receiver region pickers,
     * 1006 resolves the receiver address, and any other code opens the scanner with that code,
     * whose result onActivityResult handles.
     */
    class ImageClickListener implements View.OnClickListener {

        private int requestCode;

        public ImageClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            if (requestCode == 1003) {
                // Created once and reused, with this activity as the listener and code 2001 for
                // the sender.
                if (locationPickerDialog == null) {
                    locationPickerDialog = new LocationPickerDialog(WzldActivity.this, 2001);
                    locationPickerDialog.setOnLocationSelectedListener(WzldActivity.this);
                }
                locationPickerDialog.show();

            } else if (requestCode == 1005) {

                // Receiver picker, code 2002, created the same way so onClick can tell the two
                // results apart.
                if (receiptLocationPickerDialog == null) {
                    receiptLocationPickerDialog = new LocationPickerDialog(WzldActivity.this, 2002);
                    receiptLocationPickerDialog.setOnLocationSelectedListener(WzldActivity.this);
                }

                receiptLocationPickerDialog.show();

            } else if (requestCode == 1006) {
                LogUtils.i("" + luDanInfo.getReceiverAddress());

                // queryDestination(false) first validates the bill code and receiver address and
                // shows a toast if either check fails.
                hasCheck = true;
                queryDestination(false);
                return;

            } else {
                Intent cIntent = new Intent(WzldActivity.this, MipcaCaptureActivity.class);

                startActivityForResult(cIntent, requestCode); //请求码

            }

        }
    }

    /**
     * Selection passed to a picker before it is shown; only index 0 is written, from the
     * suggestion bean's code, and both pickers share this array.
     */
    private int[] dialogParams = {0, 0, 0}; //用来重现上一次选中区域

    private boolean hasCheck = false; //是否查询了

    /**
     * 地址分析结果类型
     */
    private String resultType = "6";

    /**
     * True only while the last address lookup produced a full result; submitData then compares the
     * current site with lastDispatchSite.
     */
    private boolean addressResolved = false; //地址是否解析出目的网点

    /**
     * Site and center from the last lookup, kept so submitData can tell whether the user changed
     * them afterwards.
     */
    private String lastDispatchSite = ""; //上次解析出的目的网点.

    private String lastDispatchSiteName = "";

    /**
     * Created during field initialization on the main thread, so every message below is handled on
     * the main thread; messages 1, 3 and 4 are steps of the submission chain.
     */
    Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Site chosen outside submission: fetch its destination and center.
                case 0: //请求查询
                    LogUtils.i("");
                    hasCheck = true;

                    querySiteDestination();
                    break;
                // Arrival payment is covered, so continue with a quota query whose result resumes
                // through onQuotaLoaded.
                case 1: //查询电子子单额度
                    needPriceCheck = true;
                    waybillUploader.queryElectronQuota(WzldActivity.this);
                    break;
                // Fee check failed or returned more than the arrival payment: the user is told and
                // the chain stops.
                case 2:
                    showToast(getResources().getString(R.string.arrival_pay_unenough));
                    break;
                case 3: //查询余额
                    // Same key choice as the tip in initData: a blank employeeType queries by user
                    // name, anything else by site code, and the result returns to onResult.
                    String siteCode = PrefsHelper.getString(WzldActivity.this, "sitecode");
                    String username = PrefsHelper.getString(WzldActivity.this, "username");

                    if ("".equals(PrefsHelper.getString(WzldActivity.this, "employeeType"))) {
                        checkBalanceService("", username, siteCode, WzldActivity.this);
                        return false;
                    }

                    checkBalanceService(siteCode, "", "", WzldActivity.this);
                    break;

                // Site rules passed during submission.
                case 4:
                    checkPriceOrQuota();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    //到付时先查询超重费用,否则查询电子子单额度
    private void checkPriceOrQuota() {
        // A positive to-pay amount needs the overweight fee check first, which then sends message
        // 1 or 2; otherwise this goes straight to the quota query.
        String arrivalPayment = hzpz_ludan_ld_arrival_payment.getText().toString();
        if (!StrUtil.isEmpty(arrivalPayment) && Double.valueOf(arrivalPayment) > 0 && isToPay) {
            queryOverWeightOrPrice();
            return;
        }
        // Marks the coming quota result as part of a submission so onPaymentRadioChecked continues
        // instead of only showing it.
        needPriceCheck = true;
        waybillUploader.queryElectronQuota(this);
    }

    /**
     * 查询超重费用
     */
    public void queryOverWeightOrPrice() {

        // Reads luDanInfo, so submitData has to have filled the dispatch site, weights, product
        // type and send date first.
        String siteName = PrefsHelper.getString(this, "sitename");
        String dispatchSite = luDanInfo.getDispatchSite();
        // The larger of volume and actual weight is used, e.g. volume 3.5 and actual 2 give 3.5.
        double weight = Double.valueOf(Double.valueOf(luDanInfo.getVolumWeight()) > Double.valueOf(luDanInfo.getWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight());
        String productType = luDanInfo.getProductType(); //产品类型
        String sendDate = luDanInfo.getSendDate(); //发件日期

        String classType = "";
        RequestParams params = DataSyncUtils.newParams()
                .add("classType", classType)
                .add("sendSite", siteName)
                .add("dispatchSite", dispatchSite)
                .add("weight", weight)
                .add("timeLimited", productType)
                .add("", "")
                .add("sendDate", sendDate)
                .conversionParams2("qryOverWeightFee");

        // Sent with its own HttpUtils and callback rather than requestData, so failures are
        // handled by the toast in onFailure below.
        HttpUtils httpUtils = new HttpUtils();

        RequestCallBack callBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure ends the submission with a toast.
                showToast("");
            }

            @Override
            public void onStart() {
                LogUtils.i("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(arg0.result);
                    // Code "0000" is success; a missing or null fee counts as no constraint and
                    // continues to the quota.
                    if ("0000".equals(jsonObject.getString("errorcode"))) {
                        if (!jsonObject.containsKey("data")) {
                            callbackHandler.sendEmptyMessage(1);
                            return;
                        }
                        if (jsonObject.getDouble("data") == null) {
                            callbackHandler.sendEmptyMessage(1);
                            return;
                        }
                        double price = jsonObject.getDouble("data");
                        // A fee below the entered arrival payment stops the chain: fee 20 and
                        // payment 25 send message 2, while fee 30 sends message 1.
                        if (price < Double.valueOf(hzpz_ludan_ld_arrival_payment.getText().toString())) {
                            callbackHandler.sendEmptyMessage(2);
                        } else {
                            callbackHandler.sendEmptyMessage(1);
                        }

                    } else {
                        // Any other error code is treated like an insufficient payment.
                        callbackHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("");
                }
            }

        };

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);
    }

    private void loadInitialData() {


        try {
            // Order prefill: fill the fields, fetch a bill code if the order has none, fetch a
            // receipt code when BlReturnBill is 1, and resolve the dispatch site when a receiver
            // address exists.
            if (myOrderItemBean != null && actionType == 1) {

                fillFromOrder();
                // Focus goes to the actual weight, the first field the order does not supply.
                hzpz_ludan_ld_weight.requestFocus();
                if (StrUtil.isEmpty(myOrderItemBean.getBillCode())) { //运单号为空时请求运单号
                    fetchBillCode();
                }

                //加载回执单号
                if (!StrUtil.isEmpty("" + myOrderItemBean.getBlReturnBill()) && myOrderItemBean.getBlReturnBill() == 1) { //如果需要回执单号
                    fetchReceiptCode();
                }
                if (!StrUtil.isEmpty(myOrderItemBean.getAcceptManAddress())) { //收人地址不为空,取分拔网点
                    queryDestination(true);
                }

                return;
            }
            // Waybill prefill only fills fields; action type 4 has no lookups or watchers.
            if (luDanInfo != null && actionType == 4) {
                fillFromWaybill();
                return;
            }

        } catch (Exception e) {
            // Any exception during prefill is only logged, so the screen stays partly filled.
            LogUtils.d(e.toString());
        }
    }


    /**
     * 回显已录入的运单信息
     */
    private void fillFromWaybill() {
        // Each value goes through emptyIfNull so missing values show as empty fields.
        view_edittext_erweima.setText(StrUtil.emptyIfNull(luDanInfo.getBillCode()));
        hzpz_ludan_ld_amount.setText(StrUtil.emptyIfNull(luDanInfo.getCount()));

        view_edittext_huicode.setText(StrUtil.emptyIfNull(luDanInfo.getReceipt()));
        // A null payment type throws NullPointerException here, which loadInitialData catches.
        if (luDanInfo.getPaymentType().equals(payMoneyTypes[1])) { //到付
            // The spinner listener is only installed for action types -1, 1 and 3, so this method
            // sets isToPay and the label color itself.
            id_collection_type.setSelection(1);
            how_money.setTextColor(Color.RED);
            isToPay = true;
            // The single amount field shows the to-pay amount when to-pay and the transport
            // expense otherwise.
            hzpz_ludan_ld_arrival_payment.setText(StrUtil.emptyIfNull(luDanInfo.getTopayment()));
        } else {
            mColorAdapter.setHighlightPosition(0);
            how_money.setTextColor(Color.BLACK);
            isToPay = false;
            hzpz_ludan_ld_arrival_payment.setText(StrUtil.emptyIfNull(luDanInfo.getTransportExpenses()));
        }
        //代收金额
        id_collection_moeny.setText(StrUtil.emptyIfNull(luDanInfo.getGoodsPayment()));
        //保价金额
        hzpz_ludan_ld_escorttheemperor.setText(StrUtil.emptyIfNull(luDanInfo.getInsuredValue()));
        //货物价值
        hzpz_ludan_ld_goodsvalue.setText(StrUtil.emptyIfNull(luDanInfo.getGoodsMoney()));
        //实重
        hzpz_ludan_ld_weight.setText(StrUtil.emptyIfNull(luDanInfo.getWeight())); //实重
        //体积重
        hzpz_ludan_ld_volumeweight.setText(StrUtil.emptyIfNull(luDanInfo.getVolumWeight()));
        //包装类型
        id_wzld_ld_packagetype.setText(StrUtil.emptyIfNull(luDanInfo.getPackType()));
        //物品名称
        id_wzld_ld_articlename.setText(StrUtil.emptyIfNull(luDanInfo.getGoodsName()));

        id_wzld_ld_sender.setText(StrUtil.emptyIfNull(luDanInfo.getSenderName())); //寄件人
        id_wzld_ld_senderphone.setText(StrUtil.emptyIfNull(luDanInfo.getSenderPhone())); //手机号
        id_Jjlr_ld_company_address.setText(StrUtil.emptyIfNull(luDanInfo.getSenderCompany()));
        id_wzld_ld_sender_address.setText(StrUtil.emptyIfNull(luDanInfo.getSenderAddress()));
        // The sender region is filled later from geocoding the saved sender address.
        getAddressEditText(StrUtil.emptyIfNull(luDanInfo.getSenderAddress()), id_wzld_ld_sender_regioncounty);

        id_wzld_ld_receiverphone.setText(StrUtil.emptyIfNull(luDanInfo.getReceiverPhone())); //收件人手机号
        id_wzld_ld_receiver.setText(StrUtil.emptyIfNull(luDanInfo.getReceiverName())); //收件人
        id_Jjlr_ld_receive_company_address.setText(StrUtil.emptyIfNull(luDanInfo.getReceiverCompany()));//收件公司

        // Geocodes the saved receiver address to fill the region and then restores the full
        // address text.
        fillReceiverAddress(StrUtil.emptyIfNull(luDanInfo.getReceiverAddress()));
        id_wzld_ld_mudidi.setText(StrUtil.emptyIfNull(luDanInfo.getDispatchSite()));

        // Display-only lookup: shows the range texts without checking rules or clearing the site.
        if (!StrUtil.isEmpty(luDanInfo.getDispatchSite())) { //网点不为空
            loadSiteMessage(luDanInfo.getDispatchSite(), false, true);
        }
        // Destination and center come from the saved record, so submitting without changes passes
        // the destination checks.
        id_wzld_ld_mdd.setText(StrUtil.emptyIfNull(luDanInfo.getDestination())); //目的地
        hzpz_ld_fenbodi.setText(StrUtil.emptyIfNull(luDanInfo.getDestinationCenter()));

        id_wzld_edt_remark.setText(StrUtil.emptyIfNull(luDanInfo.getBillCodeSub())); //子单号
        message.setText(StrUtil.emptyIfNull(luDanInfo.getRemark()));
    }

    /**
     * 从myOrderItemBean中取值
     */
    private void fillFromOrder() {

        // The order code is stored as the order id, which onSubmitSuccess later reports together
        // with the bill code.
        luDanInfo.setOrderId("" + myOrderItemBean.getOrderCode());
        view_edittext_erweima.setText(StrUtil.emptyIfNull(myOrderItemBean.getBillCode())); //运单号
        hzpz_ludan_ld_amount.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getPieceNumber())); //件数

        view_edittext_huicode.setText(StrUtil.emptyIfNull(myOrderItemBean.getRBillCode()));
        // Selecting a spinner position also fires the item listener installed for action type 1,
        // which updates the payment fields on luDanInfo.
        if (myOrderItemBean.getPanymentType().equals(payMoneyTypes[1])) {
            how_money.setTextColor(Color.RED);
            isToPay = true;
            id_collection_type.setSelection(1);
        } else {
            id_collection_type.setSelection(0);
            how_money.setTextColor(Color.BLACK);
            isToPay = false;
        }
        id_collection_moeny.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getGoodsPayment())); //代收金额
        hzpz_ludan_ld_goodsvalue.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getGoodsCost())); //货物价值
        hzpz_ludan_ld_escorttheemperor.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getInsureCost())); //保价金额
        // Both actual and volume weight start from the order's fee weight.
        hzpz_ludan_ld_weight.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getFeeWeight())); //实重
        hzpz_ludan_ld_volumeweight.setText(StrUtil.emptyIfNull("" + myOrderItemBean.getFeeWeight())); //体积重
        id_wzld_ld_articlename.setText(StrUtil.emptyIfNull(myOrderItemBean.getGoodName())); //物品名称

        //寄件人信息
        id_wzld_ld_sender.setText(StrUtil.emptyIfNull(myOrderItemBean.getSendMan()));
        id_wzld_ld_senderphone.setText(StrUtil.emptyIfNull(myOrderItemBean.getSendManPhone()));
        id_Jjlr_ld_company_address.setText(StrUtil.emptyIfNull(myOrderItemBean.getSendManCompany()));
        id_wzld_ld_sender_address.setText(StrUtil.emptyIfNull(myOrderItemBean.getSendManAddress()));
        getAddressEditText(StrUtil.emptyIfNull(myOrderItemBean.getSendManAddress()), id_wzld_ld_sender_regioncounty);

        //收件人信息
        id_wzld_ld_receiverphone.setText(StrUtil.emptyIfNull(myOrderItemBean.getAcceptManPhone()));
        id_wzld_ld_receiver.setText(StrUtil.emptyIfNull(myOrderItemBean.getAcceptMan()));
        id_Jjlr_ld_receive_company_address.setText(StrUtil.emptyIfNull(myOrderItemBean.getAcceptManCompany()));
        // The address set here is replaced again when fillReceiverAddress returns and sets the
        // region followed by the full address.
        id_wzld_ld_addressee_address.setText(StrUtil.emptyIfNull(myOrderItemBean.getAcceptManAddress()));

        // A prefilled site keeps the destination and center the order supplies until the address
        // is edited.
        id_wzld_ld_mudidi.setText(StrUtil.emptyIfNull(myOrderItemBean.getDispatchSite()));
        id_wzld_ld_mdd.setText(StrUtil.emptyIfNull(myOrderItemBean.getDestination())); //目的地

        message.setText(StrUtil.emptyIfNull(myOrderItemBean.getRemark())); //备注

        fillReceiverAddress(StrUtil.emptyIfNull(myOrderItemBean.getAcceptManAddress()));
    }

    /**
     * 获取运单号
     */
    private void fetchBillCode() {
        // The callback updates both the field and luDanInfo, so the code is kept even if the field
        // is edited afterwards.
        new BillCodeFetcher(this)
                .fetchMainBill(new BillCodeFetcher.BillCodeCallback() {
                    @Override
                    public void onBillCode(String billCode) {
                        view_edittext_erweima.setText(billCode);
                        luDanInfo.setBillCode(billCode);
                    }
                });

    }

    /**
     * 获取回执单号
     */
    private void fetchReceiptCode() {
        // Same for the receipt code, stored with setReceipt.
        new BillCodeFetcher(this)
                .fetchReturnBill(new BillCodeFetcher.BillCodeCallback() {
                    @Override
                    public void onBillCode(String billCode) {
                        view_edittext_huicode.setText(billCode);
                        luDanInfo.setReceipt(billCode);
                    }
                });
    }

    //提交运单
    private void submitData() {
        //从绑定的输入框取值
        try {
            // Copies each bound EditText's text into the LuDanInfo field with the same name; a
            // bound field that is not a String makes set throw IllegalArgumentException, which the
            // caller's catch turns into a toast.
            Field[] m = luDanInfo.getClass().getDeclaredFields();
            for (Field fi : m) {
                if (!(mEditTextMap.get(fi.getName()) == null)) {
                    // Access is opened only for this one set call because the fields are private.
                    fi.setAccessible(true);
                    fi.set(luDanInfo, mEditTextMap.get(fi.getName()).getText().toString());
                    fi.setAccessible(false);
                }
            }
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        //获取运单号
        String billCode = view_edittext_erweima.getText();
        // checkBillCode also copies the receiver address into luDanInfo and refuses an empty one.
        if (!checkBillCode(billCode))//校验运单号
            return;
        luDanInfo.setReceipt(view_edittext_huicode.getText().toString());//回执单号
        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true)) {//判断件数
            showToast("件数不能为空或0");
            return;
        }
        //保价金额判断
        if ((!TextUtils.isEmpty(luDanInfo.getInsuredValue()) && Double.parseDouble(luDanInfo.getInsuredValue()) > 0) && StrUtil.isEmptyOrZero(luDanInfo.getGoodsMoney(), true)) {
            showToast("货物价值不能为空或0");
            return;
        }
        if (StrUtil.isEmptyOrZero(luDanInfo.getWeight(), true)) {//判断实重
            showToast("实重不能为空或0");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getSenderName())) {//寄件人
            showToast("寄件人不能为空");
            return;
        }
        // To-pay waybills need a non-zero amount in the shared amount field.
        if (isToPay) {//运费到付
            if (StrUtil.isEmptyOrZero(hzpz_ludan_ld_arrival_payment.getText().toString(), true)) {
                showToast("付款方式为到付的，金额不能为空");
                return;
            }
        }
        // Receiver name and phone come from custom views, which the binding map does not cover.
        luDanInfo.setReceiverName(EditTextUtils.getTextString(id_wzld_ld_receiver.getEditText())); //收件人
        luDanInfo.setReceiverPhone(EditTextUtils.getTextString(id_wzld_ld_receiverphone.getEditText())); //收件人手机号
        if (StrUtil.isEmpty(luDanInfo.getReceiverName())) {//判断收件人
            showToast("收件人不能为空");
            return;
        }
        String dispatchSiteText = id_wzld_ld_mudidi.getText();
        if (StrUtil.isEmpty(dispatchSiteText)) {//目的网点
            showToast("网点不能为空");
            return;
        }
        // All spaces are removed, so "A B" is stored and compared as "AB".
        final String dispatchSite = dispatchSiteText.replace(" ", ""); //去除所有空格
        // Center and destination come from the lookups or the prefill, and any edit to the address
        // or site clears them, so a changed address has to be resolved again before this passes.
        if (StrUtil.isEmpty(hzpz_ld_fenbodi.getText().toString()) || "".equals(dispatchSite) || StrUtil.isEmpty(id_wzld_ld_mdd.getText().toString())) {//目的地
            showToast("");
            return;
        }
        if (dispatchSite.toUpperCase().indexOf("") == 0) {
            showToast("非龙腾录单，禁用LT开头网点");
            return;
        }
        // The sender detail address must be present before it is prefixed with the region further
        // down.
        if (StrUtil.isEmpty(luDanInfo.getSenderAddress())) {//寄件地址
            showToast("寄件地址不能为空");
            return;
        }
        // Both region fields are required even though the receiver region is also part of the
        // address text.
        if (StrUtil.isEmpty(id_wzld_ld_sender_regioncounty.getText().toString())) {//寄件省市区
            showToast("寄件省市区不能为空");
            return;
        }
        if (StrUtil.isEmpty(id_wzld_ld_addressee_regioncounty.getText().toString())) {//收件省市区
            showToast("收件省市区不能为空");
            return;
        }
        if (StrUtil.isEmptyOrZero(luDanInfo.getVolumWeight(), true)) {//体积重
            showToast("体积重不能为空");
            return;
        }
        //保价金额大于0
        if (!StrUtil.isEmptyOrZero(luDanInfo.getInsuredValue(), true)) {
            // An insured waybill also requires a package type and goods name.
            if (TextUtils.isEmpty(luDanInfo.getPackType()) || TextUtils.isEmpty(luDanInfo.getGoodsName())) {
                showToast("包装类型和物品名称不能为空");
                return;
            }
        }

        if (TextUtils.isEmpty(luDanInfo.getSenderPhone())) {
            showToast("寄件人手机不能为空");

            return;
        }


        if (TextUtils.isEmpty(luDanInfo.getReceiverPhone())) {

            showToast("收件人手机不能为空");
            return;
        }

        if (!StrUtil.isEmpty(luDanInfo.getReceipt())) {
            // A receipt code is optional, but when given it has to match the receipt code rule.
            if (!CodeRuleMatcher.matchesHuiRule(this, luDanInfo.getReceipt())) {
                showToast("");
                return;
            }
        }


        // The waybill type comes from the checked button's label.
        RadioButton radioButton = (RadioButton) findViewById(id_wzld_ld_paperworkclass.getCheckedRadioButtonId());
        String radioButtonText = radioButton.getText().toString();
        // Non-electronic unless the branch below marks it electronic.
        luDanInfo.setBlElectronic("0");

        if ("".equals(radioButtonText)) {
            //生成子单号
            if (Integer.parseInt(luDanInfo.getCount()) > 1) {//大于1件
                String sub = "";
                // Builds count-1 lines, numbers 2 through count, each the bill code plus padZero
                // of the number and a newline; count 3 yields two lines.
                for (int i = 2; i < Integer.parseInt(luDanInfo.getCount()) + 1; i++) {
                    sub += ((billCode) + StrUtil.padZero(i)) + "\n";//补零操作
                }
                id_wzld_edt_remark.setText(sub);
            }
            luDanInfo.setBlElectronic("1");
        }

        String strBillCodeSub = id_wzld_edt_remark.getText().toString();
        // Checks the sub-number text against the piece count before it is stored.
        if (!SubOrderValidator.validateSubOrderNos(this, strBillCodeSub, luDanInfo.getCount()))
            return;

        luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(strBillCodeSub));


        // 货物价值大于等于4000时，保价必填，且保价不能小于货物价值
        if (!AppUtil.isHuisenPackage()) {
            // From a goods value of 4000 insurance is required and may not be lower; goods 5000
            // with insurance 4500 is rejected, while 6000 is accepted and then lowered to 5000.
            if (Double.parseDouble(StrUtil.zeroIfEmpty(luDanInfo.getGoodsMoney())) >= 4000) {
                if (StrUtil.isEmpty(luDanInfo.getInsuredValue())) {
                    showToast("货物价值大于等于4000,保价为必填项！");
                    return;
                }
                if (Double.parseDouble(luDanInfo.getInsuredValue()) < Double.parseDouble(luDanInfo.getGoodsMoney())) {
                    showToast("保价不能小于货物价值！");
                    return;
                }
                //保价金额=货物价值
                luDanInfo.setInsuredValue(luDanInfo.getGoodsMoney());
            }
        }
        // Actual weight is read again from its field in case it is not in the binding map.
        luDanInfo.setWeight(hzpz_ludan_ld_weight.getText().toString());//实重
        // Each submission gets a new id, so a retried submission gets another one.
        luDanInfo.setId(DbRecordUtils.generateUuid()); // 产生id号
        luDanInfo.setBillCode(billCode); //运单号
        // Sending site, scan site and operator come from the stored login preferences.
        luDanInfo.setSendSiteCode(PrefsHelper.getString(this, "sitecode")); //寄网点
        luDanInfo.setScanSite(PrefsHelper.getString(this, "sitename")); //扫描网点
        luDanInfo.setScanMan(PrefsHelper.getString(this, "empname")); //扫描人
        luDanInfo.setScanManCode(PrefsHelper.getString(this, "empcode")); //扫描人 code

        // Marked not uploaded with an empty upload time until the upload runs.
        luDanInfo.setIsupload("0"); //默认未上传
        luDanInfo.setUploadtime("");

        luDanInfo.setOptDate(DateUtils.getCurrentDate());
        luDanInfo.setOptTime(DateUtils.getCurrentDateTime());
        luDanInfo.setSendSite(PrefsHelper.getString(this, "sitename")); //寄件网点
        luDanInfo.setSendDate(DateUtils.getCurrentDateTime()); //寄件日期
        luDanInfo.setDestination(id_wzld_ld_mdd.getText().toString()); //目的地

        luDanInfo.setDispatchSite(dispatchSite); //目的网点

        //目的网点代码
        String dispatchSiteCode = (String) id_wzld_ld_mudidi.getTag();
        // The code comes from the site field's tag first and otherwise from the watcher's
        // selection; when neither exists the record keeps its current code.
        if (TextUtils.isEmpty(dispatchSiteCode)) {
            CustomFilterBean selectedBean = watcher.getSelected();
            if (selectedBean != null) {
                dispatchSiteCode = selectedBean.getCode();
                luDanInfo.setDispatchSiteCode(dispatchSiteCode);
            }

        } else {
            if (!TextUtils.isEmpty(dispatchSiteCode))
                luDanInfo.setDispatchSiteCode(dispatchSiteCode);
        }

        // Center name is trimmed before it is stored.
        luDanInfo.setDestinationCenter(hzpz_ld_fenbodi.getText().toString().trim());
        luDanInfo.setRegisterSite(PrefsHelper.getString(this, "sitename")); //录单登记网点

        if (TextUtils.isEmpty(luDanInfo.getVolumWeight())) { //体积重为空
            luDanInfo.setVolumWeight("0");

        }

        // Settlement weight is the larger weight, e.g. actual 2 and volume 3.5 store "3.5".
        double settementWeight = Double.parseDouble(Double.parseDouble(luDanInfo.getWeight()) < Double.parseDouble(luDanInfo.getVolumWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight());
        luDanInfo.setSettlementWeight("" + settementWeight);

        luDanInfo.setEmpName(PrefsHelper.getString(this, "empname"));

        // The shared amount field becomes the to-pay amount or the transport expense, and the
        // other one is blanked.
        if (isToPay) { //到付
            luDanInfo.setPaymentType("");
            luDanInfo.setTransportExpenses("");
            luDanInfo.setTopayment(hzpz_ludan_ld_arrival_payment.getText().toString());
        } else {
            luDanInfo.setPaymentType("");
            luDanInfo.setTransportExpenses(hzpz_ludan_ld_arrival_payment.getText().toString());
            luDanInfo.setTopayment("");
        }

        // The sender address is stored as region without separators plus detail, e.g. "A/B/C" and
        // "D" give "ABCD".
        String senderAddress = id_wzld_ld_sender_regioncounty.getText().toString().replaceAll("/", ""); //寄件人省市区
        luDanInfo.setSenderAddress(senderAddress + luDanInfo.getSenderAddress());
        luDanInfo.setReceiverAddress(luDanInfo.getReceiverAddress());

        // Looked up from selectedProductId, so it returns one of the two product buttons.
        RadioButton radioClsss = (RadioButton) findViewById(selectedProductId);

        luDanInfo.setProductType(radioClsss.getText().toString().replace(" ", "")); //去除所有空格

        if (billCode.substring(0, 3).equals("666") && !luDanInfo.getProductType().equals("")) { //产品类型
            showToast("请将产品类型修改为经济普货");
            return;
        }
        if (!billCode.substring(0, 3).equals("666") && luDanInfo.getProductType().equals("")) {
            showToast("该单号产品类型不能是经济普货");
            return;
        }

        // Company names are trimmed before they are stored.
        String senderCompany = TextUtils.isEmpty(id_Jjlr_ld_company_address.getText().toString().trim()) ? "" : id_Jjlr_ld_company_address.getText().toString().trim();
        luDanInfo.setSenderCompany(senderCompany);

        String receiverCompany = TextUtils.isEmpty(id_Jjlr_ld_receive_company_address.getText().toString().trim()) ? "" : id_Jjlr_ld_receive_company_address.getText().toString().trim();
        luDanInfo.setReceiverCompany(receiverCompany); //收件公司.

        // Delivery mode is stored as the checked button's label.
        RadioButton radioDispatchMode = (RadioButton) findViewById(id_wzld_ld_delivermethod.getCheckedRadioButtonId());
        String radioDispatchModeText = radioDispatchMode.getText().toString();

        luDanInfo.setDispatchMode(radioDispatchModeText); //派送方式
        luDanInfo.setScanType("");

        //目的网点与地址解析结果不一致
        if (addressResolved && (!dispatchSite.equals(lastDispatchSite) || !hzpz_ld_fenbodi.getText().equals(lastDispatchSiteName))) {
            // A resolved address whose site or center was changed by hand is marked "9", e.g.
            // resolved "S1" but submitted "S2".
            resultType = "9";
        }
        luDanInfo.setJsonStatus(resultType);

        // Refuses bill, receipt or sub numbers that are already in use.
        LuDanValidator dataValidator = new LuDanValidator(this);
        //校验 数据唯一性;
        if (!dataValidator.isAllUnique(luDanInfo.getBillCode(), luDanInfo.getReceipt(), luDanInfo.getBillCodeSub()))
            return;

        // The dialog covers the bill check and is dismissed when its result arrives.
        showProgressDialog(false);
        checkBillTask.checkBillStatus("", luDanInfo.getBillCode(), new CheckBillTask.BillStatusCallback() {
            @Override
            public void onResult(boolean result) {
                dismissProgressDialog();
                // A failed check ends the flow here without a further message.
                if (result) {
                    String id_collection_moeny_str = id_collection_moeny.getText().toString();

                    // A positive collection amount runs the site rules first, which continue with
                    // message 4; otherwise the price or quota step runs directly.
                    if (!StrUtil.isEmpty(id_collection_moeny_str) && Double.valueOf(id_collection_moeny_str) > 0) {
                        loadSiteMessage(dispatchSite, true, false);
                        return;
                    }
                    checkPriceOrQuota();
                }

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wzld;
    }

    @Override
    public void initData() {

        // A missing extras bundle throws here and is caught, which falls back to new-entry mode
        // -1.
        try {
            Bundle from = getIntent().getExtras();
            actionType = from.getInt(CommonConstant.orderTypeKey); //得到信息
            // Orders arrive as MyOrderItemBean and edited waybills as LuDanInfo under the same
            // extra key.
            if (actionType == 1) {
                myOrderItemBean = (MyOrderItemBean) from.getSerializable(CommonConstant.orderMessageKey);
            } else if (actionType == 4) {
                luDanInfo = (LuDanInfo) from.getSerializable(CommonConstant.orderMessageKey);
            }
        } catch (Exception e) {
            actionType = -1;
        }

        // New entry and order modes start a fresh record; edit mode keeps the deserialized one.
        if (actionType == -1) {
            id_actionbar_theme1_title.setText("");
            wzld_ludan_ld_complete.setText("");
            luDanInfo = new LuDanInfo();
        } else if (actionType == 1) {
            // The order code goes on the record now; fillFromOrder later adds the order id.
            luDanInfo = new LuDanInfo();
            id_actionbar_theme1_title.setText(AppUtil.isEmptyObject(myOrderItemBean.getOrderCode()) ? "" : myOrderItemBean.getOrderCode());
            luDanInfo.setOrderCode(myOrderItemBean.getOrderCode()); //订单号
            wzld_ludan_ld_complete.setText("");
        } else if (actionType == 4) { //运单编辑,此时为修改
            id_actionbar_theme1_title.setText(luDanInfo.getBillCode());
            wzld_ludan_ld_complete.setText("");
        }
        // Created before any site lookup can need it for the collection-limit toast.
        decimalFormat = new DecimalFormat("0.00");
        // Inner edit texts of the custom fields are set to 12sp.
        id_wzld_ld_sender_regioncounty.getEditText().setTextSize(12f);
        id_wzld_ld_addressee_regioncounty.getEditText().setTextSize(12f);
        id_wzld_ld_addressee_address.getEditText().setTextSize(12f);
        id_wzld_ld_mudidi.getEditText().setTextSize(12f);
        id_wzld_ld_receiver.getEditText().setTextSize(12f);
        id_wzld_ld_receiverphone.getEditText().setTextSize(12f);
        view_edittext_erweima.getEditText().setTextSize(12f);
        view_edittext_huicode.getEditText().setTextSize(12f);
        id_Jjlr_ld_company_address.getEditText().setTextSize(12f); //寄件公司
        id_Jjlr_ld_receive_company_address.getEditText().setTextSize(12f);//收件公司

        // C is the starting product until a bill code chooses otherwise.
        selectedProductId = R.id.id_wzld_ld_productclassC; //默认选中
        // Watchers are created for every mode, but their callbacks are only connected below for
        // action types -1, 1 and 3.
        watcher = new SuggestWatcher(this, id_wzld_ld_mudidi, 1);
        watcher.setFilterType("");

        cusNameWatcher = new SuggestWatcher(this, id_wzld_ld_receiver, 7, "");
        cusPhoneWatcher = new SuggestWatcher(this, id_wzld_ld_receiverphone, 7, "");
        sendCityCounty = new SuggestWatcher(this, id_wzld_ld_sender_regioncounty, 8); //寄件人
        receiptCityCounty = new SuggestWatcher(this, id_wzld_ld_addressee_regioncounty, 8); //收件人,省市区

        //注册eventbus ,接收扫码枪事件
        EventBus.getDefault().register(this);

        // The address and site tasks are created here, before loadInitialData needs them a second
        // later.
        siteTask = new DestinationQuery(this);
        saddressTask = new AddressLookupTask();
        addressTask = new GeocodeTask(this);

        //查询运单状态
        checkBillTask = new CheckBillTask(this);
        // The first quota query starts now, so a quota is usually present before the user chooses
        // type B.
        waybillUploader = new WaybillUploader(this);

        //查询电子子单额度
        waybillUploader.queryElectronQuota(this);

        //支付方式初始化
        payMoneyTypes = getResources().getStringArray(R.array.pay_money_type);
        // Spinner entries come from the same array that prefill compares against.
        mColorAdapter = new ColorSpinnerAdapter(this, payMoneyTypes);
        id_collection_type.setAdapter(mColorAdapter);
        photoPopWindow = new PhotoPopWindow(this, ocr_address);
        photoPopWindowReceive = new PhotoPopWindow(this, ocr_address_receive);

        // Range texts can scroll inside the page.
        send.setMovementMethod(ScrollingMovementMethod.getInstance());
        on_send.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On down and move the parent is asked not to intercept touches so the text scrolls
        // instead of the page; up releases it, and returning false leaves the scrolling to the
        // TextView.
        send.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //内容可滚动时,由子View处理Touch事件
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Same touch handling for the not-dispatched range text.
        on_send.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //内容可滚动时,由子View处理Touch事件
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Lookups, watchers and the payment listener are only installed for these modes, so an
        // edited waybill (type 4) can be viewed and printed without triggering them.
        if (actionType == -1 || actionType == 1 || actionType == 3) {
            //设置手机号码数据类型
            EditTextUtils.setNumericInputType(id_wzld_ld_receiverphone.getEditText());
            // Bill codes and receiver phones use numeric input.
            EditTextUtils.setNumericInputType(view_edittext_erweima.getEditText());

            view_edittext_erweima.getEditText().addTextChangedListener(productTypeWatcher);
            id_wzld_ld_addressee_regioncounty.getEditText().addTextChangedListener(addresseeCityCountyTextWatcher);
            id_wzld_ld_addressee_address.getEditText().addTextChangedListener(addresseeAddressTextWatcher);

            id_wzld_ld_mudidi.getEditText().addTextChangedListener(dispatchSiteWatcher); //目的网点
            // Dispatch site selections come back with select code 1 and callbackHandler; the other
            // watchers use codes 2 to 5 as handled in onFilter.
            watcher.setCallbackWithHandler(1, WzldActivity.this, callbackHandler);
            cusNameWatcher.setCallback(2, this);
            cusPhoneWatcher.setCallback(3, this);
            sendCityCounty.setCallback(4, this);
            receiptCityCounty.setCallback(5, this);
            // Icon request codes are routed by ImageClickListener.
            view_edittext_erweima.setOnClickImageView(new ImageClickListener(1001));
            view_edittext_huicode.setOnClickImageView(new ImageClickListener(1002));
            id_wzld_ld_sender_regioncounty.setOnClickImageView(new ImageClickListener(1003));
            //收件人省市区,可编辑操作
            id_wzld_ld_addressee_regioncounty.setOnClickImageView(new ImageClickListener(1005));
            id_wzld_ld_addressee_address.setOnClickImageView(new ImageClickListener(1006));

            // Leaving the receiver address field resolves the dispatch site, after the bill code
            // and address checks pass.
            id_wzld_ld_addressee_address.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        LogUtils.i("");
                        hasCheck = true;
                        queryDestination(false);
                    }
                }
            });

            hzpz_ludan_ld_goodsvalue.setAddTextWatcher(this); //货物价值
            // Every change of waybill type is routed through onPaymentRadioChecked.
            id_wzld_ld_paperworkclass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onPaymentRadioChecked(checkedId);
                }
            });

            // A direct click on B cancels any pending continuation and only refreshes the quota.
            id_wzld_ld_paperworkclassB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查询电子子单额度
                    needPriceCheck = false;
                    waybillUploader.queryElectronQuota(WzldActivity.this);
                }
            });

            //付款方式
            id_collection_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Position 1 means to-pay; the payment fields on luDanInfo are mirrored
                // immediately, and submitData sets them again from the same field.
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    mColorAdapter.setHighlightPosition(arg2);
                    if (arg2 == 1) {
                        how_money.setTextColor(Color.RED);
                        isToPay = true;
                        luDanInfo.setPaymentType("");
                        luDanInfo.setTopayment(hzpz_ludan_ld_arrival_payment.getText().toString());
                        luDanInfo.setTransportExpenses("");
                    } else {
                        how_money.setTextColor(Color.BLACK);
                        isToPay = false;
                        luDanInfo.setPaymentType("");
                        luDanInfo.setTransportExpenses(hzpz_ludan_ld_arrival_payment.getText().toString());
                        luDanInfo.setTopayment("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


        }

        // The receiver address can span several lines.
        id_wzld_ld_addressee_address.getEditText().setSingleLine(false); //多行文本
        cusNameWatcher.setExtraParam("qryCustomerDisp");
        cusPhoneWatcher.setExtraParam("qryCustomerDisp");
        // Phone suggestions start after one character.
        cusPhoneWatcher.setMinLength(1);

        cusNameWatcher.setPopupWidth(290);
        cusPhoneWatcher.setPopupWidth(290);

        cusNameWatcher.setSearchMode(2);
        cusPhoneWatcher.setSearchMode(1);

        int type = NetworkUtils.getNetworkType(this);
        // Without network a dialog that cannot be cancelled is shown and its button closes the
        // screen.
        if (type == 0) {//无网络连接
            new AlertDialog.Builder(this).setTitle("")
                    .setMessage(R.string.show_network_conn_not).setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        } else {
            //检查余额 提示信息
            String siteCode = PrefsHelper.getString(this, "sitecode");
            String username = PrefsHelper.getString(this, "username");
            // Startup balance tip only; with no callback it cannot block anything.
            if (!"".equals(PrefsHelper.getString(this, "employeeType")))
                checkBalanceService(siteCode, "", ""); //自己所属的网点
            else
                checkBalanceService("", username, siteCode);
        }


        // Prefill is delayed about one second after initData; the Handler is created on the main
        // thread and the runnable is also posted to the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadInitialData();
                    }
                });

            }
        }, 1000);

    }


    /**
     * 根据收件地址查询目的网点
     *
     * @param fromOrder 手动录入时为false,来自订单时为true
     */
    public void queryDestination(boolean fromOrder) {

        //1.得到所有输入的地址信息
        String acceptManAddress;
        // Manual mode validates the bill code and the typed address first, while order mode uses
        // the order's address as it is.
        if (!fromOrder) {
            String billCode = view_edittext_erweima.getText().toString();

            if (!checkBillCode(billCode))//校验运单号
                return;
            acceptManAddress = id_wzld_ld_addressee_address.getText().toString();
        } else {
            acceptManAddress = myOrderItemBean.getAcceptManAddress();
        }

        // Separators are removed before the lookup, so "A/B/C street" is sent as "ABC street".
        acceptManAddress = acceptManAddress.replace("/", "");

        saddressTask.queryAddress(acceptManAddress, new AddressLookupTask.AddressCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject resultBean = JSONObject.parseObject(responseInfo);

                    // Counted as resolved only when the result type is "1"; having site, site name
                    // and remark all present forces "1" whatever type the server reported.
                    addressResolved = true;
                    resultType = resultBean.getString("resultType");

                    String des = resultBean.getString("desSite");
                    String desSiteName = resultBean.getString("desSiteName");
                    String desRemark = resultBean.getString("desSiteDes");

                    if (!StrUtil.isEmpty(des) && !StrUtil.isEmpty(desSiteName) && !StrUtil.isEmpty(desRemark)) {
                        resultType = "1";
                    }

                    if (StrUtil.isEmpty(resultType) || !"1".equals(resultType)) { //地址分析失败
                        addressResolved = false;
                    }

                    // The watcher selection is cleared and the site text is registered for
                    // auto-selection before it is written, then auto-selection is switched off
                    // again.
                    watcher.setSelectedBean(null); //清空选中
                    watcher.setAutoSelectText(true, StrUtil.emptyIfNull(des));

                    id_wzld_ld_mudidi.setEditText(StrUtil.emptyIfNull(des)); //设置目的网点
                    // A found site loads its range texts in display mode; no site hides and
                    // empties both range texts.
                    if (!StrUtil.isEmpty(des))
                        loadSiteMessage(des, false, true);
                    else {
                        send.setVisibility(View.GONE);
                        on_send.setVisibility(View.GONE);
                        send.setText("");
                        on_send.setText("");

                    }
                    id_wzld_ld_mdd.setText(StrUtil.emptyIfNull(desRemark)); //目的地
                    hzpz_ld_fenbodi.setText(StrUtil.emptyIfNull(desSiteName));

                    watcher.setAutoSelect(false);

                    // Saved so submitData can tell whether the user changed the resolved site.
                    lastDispatchSite = des;
                    lastDispatchSiteName = desSiteName;

                } catch (Exception e) {
                    // Unparsable responses clear the site and center and the remembered values.
                    ThrowableExtension.printStackTrace(e);
                    addressResolved = false;
                    id_wzld_ld_mudidi.setEditText("");
                    hzpz_ld_fenbodi.setText("");
                    LogUtils.i("");
                    watcher.setAutoSelect(false);
                    lastDispatchSite = "";
                    lastDispatchSiteName = "";
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.e("DownloadManagers.onFailure 异常" + msg);
                // Lookup failure clears the site and center fields and marks the address as
                // unresolved.
                addressResolved = false;
                id_wzld_ld_mudidi.setEditText("");
                hzpz_ld_fenbodi.setText("");
                LogUtils.i("");
            }
        });
    }

    //检查单号是否有效
    public boolean checkBillCode(String code) {
        // Stores the current receiver address on luDanInfo before checking, so both callers see
        // it.
        luDanInfo.setReceiverAddress(id_wzld_ld_addressee_address.getText().toString()); //收件地址
        String message = "";
        // Checked in order: empty code, main-code rule, then receiver address; the first failure
        // is shown as a toast.
        if (StrUtil.isEmpty(code)) {//判断是否为空
            message = "单号不能为空";
        } else if (!CodeRuleMatcher.matchesZhuRule(this, code)) {//规则判断
            message = "请输入正确的单号";
        } else {
            if (!TextUtils.isEmpty(luDanInfo.getReceiverAddress()))
                return true;
            else
                message = "收件地址不能为空";
        }
        showToast(message);
        return false;
    }

    /**
     * 根据目的网点查询目的地与分拨中心
     */
    public void querySiteDestination() {
        // Uses the site as typed; the callback writes the same text back as the watcher's
        // auto-selected value.
        final String dispatchSite = id_wzld_ld_mudidi.getText().toString();
        // Destination and center are set from the reply, and null values are shown as empty.
        siteTask.query(dispatchSite, new DestinationQuery.DestinationCallback() {
            @Override
            public void onDestination(String destination, String destinationCenter) {
                watcher.setSelectedBean(null);
                watcher.setAutoSelectText(true, dispatchSite);
                id_wzld_ld_mudidi.setEditText(dispatchSite);
                id_wzld_ld_mdd.setText(StrUtil.emptyIfNull(destination));
                hzpz_ld_fenbodi.setText(StrUtil.emptyIfNull(destinationCenter));
                watcher.setAutoSelect(false);
            }
        });
    }

    @Override
    public void onFilter(int requestCode, int select, CustomFilterBean bean) {

        // Cases match the numbers given to the watchers' setCallback calls in initData.
        switch (select) {
            case 1: //目的网点查询
                // A chosen site is checked against its collection and to-pay rules and then fills
                // destination and center through message 0.
                if (bean != null) {
                    loadSiteMessage(bean.getName(), false, false); //加载站点信息
                }

                break;
            case 2:  //收件名称查询
            case 3: // 收件电话查询

                // Receiver region, address, phone and name are cleared even when no bean was
                // chosen.
                id_wzld_ld_addressee_regioncounty.setEditText(""); //收件人省市
                id_wzld_ld_addressee_address.setEditText(""); //收件人地址
                id_wzld_ld_receiverphone.setText("");
                id_wzld_ld_receiver.setText("");// 收件人

                if (bean != null) {
                    cusNameWatcher.setSelectedBean(null);
                    cusPhoneWatcher.setSelectedBean(null);
                    // Auto-selection and selecting are switched on only while the chosen values
                    // are written, then auto-selection is switched off.
                    cusNameWatcher.setAutoSelect(true);
                    cusPhoneWatcher.setAutoSelect(true);
                    cusNameWatcher.setSelecting(true);
                    cusPhoneWatcher.setSelecting(true);
                    // The bean's name fills the phone field and its code the receiver name.
                    id_wzld_ld_receiverphone.setText(bean.getName()); //收件人手机号
                    id_wzld_ld_receiver.setText(bean.getCode()); //收件人


                    cusNameWatcher.setAutoSelect(false);
                    cusPhoneWatcher.setAutoSelect(false);

                    // For these suggestions the address is carried in the bean's
                    // getBlAllowAgentMoney value.
                    String id_wzld_ld_addressee_address_text = bean.getBlAllowAgentMoney();

                    //查询省市区网点信息

                    if (!StrUtil.isEmpty(id_wzld_ld_addressee_address_text)) {

                        // The saved address is written, then used to resolve the site and to fill
                        // the region by geocoding.
                        EditTextUtils.setTextIfNotEmpty(id_wzld_ld_addressee_address.getEditText(), id_wzld_ld_addressee_address_text);
                        queryDestination(false);
                        fillReceiverAddress(id_wzld_ld_addressee_address_text);
                    }
                }

                break;
            case 4: //寄件人 省市区
                if (bean != null) {
                    // The region is cleared and the picker opens at the suggested province; a code
                    // that is not numeric makes parseInt throw NumberFormatException.
                    id_wzld_ld_sender_regioncounty.setText("");
                    if (locationPickerDialog == null) {
                        locationPickerDialog = new LocationPickerDialog(this, 2001);
                        locationPickerDialog.setOnLocationSelectedListener(this);
                    }
                    locationPickerDialog.show();
                    dialogParams[0] = Integer.parseInt(bean.getCode());
                    locationPickerDialog.setSelection(dialogParams);
                }
                break;
            case 5: //收件人省市
                if (bean != null) {
                    // Same for the receiver region, using the receiver picker.
                    id_wzld_ld_addressee_regioncounty.setText("");

                    if (receiptLocationPickerDialog == null) {
                        receiptLocationPickerDialog = new LocationPickerDialog(this, 2002);
                        receiptLocationPickerDialog.setOnLocationSelectedListener(this);
                    }

                    receiptLocationPickerDialog.show();
                    dialogParams[0] = Integer.parseInt(bean.getCode());
                    receiptLocationPickerDialog.setSelection(dialogParams);
                }

                break;

        }
    }

    @Override
    public void onQuotaLoaded(ElectronQuotaBean bean) {

        // Storing the quota and then re-running the type logic is how a submission waiting on
        // needPriceCheck continues.
        this.electronQuotaBean = bean; //电子子单额度
        onPaymentRadioChecked(id_wzld_ld_paperworkclass.getCheckedRadioButtonId());

    }

    @Override
    public void onValueChanged(String text, String value) {
    }


    /**
     * 根据收件人地址反查省市区
     *
     * @param receiptAddress
     */
    private void fillReceiverAddress(final String receiptAddress) {

        // Nothing happens before initData has created addressTask.
        if (addressTask == null) {
            return;
        }

        addressTask.geocode(receiptAddress, new GeocodeTask.GeocodeCallback() {

            @Override
            public void onResult(final String addressInfo) {

                if (StrUtil.isEmpty(addressInfo)) { //地点反查不出来
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the region fires the region watcher, which replaces the address
                        // with the region; ignorTextChange is then set and the full address is
                        // written back, so the prefix guard stays off afterwards.
                        receiptCityCounty.setAutoSelect(true);
                        EditTextUtils.setTextIfNotEmpty(id_wzld_ld_addressee_regioncounty.getEditText(), addressInfo);
                        receiptCityCounty.setAutoSelect(false);
                        ignorTextChange = true;
                        EditTextUtils.setTextIfNotEmpty(id_wzld_ld_addressee_address.getEditText(), receiptAddress);
                    }
                });
            }
        });
    }


    //提交成功后处理
    public void onSubmitSuccess() {

        // Upload runs first; an order additionally gets its status updated and result code 152
        // set.
        waybillUploader.uploadWaybill(luDanInfo);
        if (actionType == 1) { //更新订单状态
            HttpHelper.getInstance().queryByBillCode(luDanInfo.getOrderId(), luDanInfo.getBillCode());
            Intent intent = new Intent();
            intent.putExtra("result", "");
            setResult(152, intent);
        }

    }

    /**
     * Receives the final balance check; only a pass leads to upload.
     */
    @Override
    public void onResult(boolean state, String msg) {
        if (state) {
            onSubmitSuccess();
        } else {
            DialogUtils.showMessageDialog(this, msg);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled pickers or scans change nothing.
        if (resultCode == RESULT_OK) {

            String result;
            CustomEditText editText = null;

            switch (requestCode) {
                // Image picker results go to the picker window chosen by the last OCR icon tap.
                case 400:
                case 401:
                case 403:

                    if (isSenderOcr) {
                        photoPopWindow.onActivityResult(requestCode, resultCode, data);
                    } else {
                        photoPopWindowReceive.onActivityResult(requestCode, resultCode, data);
                    }

                    return;
                case 1001://运单
                    result = data.getStringExtra("result");
                    // A scanned code containing "-" is rejected for the main bill field.
                    if (result.contains("-")) { //已经是子单号了
                        showToast("当前是子单号,不能作为录入单号!");
                        return;
                    }
                    editText = view_edittext_erweima;
                    break;
                case 1002://回执单
                    result = data.getStringExtra("result");
                    editText = view_edittext_huicode;
                    break;
                // Other codes, including the sub-number scan code 200, are not handled here.
                default:
                    return;
            }
            editText.setText(result);
        }
    }

    /**
     * Results from the two region pickers: the sender region keeps "/" separators, while the
     * receiver region is joined, e.g. "P", "C", "A" become "P/C/A" and "PCA".
     */
    @Override
    public void onClick(int requestCode, String provinceText, String cityText, String areaText) {
        switch (requestCode) {
            case 2001: // 寄件人区域
                id_wzld_ld_sender_regioncounty.setEditText(provinceText + "/" + cityText + "/" + areaText);
                break;
            case 2002:
                String addresseeText = provinceText + cityText + areaText; //地址

                // Writing the receiver region also fires its watcher, which does the same address
                // rewrite as the lines below.
                id_wzld_ld_addressee_regioncounty.setEditText(addresseeText);
                id_wzld_ld_addressee_regioncounty.getEditText().setSelection(addresseeText.length());
                id_wzld_ld_addressee_address.getText().replace("/", "");

                // The address is reset to the region with the cursor at its end, and the region
                // becomes the enforced prefix.
                id_wzld_ld_addressee_address.setEditText(addresseeText);
                id_wzld_ld_addressee_address.getEditText().setSelection(addresseeText.length());

                lastStr = addresseeText;
                ignorTextChange = false;//取消忽略事件

                break;
        }

    }


    @Override
    protected void onDestroy() {
        // Unregisters the scanner event subscription made in initData.
        super.onDestroy();
        //回收eventbus 事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 扫码枪扫描子单号
     *
     * @param barCode
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(final String barCode) {
        // Codes that fail the rules are answered with status 500 on the bus so the scanning side
        // learns of the rejection.
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, barCode)) { //子单号扫描规则判断
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, barCode));
            return;
        }

        String message = id_wzld_edt_remark.getText().toString();
        // Blank lines are dropped, so "A\n\nB" gives the list A, B.
        String[] array = message.split("\n");
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && !"".equals(array[i].trim())) list.add(array[i]);
        }
        // A code already in the list is answered with 500 and not added again.
        if (list.contains(barCode)) {
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, barCode));
            return; //重复扫描
        }
        list.add(barCode);

        // The list is rebuilt with one code per line and a trailing newline, so adding "C" to
        // "A\n\nB" gives "A\nB\nC\n".
        StringBuffer newStr = new StringBuffer();
        for (String msg : list) {
            newStr.append(msg + "\n"); //换行
        }

        id_wzld_edt_remark.setText(newStr);

        // Status 200 reports a successful scan back to the sender.
        EventBus.getDefault().post(new SeriesScanBean(200, barCode));

    }


    @OnClick(value = {R.id.id_actionbar_theme1_break, //返回
            R.id.wzld_ludan_ld_complete,
            R.id.id_sub_number_continuity_scan,
            R.id.id_wzld_ld_productclassC,
            R.id.id_wzld_ld_productclassD,
            R.id.gain_code,
            R.id.gain_code_hui,
            R.id.ocr_address,
            R.id.ocr_address_receive,
            R.id.no_send_title,
            R.id.send_title

    })
    @Override
    public void setViewOnClickListen(View v) {
        Intent intent = null;

        // Buttons that must not change an edited waybill (type 4) return early.
        switch (v.getId()) {
            case R.id.gain_code_hui: //获取回执单号
                if (actionType == 4) { //如果是运单,则不允许填写
                    showToast("已打印订单，不可修改！");
                    return;
                }
                fetchReceiptCode();
                return;
            case R.id.gain_code: //获取运单号
                if (actionType == 4) { //如果是运单,则不允许填写
                    showToast("已打印订单，不可修改！");
                } else {
                    fetchBillCode();
                }

                return;
            // These two taps switch the highlighted title and which range text is visible.
            case R.id.no_send_title:
                no_send_title.setTextColor(getResources().getColor(R.color.dodgerblue));
                send_title.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                on_send.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);

                break;
            case R.id.send_title:
                no_send_title.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                send_title.setTextColor(getResources().getColor(R.color.dodgerblue));
                on_send.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                break;
            // Product taps go through productChecked to keep C and D exclusive.
            case R.id.id_wzld_ld_productclassC:
                productChecked(id_wzld_ld_productclassC, R.id.id_wzld_ld_productclassC);
                break;
            case R.id.id_wzld_ld_productclassD:
                productChecked(id_wzld_ld_productclassD, R.id.id_wzld_ld_productclassD);
                break;
            case R.id.id_actionbar_theme1_break: //返回
                finish();
                break;
            case R.id.id_sub_number_continuity_scan: //子单号扫描
                //进入扫码页面
                intent = new Intent(this, MipcaCaptureActivity.class);
                // Opens the scanner with code 200.
                startActivityForResult(intent, 200);
                break;
            case R.id.wzld_ludan_ld_complete: //完成运单提交
                // An edited waybill is printed after its car code is fetched; the returned code
                // itself is not used here.
                if (actionType == 4) { //已录入的运单,直接打印

                    CarCodeTask carCodeTask = new CarCodeTask(this);

                    carCodeTask.fetchCarCode(luDanInfo, new CarCodeTask.CarCodeCallback() {
                        @Override
                        public void onResult(String carcode) {
                            new PrintDialogHelper().print(WzldActivity.this, luDanInfo, true);
                        }
                    });

                } else {
                    // Exceptions thrown anywhere in submitData, such as parse errors, are shown as
                    // a toast.
                    try {
                        submitData();
                    } catch (Exception e) {
                        showToast(e + "");
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                break;
            // The flag set here tells onActivityResult which picker gets the image result.
            case R.id.ocr_address:
                isSenderOcr = true;
                photoPopWindow.showImagePicker("", imageCallback);
                return;
            case R.id.ocr_address_receive:
                isSenderOcr = false;
                photoPopWindowReceive.showImagePicker("", imageCallback);
                return;

        }
    }

    private void sendOcrRequest(String path) {
        // The progress dialog is dismissed on both success and error.
        showProgressDialog();

        HttpHelper.getInstance().uploadFile(path, HttpRequest.HttpMethod.POST,
                ApiUrls.ocrUrl, new HttpHelper.HttpCallback() {
                    @Override
                    public void onError(Exception error, String message) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(String message) {
                        dismissProgressDialog();
                    }
                });
    }


}
