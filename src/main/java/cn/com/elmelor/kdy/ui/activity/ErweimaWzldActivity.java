/*
 * Shows a waybill entry form filled in from the pending order held in WorkFragment.erweimaInfo,
 * lets the user correct it, checks it and uploads it as a LuDanInfo record. initData builds the
 * helper tasks, copies the order into the views and luDanInfo, checks the account balance and
 * loads the electronic sub-number quota. Saving runs as a chain of asynchronous steps: saveRecord
 * validates and fills luDanInfo, CheckBillTask checks the bill, querySiteInfo checks the
 * collection limits when needed, and requestQuota runs the over-weight fee check when needed. The
 * quota then reaches onQuotaLoaded and onPaperTypeChecked, handler message 3 starts the balance
 * check, and onResult calls submitToServer. The steps share luDanInfo, electronQuota and the flags
 * needQuotaRefresh, isToPay, dispatchResolved and jsonStatus, and pass control through the
 * numbered messages of handler.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import cn.com.elmelor.kdy.bean.ErweimaBean;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.AddressLookupTask;
import cn.com.elmelor.kdy.task.BillCodeFetcher;
import cn.com.elmelor.kdy.task.CheckBillTask;
import cn.com.elmelor.kdy.task.DestinationQuery;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.GeocodeTask;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.ResultListener;
import cn.com.elmelor.kdy.task.WaybillUploader;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.ui.fragment.WorkFragment;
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
 * Each interface is one callback entry point: ResultListener receives the balance check outcome,
 * FilterCallback receives suggestion picks, QuotaCallback receives the electronic quota,
 * TextChangeListener is registered on the goods value input, and OnLocationSelectedListener
 * receives region picker choices.
 */
public class ErweimaWzldActivity extends BaseActivity implements ResultListener,FilterCallback,WaybillUploader.QuotaCallback, NumberDecimalEditText.TextChangeListener, LocationPickerDialog.OnLocationSelectedListener {
    /**
     * Destination description; queryDestination and queryDispatchSite fill it, any edit to the
     * receiver address or the destination site blanks it, and saveRecord copies it into luDanInfo
     * as the destination.
     */
    @ViewInject(R.id.id_wzld_ld_mdd)  private TextView          destinationView;
    @ViewInject(R.id.id_wzld_ld_sender_regioncounty)              private CustomEditText senderRegionEdit;
    @ViewInject(R.id.id_wzld_ld_addressee_regioncounty)              private CustomEditText receiverRegionEdit;
    @ViewInject(R.id.id_wzld_ld_addressee_address)              private CustomEditText       receiverAddressEdit;
    /**
     * Destination site input; saveRecord refuses to continue unless siteWatcher also holds a
     * selected suggestion for it, and querySiteInfo empties it when the site refuses collection or
     * to-pay amounts.
     */
    @ViewInject(R.id.id_wzld_ld_mudidi)              private CustomEditText       destSiteEdit;
    /**
     * Sorting center name from the lookups; saveRecord requires it non-empty and compares it with
     * lastDispatchSiteName to detect a manual change.
     */
    @ViewInject(R.id.hzpz_ld_fenbodi)              private TextView         sortingCenterView;
    /**
     * The checked id of this group is passed to onPaperTypeChecked, which decides whether
     * sub-number input is enabled and how the quota is applied.
     */
    @ViewInject(R.id.id_wzld_ld_paperworkclass)              private RadioGroup                  paperTypeGroup;
    @ViewInject(R.id.id_wzld_ld_paperworkclassB)              private RadioButton                  electronicPaperRadio;
    @ViewInject(R.id.id_wzld_ld_productclassC)              private RadioButton                    productCRadio;
    @ViewInject(R.id.id_wzld_ld_productclassD)              private RadioButton                    productDRadio;
    @ViewInject(R.id.id_wzld_ld_delivermethod)              private RadioGroup              deliverMethodGroup;
    @ViewInject(R.id.id_wzld_ld_articlename)              private TextView                    goodsNameView;
    /**
     * Main waybill number; initData disables typing into it, so it comes from the order or from a
     * scan with request code 1001, and barcodeWatcher picks the product type from its first three
     * characters.
     */
    @ViewInject(R.id.view_edittext_erweima)              private CustomEditText                    billCodeEdit;
    /**
     * Receipt bill number, filled from the order, from fetchRecallCode or from a scan with request
     * code 1002.
     */
    @ViewInject(R.id.view_edittext_huicode)              private CustomEditText                    receiptCodeEdit;
    @ViewInject(R.id.id_actionbar_theme1_title)              private TextView                    titleView;
    @ViewInject(R.id.hzpz_ludan_ld_weight)              private EditText              weightEdit;
    @ViewInject(R.id.hzpz_ludan_ld_volumeweight)              private EditText                     volumeWeightEdit;
    @ViewInject(R.id.id_wzld_ld_sender)              private EditText              senderEdit;
    @ViewInject(R.id.id_wzld_ld_senderphone)              private EditText                     senderPhoneEdit;
    @ViewInject(R.id.id_wzld_ld_sender_address)              private EditText          senderAddressEdit;
    /**
     * Sub-order numbers, one per line; onScanCall appends scanned codes and saveRecord can
     * generate them from the main number.
     */
    @ViewInject(R.id.id_wzld_edt_remark)              private EditText                  subCodesEdit;

    @ViewInject(R.id.hzpz_ludan_ld_escorttheemperor)
    private NumberDecimalEditText insuredValueEdit;

    @ViewInject(R.id.hzpz_ludan_ld_goodsvalue)
    private NumberDecimalEditText goodsValueEdit;

    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText collectionMoneyEdit;

    @ViewInject(R.id.hzpz_ludan_ld_arrival_payment)
    private NumberDecimalEditText arrivalPaymentEdit;

    /**
     * Piece count; onPaperTypeChecked caps its maximum at the remaining electronic sub-number
     * quota.
     */
    @ViewInject(R.id.hzpz_ludan_ld_amount) private NumberDecimalEditText pieceCountEdit;


    /**
     * Container of the sub-number inputs, whose children are enabled or disabled as a group by
     * onPaperTypeChecked.
     */
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout      subNumberLayout;

    /**
     * View id of the chosen product radio; saveRecord looks the radio up by this id to read the
     * product type text, so it must always name a RadioButton in the layout.
     */
    private int selectedProductId;

    //-收件人-------

    @ViewInject(R.id.id_wzld_ld_receiver)
    private CustomEditText receiverEdit;

    @ViewInject(R.id.id_wzld_ld_receiverphone)
    private CustomEditText receiverPhoneEdit;

    @ViewInject(R.id.id_wzld_ld_send_company)
    private EditText senderCompanyEdit;

    @ViewInject(R.id.id_wzld_ld_accpt_company)
    private EditText receiverCompanyEdit;

    //----

    @ViewInject(R.id.et_remark)
    private EditText remarkEdit;

    //-支付方式-------

    @ViewInject(R.id.id_collection_type)
    private Spinner paymentTypeSpinner;

    @ViewInject(R.id.how_money)
    private TextView howMoneyView;

    /**
     * Adapter for the payment type spinner; it highlights the selected row.
     */
    private ColorSpinnerAdapter paymentTypeAdapter;

    //---------------

    @ViewInject(R.id.ocr_address)
    private ImageView ocrSenderImage;

    @ViewInject(R.id.ocr_address_receive)
    private ImageView ocrReceiverImage;

    /**
     * Two image pickers, one per OCR button; useSenderOcr decides which of them receives the
     * camera or gallery result in onActivityResult.
     */
    private PhotoPopWindow senderOcrWindow;
    private PhotoPopWindow receiverOcrWindow;

    @ViewInject(R.id.no_send_title)
    private TextView noSendTitleView;

    @ViewInject(R.id.send_title)
    private TextView sendTitleView;

    @ViewInject(R.id.on_send)
    private TextView onSendView;

    @ViewInject(R.id.send)
    private TextView sendView;

    /**
     * Suggestion watchers; initData gives them request codes 1 to 5, which come back as the
     * requestCode of onFilter.
     */
    private SuggestWatcher   siteWatcher;
    private SuggestWatcher   receiverNameWatcher;
    private SuggestWatcher   receiverPhoneWatcher;
    private SuggestWatcher   senderRegionWatcher;
    private SuggestWatcher   receiverRegionWatcher;
    /**
     * Created in initData with pattern "0.00", so a limit of 500 is shown as 500.00 in the
     * collection limit toast.
     */
    private DecimalFormat    moneyFormat;
    private DestinationQuery destinationQuery;
    private AddressLookupTask addressLookupTask;
    private GeocodeTask       geocodeTask;
    private CheckBillTask     checkBillTask;
    private WaybillUploader   waybillUploader;

    /**
     * Remaining electronic quota; null until the first onQuotaLoaded, and onPaperTypeChecked
     * requests it again while it is null.
     */
    private ElectronQuotaBean     electronQuota;
    /**
     * Record being assembled for upload; created once in initData and overwritten field by field
     * on each save attempt.
     */
    private LuDanInfo             luDanInfo;
    /**
     * Order shown on this screen; saveRecord and cancelOrder read its order code, so both rely on
     * queryOrderCheck having found it.
     */
    private ErweimaBean recordBean = null;

    /**
     * Static map from LuDanInfo field name to the EditText bound to it, shared by every instance
     * of this activity; a later binding for the same name replaces the earlier view.
     */
    private static HashMap<String, EditText> editTextsByField = new HashMap<>();

    /**
     * Data binding adapter for the custom attribute; it only registers the view, and saveRecord
     * later reads the registered views by reflection.
     */
    @BindingAdapter("android:bindEditTextFieldEr")
    public static void bindField(EditText editText, String fieldName) {
        editTextsByField.put(fieldName, editText);
    }

    /**
     * Clears both product radios before checking the requested one, so exactly one stays checked,
     * and records the id that saveRecord reads.
     */
    private void selectProduct(RadioButton radio, int id) {
        if (productCRadio.isChecked()) productCRadio.setChecked(false);
        if (productDRadio.isChecked()) productDRadio.setChecked(false);

        radio.setChecked(true);
        selectedProductId = id;
    }

    /**
     * Balance check without a listener: the outcome is shown to the user as a toast or dialog
     * instead of being reported back.
     */
    private void checkBalance(String siteCode, String userName, String siteId) {
        checkBalanceThen(siteCode, userName, siteId, null);
    }

    /**
     * With a non-empty siteCode the query goes by site code alone; with an empty siteCode it goes
     * by userName and siteId and the site code parameter is left empty. The remaining balance is
     * curMoney minus watchMoney: with 100 and 30 the result is 70, which produces the toast when
     * there is no listener and a true result when there is one. Exactly 0 produces no toast but
     * still reports true, and a negative value reports false or opens a dialog.
     */
    private void checkBalanceThen(final String siteCode, String userName, String siteId, final ResultListener listener) {
        String employeeId = "".equals(siteCode) ? "" : siteCode;
        String thisUserName = "".equals(siteCode) ? userName : "";
        String thisSiteId = "".equals(siteCode) ? siteId : "";

        RequestParams params = DataSyncUtils.newParams()
                .add("rec", employeeId)
                .add("", thisUserName)
                .add("ownsite", thisSiteId)
                .conversionParams("k8qryBalanceAccount");

        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String jsonStr) {
                JSONObject jsonObject = JSONObject.parseObject(jsonStr);

                if (jsonObject != null && !jsonObject.isEmpty()) {
                    double watchMoney = jsonObject.getDouble("watchMoney");
                    double curMoney = jsonObject.getDouble("curMoney");
                    double restMoney = curMoney - watchMoney;

                    // The positive balance toast is shown only when no listener is set, so the
                    // submit chain started from handler message 3 stays silent here.
                    if (restMoney > 0 && listener == null) {
                        showToast(getResources().getString(R.string.balance_account_tip1) + curMoney + getResources().getString(R.string.balance_account_tip2) + watchMoney + "");
                    }

                    // A negative balance stops the submit chain: with a listener it receives
                    // false, which onResult shows as a dialog instead of uploading.
                    if (restMoney < 0) {
                        String desc = (siteCode != null && !StrUtil.isEmpty(siteCode)) ? "" : "";
                        desc += "";

                        if(listener == null) {
                            DialogUtils.showMessageDialog(ErweimaWzldActivity.this, desc);
                        } else {
                            listener.onResult(false, desc);
                        }
                    } else {
                        if (listener != null)
                            listener.onResult(true, "");
                    }
                } else {
                    // An empty or unparsable response opens a dialog even when a listener was
                    // given, and the listener is never called, so the submit chain ends here.
                    DialogUtils.showMessageDialog(ErweimaWzldActivity.this, "\u5f53\u524d\u8d26\u6237\u65e0\u9884\u4ed8\u6b3e\uff0c\u8bf7\u5f00\u9884\u4ed8\u6b3e");
                }
            }
        });
    }

    /**
     * Fetches the settings of the named site and first refreshes the not-dispatch and
     * special-service panels. With isDestination set it stops there, which is how queryDestination
     * uses it. Otherwise it checks whether the site accepts collection and to-pay amounts. On
     * success it sends handler message 4 when isResummit is set, which continues the save chain
     * through requestQuota, and message 0 otherwise, which re-runs queryDispatchSite.
     */
    private void querySiteInfo(final String siteName, final boolean isResummit, final boolean isDestination) {

        RequestParams resultRequestPara = DataSyncUtils.newParams()
                .add("site", siteName)
                .conversionParams("k8qrySiteMessageByName");

        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl,
                resultRequestPara, new RequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        JSONArray siteJsonArray = JSONArray.parseArray(result);
                        // Only the first site object of the returned array is read.
                        JSONObject siteJson = JSONObject.parseObject(siteJsonArray.getString(0));
                        String blAllowTopayment = siteJson.getString("blAllowTopayment");
                        String blAllowAgentMoney = siteJson.getString("blAllowAgentMoney");
                        String useDeliverAmount = siteJson.getString("goodsPaymentLimited");
                        String goodspayment = collectionMoneyEdit.getText().toString();
                        String topayment = arrivalPaymentEdit.getText().toString();

                        String notDispatchRange = siteJson.getString("notDispatchRange");
                        String specServiceRange = siteJson.getString("specserviceRange");
                        // Resets the two panels to the same state as a tap on the not-dispatch
                        // title: that tab is highlighted and its text is visible.
                        onSendView.setText(StrUtil.isEmpty(notDispatchRange) ?  "" : notDispatchRange);
                        sendView.setText(StrUtil.isEmpty(specServiceRange) ?  "" : specServiceRange);
                        noSendTitleView.setTextColor(getResources().getColor(R.color.dodgerblue));
                        sendTitleView.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                        sendView.setVisibility(View.GONE);
                        onSendView.setVisibility(View.VISIBLE);

                        if(isDestination) {
                            return;
                        }

                        String checkError = "";

                        // The collection checks run only when a collection amount was entered; a
                        // flag of "0" means the site refuses collection, so the site input and its
                        // selection are cleared and the user has to pick again.
                        if (!StrUtil.isEmpty(goodspayment)) {
                            if ("0".equals(blAllowAgentMoney)) {
                                checkError += "";
                                //清空目的网点
                                destSiteEdit.getEditText().setText(null);
                                siteWatcher.setSelectedBean((CustomFilterBean) null);
                            } else {
                                // The limit applies only when it is a valid positive number: with
                                // a limit of 500 and a collection of 800 the toast is shown, while
                                // a limit of 0 is not treated as a limit.
                                if (StringUtils.isValidString(useDeliverAmount) && Double.valueOf(useDeliverAmount) > 0 && Double.valueOf(useDeliverAmount) < Double.valueOf(collectionMoneyEdit.getText().toString())) {
                                    ToastUtil.showShortToast(getApplicationContext(), "[" + siteName + "]" + "代收不能大于" + moneyFormat.format(Double.valueOf(useDeliverAmount)));
                                    // During a save attempt an exceeded limit ends the chain;
                                    // while the user is only picking a site the method carries on
                                    // to the next checks.
                                    if (isResummit) {
                                        return;
                                    }
                                }
                            }
                        }

                        // A site with the to-pay flag "0" is cleared only when a to-pay amount is
                        // entered and the payment spinner is in to-pay mode.
                        if ("0".equals(blAllowTopayment) && !StrUtil.isEmpty(topayment) && isToPay) {
                            checkError += "";
                            //清空目的网点
                            destSiteEdit.getEditText().setText(null);
                            siteWatcher.setSelectedBean((CustomFilterBean) null);
                        }

                        // A non-empty checkError is shown as a toast and ends the chain; otherwise
                        // the handler message picks the next step.
                        if (!"".equals(checkError)) { //有错误
                            ToastUtil.showShortToast(getApplicationContext(), siteName + "" + checkError);
                        } else {
                            if(isResummit) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
    }

    /**
     * Sub-number inputs are enabled for every paper type except the electronic one. For the
     * electronic type, a missing quota is requested again and onQuotaLoaded calls back into this
     * method; otherwise the piece count is capped at the quota. Without needQuotaRefresh the quota
     * is only shown. With needQuotaRefresh this call is a step of the save chain, so the flag is
     * cleared and, if the quota allows it, handler message 3 starts the balance check.
     */
    private void onPaperTypeChecked(int checkedId) {
        //电子面单禁用子单号录入
        for (int index = 0; index < subNumberLayout.getChildCount(); index++) {
            subNumberLayout.getChildAt(index).setEnabled(checkedId != R.id.id_wzld_ld_paperworkclassB);
        }
        if (checkedId == R.id.id_wzld_ld_paperworkclassB) {
            pieceCountEdit.setError(null);

            if (electronQuota == null) {
                waybillUploader.queryElectronQuota(this);
                showToast("当前电子子单额度获取失败,正在重新获取!");
            } else {
                pieceCountEdit.setMaxValue(StatusCodes.getCode(electronQuota.getLeftSub()));

                if (!needQuotaRefresh) {
                    ToastUtil.showTopToast(getApplicationContext(), "当前电子子单额度为:" + electronQuota.getLeftSub());

                    // A quota of zero or below empties the piece count, so the user cannot keep a
                    // count the quota cannot cover.
                    if(electronQuota.getLeftSub() <= 0) {
                        pieceCountEdit.setText(null);
                    }

                    return;
                } else {
                    // The flag is cleared before the checks so that a later quota delivery, for
                    // example from a tap on the electronic radio, does not continue the save chain
                    // a second time.
                    needQuotaRefresh = false;

                    if (electronQuota.getLeftSub() < 0) {
                        pieceCountEdit.setText(null);
                        showToast("当前电子子单额度不足");
                    } else {
                        // The first piece uses the main number, so only count minus one
                        // sub-numbers are needed: with 5 pieces and a quota of 3, 4 are needed and
                        // the save stops with a toast, and with 1 piece and a quota of 0 the save
                        // goes on. saveRecord has already rejected an empty or zero count, but
                        // Integer.valueOf throws on text that is not an integer.
                        int count = Integer.valueOf(luDanInfo.getCount()) - 1;//件数直接从第二个单号开始
                        if (electronQuota.getLeftSub()<count){
                            showToast("件数不能大于电子子单额度：" + electronQuota.getLeftSub());
                            return;
                        }
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        } else if (needQuotaRefresh) {
            needQuotaRefresh = false;
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * With true only product D stays selectable and with false only product C; barcodeWatcher
     * calls it right after selectProduct so the enabled radio is also the checked one.
     */
    private void setProductEnabled(boolean isDos) {
        if (isDos) {
            productCRadio.setEnabled(false);
            productDRadio.setEnabled(true);
        } else {
            productCRadio.setEnabled(true);
            productDRadio.setEnabled(false);
        }
    }

    /**
     * Image picker result handler; only the file path is used, and it is passed to uploadImage.
     */
    private PhotoPopWindow.ImageCallback ocrCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String type, String imageFilePath, Bitmap resultBitmap) {
            LogUtils.i("" + imageFilePath);
            uploadImage(imageFilePath);
        }
    };

    /**
     * Shows a blocking progress dialog during the upload, and both the success and the error
     * callback dismiss it.
     */
    private void uploadImage(String path) {
        showProgressDialog(true);

        HttpHelper.getInstance().uploadFile(path, HttpRequest.HttpMethod.POST, ApiUrls.ocrUrl, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String url) {
                dismissProgressDialog();
            }

            @Override
            public void onError(Exception error, String msg) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Takes the order from the static field in WorkFragment; when none is set the activity
     * finishes, but finish() does not return from initData, so the rest of setup still runs.
     */
    private void queryOrderCheck() {
        if(WorkFragment.erweimaInfo != null){
            recordBean = WorkFragment.erweimaInfo;
            fillFromBean();
        }else{
            LogUtils.e("");
            finish();
        }
    }

    /**
     * Copies the order into the views and into luDanInfo. The text watchers are added in initData
     * only after queryOrderCheck, so these initial values do not pass through barcodeWatcher or
     * the address watchers. Numeric amounts of 0 are shown as empty inputs. Addresses are stored
     * with '|' separators: for "A|B|C|D" the region input gets "ABC" and the address gets "ABCD".
     * The method ends by resolving the dispatch site, either from the address or from the site the
     * order already names.
     */
    private void fillFromBean() {
        if(recordBean == null) return;

        // 运单号

        billCodeEdit.setText(StrUtil.emptyIfNull(recordBean.getBillCode()));
        luDanInfo.setOrderId(recordBean.getId() + "");

        // 件数

        pieceCountEdit.setText(recordBean.getPieceNumber() + "");
        luDanInfo.setCount(recordBean.getPieceNumber() + "");

        // 回单号

        receiptCodeEdit.setText(StrUtil.emptyIfNull(recordBean.getRBillCode()));
        luDanInfo.setReceipt(StrUtil.emptyIfNull(recordBean.getRBillCode()));

        // When the order asks for a return bill, a new receipt number is fetched asynchronously
        // and replaces the one just copied.
        if(recordBean.getBlReturnBill() == 1) fetchRecallCode();

        // 到付

        int topayment = recordBean.getTopayment();
        arrivalPaymentEdit.setText(topayment == 0 ? "" : "" + topayment);
        luDanInfo.setReceipt("" + topayment);

        // 代收

        int goodsPayment = recordBean.getGoodsPayment();
        collectionMoneyEdit.setText(goodsPayment == 0 ? "" : "" + goodsPayment);
        luDanInfo.setGoodsPayment("" + goodsPayment);

        // 保价

        int insuredCost = recordBean.getInsureCost();
        insuredValueEdit.setText(insuredCost == 0? "" : "" + insuredCost);
        luDanInfo.setInsuredValue("" + insuredCost);

        // goods value

        goodsValueEdit.setText("" + recordBean.getGoodsCost());
        luDanInfo.setGoodsMoney("" + recordBean.getGoodsCost());

        // weight

        weightEdit.setText("" + recordBean.getFeeWeight());
        // Both weight inputs get the order's fee weight, so the settlement weight starts equal to
        // it.
        volumeWeightEdit.setText("" + recordBean.getFeeWeight());
        luDanInfo.setWeight("" + recordBean.getFeeWeight());
        luDanInfo.setVolumWeight("" + recordBean.getFeeWeight());

        // 物品名称

        String goodsName = recordBean.getGoodName();
        goodsNameView.setText(StrUtil.emptyIfNull(goodsName));
        luDanInfo.setGoodsName(StrUtil.emptyIfNull(goodsName));

        senderRegionEdit.setText(StrUtil.emptyIfNull(recordBean.getSendManAddress()));
        receiverRegionEdit.setText(StrUtil.emptyIfNull(recordBean.getAcceptManAddress()));

        String addr = StrUtil.emptyIfNull(recordBean.getSendManAddress());
        // split takes a regular expression, so the pipe is escaped; the region is replaced only
        // when there are more than three parts, otherwise the raw text set above stays.
        String[] addressInfo = TextUtils.isEmpty(addr) ? null : addr.split("\\|");

        if (addressInfo != null &&  addressInfo.length > 3) {
            senderRegionEdit.setText(addressInfo[0] + addressInfo[1] + addressInfo[2]);
        }

        // addr is never null here because of emptyIfNull, and the literal replace removes every
        // '|'.
        addr = addr.replace("|", "");
        senderAddressEdit.setText(addr);
        luDanInfo.setSenderAddress(addr);

        addr = StrUtil.emptyIfNull(recordBean.getAcceptManAddress());
        addressInfo = TextUtils.isEmpty(addr) ? null : addr.split("\\|");

        if (addressInfo != null &&  addressInfo.length > 3) {
            receiverRegionEdit.setText(addressInfo[0] + addressInfo[1] + addressInfo[2]);
        }
        addr = addr.replace("|", "");
        receiverAddressEdit.setText(addr);

        // 目的地

        destSiteEdit.setText(StrUtil.emptyIfNull(recordBean.getDispatchSite()));
        luDanInfo.setDispatchSite(StrUtil.emptyIfNull(recordBean.getDispatchSite()));

        luDanInfo.setSendSite(recordBean.getSendSite());
        luDanInfo.setSendSiteCode(recordBean.getSendSiteCode());

        // 分拣地

        if(TextUtils.isEmpty(luDanInfo.getDispatchSite())) {
            queryDestination();
        } else {
            queryDispatchSite();
        }

        // 寄件人

        senderEdit.setText(StrUtil.emptyIfNull(recordBean.getSendMan()));
        luDanInfo.setSenderName(StrUtil.emptyIfNull(recordBean.getSendMan()));
        senderPhoneEdit.setText(StrUtil.emptyIfNull(recordBean.getSendManPhone()));
        senderCompanyEdit.setText(StrUtil.emptyIfNull(recordBean.getSendManCompany()));

        // 收件人

        receiverEdit.setText(StrUtil.emptyIfNull(recordBean.getAcceptMan()));
        receiverPhoneEdit.setText(StrUtil.emptyIfNull(recordBean.getAcceptManPhone()));
        receiverCompanyEdit.setText(StrUtil.emptyIfNull(recordBean.getAcceptManCompany()));

        // 备注

        remarkEdit.setText(StrUtil.emptyIfNull(recordBean.getRemark()));
    }

    /**
     * desSiteName from the last successful address lookup; saveRecord compares it with the sorting
     * center text to detect a manual change.
     */
    private String lastDispatchSiteName = "";

    /**
     * Runs every check of the save in a fixed order and stops at the first failure with a toast.
     * When all pass it fills luDanInfo and starts the asynchronous chain with checkBillStatus. It
     * can throw on bad numeric text or on a missing radio selection, and setViewOnClickListen
     * catches those exceptions and shows them as a toast.
     */
    private void saveRecord() {
        try {
            // getDeclaredFields covers only the fields declared by LuDanInfo itself. Each field
            // that has a registered EditText gets that view's text, so these fields must be
            // String-typed; any other type throws IllegalArgumentException, which is not caught
            // here.
            for (Field field : luDanInfo.getClass().getDeclaredFields()) {
                EditText referencedView = editTextsByField.get(field.getName());

                if (referencedView != null) {
                    field.setAccessible(true);

                    String fieldValue = referencedView.getText().toString();
                    field.set(luDanInfo, fieldValue);
                    field.setAccessible(false);

                }
            }
        } catch (IllegalAccessException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        // checkBarcode also stores the receiver address into luDanInfo before the later checks
        // read it.
        String barcode = billCodeEdit.getText();
        if (!checkBarcode(barcode)) {
            return;
        }

        luDanInfo.setReceipt(receiptCodeEdit.getText().toString());

        // ------------------- 检查不能为空的字段

        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true)) {
            showToast("\u4ef6\u6570\u4e0d\u80fd\u4e3a\u7a7a\u62160");
            return;
        }

        // Goods value is required only when an insured value was entered.
        if ((!TextUtils.isEmpty(luDanInfo.getInsuredValue())) && StrUtil.isEmptyOrZero(luDanInfo.getGoodsMoney(), true)) {
            showToast("\u8d27\u7269\u4ef7\u503c\u4e0d\u80fd\u4e3a\u7a7a\u62160");
            return;
        }

        if (StrUtil.isEmptyOrZero(luDanInfo.getWeight(), true)) {
            showToast("\u5b9e\u91cd\u4e0d\u80fd\u4e3a\u7a7a\u62160");
            return;
        }

        if (StrUtil.isEmpty(luDanInfo.getSenderName())) {
            showToast("\u5bc4\u4ef6\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // Receiver name and phone are read straight from the custom inputs before the empty check.
        luDanInfo.setReceiverName(EditTextUtils.getTextString(receiverEdit.getEditText()));
        luDanInfo.setReceiverPhone(EditTextUtils.getTextString(receiverPhoneEdit.getEditText()));

        if (StrUtil.isEmpty(luDanInfo.getReceiverName())) {
            showToast("\u6536\u4ef6\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        String destText = destSiteEdit.getText();

        if(StrUtil.isEmpty(destText)) {
            showToast("\u7f51\u70b9\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // Spaces are removed from the site name, and this value is the one stored as the dispatch
        // site and compared with lastDispatchSite.
        final String dest = destText.replace(" ", "");

        // The site must have been chosen through the suggestion watcher and the sorting center
        // must be resolved; typed text alone is not accepted.
        if(siteWatcher.getSelected() == null || StrUtil.isEmpty(sortingCenterView.getText().toString()) || "".equals(dest)) {
            showToast("");
            return;
        }

        if(dest.toUpperCase().indexOf("") == 0) {
            showToast("非星河录单，禁用XH开头网点");
            return;
        }

        if (StrUtil.isEmpty(luDanInfo.getSenderAddress())) {
            showToast("\u5bc4\u4ef6\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (StrUtil.isEmpty(senderRegionEdit.getText().toString())) {
            showToast("\u5bc4\u4ef6\u7701\u5e02\u533a\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (StrUtil.isEmpty(receiverRegionEdit.getText().toString())) {
            showToast("\u6536\u4ef6\u7701\u5e02\u533a\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // Volume weight is read again from its input because the check below and the settlement
        // weight depend on it.
        luDanInfo.setVolumWeight(StrUtil.emptyIfNull(volumeWeightEdit.getText().toString()));
        if (TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            showToast("\u4f53\u79ef\u91cd\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // In to-pay mode an amount must be entered.
        if (isToPay && TextUtils.isEmpty(arrivalPaymentEdit.getText().toString())) {
            showToast("\u4ed8\u6b3e\u65b9\u5f0f\u4e3a\u5230\u4ed8\u7684\uff0c\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // Pack type and goods name are required only when an insured value is present.
        if (!TextUtils.isEmpty(luDanInfo.getInsuredValue())) {

            if (TextUtils.isEmpty(luDanInfo.getPackType())) {
                showToast("\u5305\u88c5\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            if (TextUtils.isEmpty(luDanInfo.getGoodsName())) {
                showToast("\u7269\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
        }

        luDanInfo.setSenderPhone(StrUtil.emptyIfNull(senderPhoneEdit.getText().toString()));
        if (TextUtils.isEmpty(luDanInfo.getSenderPhone())) {
            showToast("\u5bc4\u4ef6\u4eba\u624b\u673a\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        luDanInfo.setReceiverPhone(StrUtil.emptyIfNull(receiverPhoneEdit.getText().toString()));
        if (TextUtils.isEmpty(luDanInfo.getReceiverPhone())) {
            showToast("\u6536\u4ef6\u4eba\u624b\u673a\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // A receipt number, when present, must match the receipt numbering rule.
        if (!StrUtil.isEmpty(luDanInfo.getReceipt()) && !CodeRuleMatcher.matchesHuiRule(this, luDanInfo.getReceipt())) {
            showToast("");
            return;
        }

        String paperWorkClass = ((RadioButton) findViewById(paperTypeGroup.getCheckedRadioButtonId())).getText().toString();
        // The electronic flag starts at "0" and is set to "1" only in the branch below.
        luDanInfo.setBlElectronic("0");
        if ("".equals(paperWorkClass)) {
            if (Integer.parseInt(luDanInfo.getCount()) > 1) {
                String beizhu_content = "";
                // For a count n greater than 1 this generates n minus one codes, the main number
                // plus padZero(i) for i from 2 to n, one per line: a count of 3 gives the suffixes
                // for 2 and 3.
                for (int i = 2; i < Integer.parseInt(luDanInfo.getCount()) + 1; i++) {
                    beizhu_content += barcode + StrUtil.padZero(i) + "\n";
                }
                subCodesEdit.setText(beizhu_content);
            }
            luDanInfo.setBlElectronic("1");
        }

        String beizhu = subCodesEdit.getText().toString();
        // The sub-order text must pass the validator against the piece count; the valid list is
        // stored semicolon-separated and a failure ends the save.
        if (SubOrderValidator.validateSubOrderNos(this, beizhu, luDanInfo.getCount())) {
            luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(beizhu));
        } else {
            return;
        }

        boolean specialBuild = AppUtil.isSpecialBuild();

        // Outside the special build, a goods value of 4000 or more requires an insured value at
        // least as high, which is then stored equal to the goods value: goods 5000 with insured
        // 6000 stores 5000, insured 4500 is rejected, and goods 3999 skips the check.
        if (!specialBuild) {
            double goodsValue = Double.parseDouble(StrUtil.zeroIfEmpty(luDanInfo.getGoodsMoney()));
            if (goodsValue >= 4000) {
                if (StrUtil.isEmpty(luDanInfo.getInsuredValue())) {
                    showToast("\u8d27\u7269\u4ef7\u503c\u5927\u4e8e\u7b49\u4e8e4000,\u4fdd\u4ef7\u4e3a\u5fc5\u586b\u9879\uff01");
                    return;
                } else if ((Double.parseDouble(luDanInfo.getInsuredValue())) < (Double.parseDouble(luDanInfo.getGoodsMoney()))) {
                    showToast("\u4fdd\u4ef7\u4e0d\u80fd\u5c0f\u4e8e\u8d27\u7269\u4ef7\u503c\uff01");
                    return;
                } else {
                    luDanInfo.setInsuredValue(luDanInfo.getGoodsMoney());
                }
            }
        }

        luDanInfo.setWeight(weightEdit.getText().toString());
        // A new UUID is generated on every save attempt, so a retry after a failure produces a
        // different record id.
        luDanInfo.setId(DbRecordUtils.generateUuid());
        luDanInfo.setBillCode(barcode);
        // Operator and site details come from the stored login preferences, not from the order.
        luDanInfo.setSendSiteCode(PrefsHelper.getString(ErweimaWzldActivity.this, "sitecode"));
        luDanInfo.setScanSite(PrefsHelper.getString(ErweimaWzldActivity.this, "sitename"));
        luDanInfo.setScanMan(PrefsHelper.getString(ErweimaWzldActivity.this, "empname"));
        luDanInfo.setScanManCode(PrefsHelper.getString(ErweimaWzldActivity.this, "empcode"));
        luDanInfo.setIsupload("0");
        luDanInfo.setUploadtime("");
        luDanInfo.setOptDate(DateUtils.getDate());
        luDanInfo.setOptTime(DateUtils.getDateTime());
        luDanInfo.setSendSite(PrefsHelper.getString(ErweimaWzldActivity.this, "sitename"));
        luDanInfo.setSendDate(DateUtils.getDateTime());
        luDanInfo.setDestination(destinationView.getText().toString());
        luDanInfo.setDispatchSite(dest);
        luDanInfo.setDestinationCenter(sortingCenterView.getText().toString().trim());
        luDanInfo.setRegisterSite(PrefsHelper.getString(ErweimaWzldActivity.this, "sitename"));

        if(TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            luDanInfo.setVolumWeight("0");
        }

        // Settlement weight is the heavier of actual and volume weight: 2.5 and 3.1 give 3.1, and
        // equal values keep the actual weight; parseDouble throws on text that is not numeric.
        double settlementWeight = Double.parseDouble(Double.parseDouble(luDanInfo.getWeight()) < Double.parseDouble(luDanInfo.getVolumWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight());
        luDanInfo.setSettlementWeight(settlementWeight + "");
        luDanInfo.setEmpName(PrefsHelper.getString(ErweimaWzldActivity.this, "empname"));
        // In to-pay mode the transport expense is cleared; otherwise the arrival payment amount is
        // stored as the transport expense and the to-pay field is cleared.
        if (isToPay) {
            luDanInfo.setPaymentType("");
            luDanInfo.setTransportExpenses("");
        } else {
            luDanInfo.setPaymentType("");
            luDanInfo.setTransportExpenses(arrivalPaymentEdit.getText().toString());
            luDanInfo.setTopayment("");
        }

        // The region "/" separators are removed before the region is put in front of the street
        // address: "P/C/D" with "street" gives "PCDstreet".
        String senderAddress = senderRegionEdit.getText().toString().replaceAll("/", "");//去掉省市区分隔符"/"
        luDanInfo.setSenderAddress(senderAddress + luDanInfo.getSenderAddress());
        luDanInfo.setReceiverAddress(luDanInfo.getReceiverAddress());

        // Spaces are removed from the product label before it is stored and compared.
        RadioButton productRadio = (RadioButton) findViewById(selectedProductId);
        luDanInfo.setProductType(productRadio.getText().toString().replace(" ",""));

        //判断经济普货单号和录单的产品类型是否一致
        if(barcode.substring(0, 3).equals("666") && !luDanInfo.getProductType().equals("")){
            showToast("请将产品类型修改为经济普货");
            return;
        }
        if(!barcode.substring(0, 3).equals("666") && luDanInfo.getProductType().equals("")){
            showToast("该单号产品类型不能是经济普货");
            return;
        }

        RadioButton deliverMehtodRadio = (RadioButton) findViewById(deliverMethodGroup.getCheckedRadioButtonId());
        luDanInfo.setDispatchMode(deliverMehtodRadio.getText().toString());
        luDanInfo.setScanType("");
        // When the last address lookup resolved a site and the user then changed either the site
        // or the sorting center, the status becomes "9"; otherwise it keeps the lookup's value or
        // the initial "6". For example, a lookup gives site A and the user picks B.
        if (dispatchResolved && (!dest.equals(lastDispatchSite) || !sortingCenterView.getText().equals(lastDispatchSiteName))) {
            jsonStatus = "9";
        }
        luDanInfo.setJsonStatus(jsonStatus);

        LuDanValidator validator = new LuDanValidator(this);

        // The bill number, receipt number and sub-numbers must all be unique according to
        // LuDanValidator before anything is sent.
        if (!validator.isAllUnique(luDanInfo.getBillCode(), luDanInfo.getReceipt(), luDanInfo.getBillCodeSub())) {
            return;
        }

        luDanInfo.setOrderCode(recordBean.getOrderCode());

        showProgressDialog(false);

        // The progress dialog covers only the bill status check. A valid bill with a collection
        // amount above 0 goes through querySiteInfo, whose message 4 leads to requestQuota; any
        // other valid bill calls requestQuota directly. An invalid bill ends the save here.
        checkBillTask.checkBillStatus("", luDanInfo.getBillCode(), new CheckBillTask.BillStatusCallback() {
            @Override
            public void onResult(boolean isValid) {
                dismissProgressDialog();

                if (isValid) {
                    String goodsPayment = collectionMoneyEdit.getText().toString();
                    if (!StrUtil.isEmpty(goodsPayment) && Double.valueOf(goodsPayment) > 0) {
                        querySiteInfo(dest, true, false);
                    } else {
                        requestQuota();
                    }
                }
            }
        });
    }

    /**
     * With a to-pay amount above 0 in to-pay mode, the over-weight fee check comes first and its
     * message 1 reaches the quota query. Otherwise needQuotaRefresh is set before the quota is
     * requested, so onPaperTypeChecked treats the coming quota as a save step.
     */
    private void requestQuota() {
        String paymentStr = arrivalPaymentEdit.getText().toString();

        if (!StrUtil.isEmpty(paymentStr) && Double.valueOf(paymentStr) > 0 && isToPay) {
            queryOverWeightFee();
        } else {
            needQuotaRefresh = true;
            waybillUploader.queryElectronQuota(this);
        }
    }

    /**
     * A new fetcher is created on each call, and the returned number updates both the input and
     * luDanInfo.
     */
    private void fetchRecallCode() {
        BillCodeFetcher fetcher = new BillCodeFetcher(this);
        fetcher.fetchReturnBill(new BillCodeFetcher.BillCodeCallback() {
            @Override
            public void onBillCode(String billCode) {
                receiptCodeEdit.setText(billCode);
                luDanInfo.setReceipt(billCode);
            }
        });
    }

    /**
     * Sends a GET to the cancel URL with the order code appended, authorized with the stored
     * bearer token. Only response code 200 shows the success toast and closes the screen; other
     * codes do nothing visible, and an empty response shows an error toast.
     */
    private void cancelOrder() {
        String orderCode = recordBean.getOrderCode();
        final String accessToken = PrefsHelper.getString(DdpApplication.getInstance(), "access_token");

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", "Bearer "+accessToken);
        requestData(HttpRequest.HttpMethod.GET, ApiUrls.ordersCancelUrl + orderCode, params, true, new RequestListener() {
            @Override
            public void onSuccess(String mResult) {
                JSONObject mResultJson = JSONObject.parseObject(mResult);
                LogUtils.i("mResult = "+mResult);
                if (mResultJson != null && !mResultJson.isEmpty()) {
                    int respCode = mResultJson.getInteger("code");

                    if (respCode == 200) {
                        ToastUtil.showTopToast("订单取消成功");
                        finish(); // 关闭此页
                    }
                } else {
                    ToastUtil.showTopToast("API失败，无数据");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_erweima_wzld;
    }

    /**
     * requestCode names the watcher that produced the pick. Code 1 is the site watcher, whose pick
     * is checked with querySiteInfo outside a save, so it ends in queryDispatchSite. Codes 2 and 3
     * are the receiver name and phone watchers. Codes 4 and 5 are the sender and receiver region
     * watchers, which open the region picker.
     */
    @Override
    public void onFilter(int viewId, int requestCode, CustomFilterBean bean) {
        switch (requestCode) {
            case 1:
                if (bean != null) {
                    querySiteInfo(bean.getName(), false, false);
                }
                break;
            case 2:
            case 3:
                // The receiver fields are cleared even when bean is null, so dismissing a
                // suggestion also empties them.
                receiverRegionEdit.setEditText("");
                receiverAddressEdit.setEditText("");
                receiverPhoneEdit.setText("");
                receiverEdit.setText("");

                if (bean != null) {
                    // The watchers' selection is reset and auto-select is switched on only while
                    // the two inputs are written, then switched off again.
                    receiverNameWatcher.setSelectedBean((CustomFilterBean) null);
                    receiverPhoneWatcher.setSelectedBean((CustomFilterBean) null);
                    receiverNameWatcher.setAutoSelect(true);
                    receiverPhoneWatcher.setAutoSelect(true);
                    receiverNameWatcher.setSelecting(true);
                    receiverPhoneWatcher.setSelecting(true);
                    receiverPhoneEdit.setText(bean.getName());
                    receiverEdit.setText(bean.getCode());
                    receiverNameWatcher.setAutoSelect(false);
                    receiverPhoneWatcher.setAutoSelect(false);
                    // This bean value is used as the receiver address: it fills the address,
                    // starts a destination lookup, and is geocoded to fill the region, after which
                    // the address is written again.
                    final String blAllowAgentMoney = bean.getBlAllowAgentMoney();
                    if (!StrUtil.isEmpty(blAllowAgentMoney)) {
                        EditTextUtils.setTextIfNotEmpty(receiverAddressEdit.getEditText(), blAllowAgentMoney);//地址
                        queryDestination();
                        geocodeTask.geocode(blAllowAgentMoney, new GeocodeTask.GeocodeCallback() {
                            @Override
                            public void onResult(String code) {
                                if (!StrUtil.isEmpty(code)) { //地址补全
                                    receiverRegionWatcher.setAutoSelect(true);
                                    EditTextUtils.setTextIfNotEmpty(receiverRegionEdit.getEditText(), code);
                                    receiverRegionWatcher.setAutoSelect(false);
                                    // isAddressNameSame is set to true before the address is
                                    // rewritten so that addressWatcher does not revert it.
                                    isAddressNameSame = true;
                                    EditTextUtils.setTextIfNotEmpty(receiverAddressEdit.getEditText(), blAllowAgentMoney);//地址
                                }
                            }
                        });
                    }
                }
                break;
            case 4:
                if (bean != null) {
                    senderRegionEdit.setText("");
                    if (senderDialog == null) {
                        senderDialog = new LocationPickerDialog(this,2001);
                        senderDialog.setOnLocationSelectedListener(this);
                    }
                    senderDialog.show();
                    // The bean code becomes the first-level id of the picker, and Integer.parseInt
                    // throws if it is not numeric; pickerIds is one array shared by both dialogs,
                    // and only its first entry is written here.
                    pickerIds[0] = Integer.parseInt(bean.getCode());
                    senderDialog.setSelection(pickerIds);
                }
                break;
            case 5:
                if (bean != null) {
                    receiverRegionEdit.setText("");
                    if (receiverDialog == null) {
                        receiverDialog = new LocationPickerDialog(this,2002);
                        receiverDialog.setOnLocationSelectedListener(this);
                    }
                    receiverDialog.show();
                    pickerIds[0] = Integer.parseInt(bean.getCode());
                    receiverDialog.setSelection(pickerIds);
                }
                break;
        }
    }

    private int[] pickerIds = new int[]{0, 0, 0};

    /**
     * Stores the quota and re-runs the paper type logic, which shows the quota or continues a
     * pending save depending on needQuotaRefresh.
     */
    @Override
    public void onQuotaLoaded(ElectronQuotaBean result) {
        electronQuota = result;
        onPaperTypeChecked(paperTypeGroup.getCheckedRadioButtonId());
    }

    /**
     * Registered on the goods value input in initData, and it does nothing with the change.
     */
    @Override
    public void onValueChanged(String view, String value) {
    }

    /**
     * Result of checkBalanceThen when this activity is the listener: a sufficient balance uploads
     * the record, and anything else shows the message in a dialog.
     */
    @Override
    public void onResult(boolean isSuccess, String message) {
        if(isSuccess) {
            submitToServer();
        } else {
            DialogUtils.showMessageDialog(this, message);
        }
    }

    /**
     * Set by the payment spinner, where position 1 means to-pay; it decides whether a to-pay
     * amount is required and checked.
     */
    private boolean isToPay = false;

    /**
     * Setup order matters: the helpers used by fillFromBean are built before queryOrderCheck, and
     * the text watchers are added only after it. waybillUploader exists before the paper type
     * listener that calls it is set. EventBus is registered here and unregistered in onDestroy.
     */
    @Override
    public void initData() {
        titleView.setText("");
        moneyFormat = new DecimalFormat("0.00");
        luDanInfo = new LuDanInfo();
        destinationQuery = new DestinationQuery(this);
        addressLookupTask = new AddressLookupTask();
        geocodeTask = new GeocodeTask(this);

        queryOrderCheck();

        senderOcrWindow = new PhotoPopWindow(this, ocrSenderImage);
        receiverOcrWindow = new PhotoPopWindow(this, ocrReceiverImage);

        // The default product is set after the order is copied, because barcodeWatcher is not yet
        // attached when the order's bill number is written.
        selectedProductId = R.id.id_wzld_ld_productclassC; //默认产品类型

        EditTextUtils.setNumericInputType(receiverPhoneEdit.getEditText());
        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());

        senderRegionEdit.getEditText().setTextSize(12);
        receiverRegionEdit.getEditText().setTextSize(12);
        receiverAddressEdit.getEditText().setTextSize(12);
        destSiteEdit.getEditText().setTextSize(12);
        receiverEdit.getEditText().setTextSize(12);
        receiverPhoneEdit.getEditText().setTextSize(12);
        billCodeEdit.getEditText().setTextSize(12);
        receiptCodeEdit.getEditText().setTextSize(12);

        billCodeEdit.getEditText().addTextChangedListener(barcodeWatcher);
        receiverRegionEdit.getEditText().addTextChangedListener(addressSyncWatcher);
        receiverAddressEdit.getEditText().addTextChangedListener(addressWatcher);
        destSiteEdit.getEditText().addTextChangedListener(destClearWatcher);

        receiverAddressEdit.getEditText().setSingleLine(false);

        // Request codes 1 to 5 given here are the cases of onFilter; the site watcher also gets
        // the handler.
        siteWatcher = new SuggestWatcher(this, destSiteEdit, 1);
        siteWatcher.setFilterType("");
        receiverNameWatcher = new SuggestWatcher(this, receiverEdit, 7, "");
        receiverPhoneWatcher = new SuggestWatcher(this, receiverPhoneEdit, 7, "");
        senderRegionWatcher = new SuggestWatcher(this,senderRegionEdit,8);
        receiverRegionWatcher = new SuggestWatcher(this,receiverRegionEdit,8);

        siteWatcher.setCallbackWithHandler(1, this, handler);
        receiverNameWatcher.setCallback(2,this);
        receiverPhoneWatcher.setCallback(3,this);
        senderRegionWatcher.setCallback(4,this);
        receiverRegionWatcher.setCallback(5,this);

        // The bill number cannot be typed, and its side image is hidden.
        billCodeEdit.getEditText().setEnabled(false);
        billCodeEdit.getImageView().setVisibility(View.GONE);

        // The numbers passed here become scanId: 1001 and 1002 start the scanner with that request
        // code, 1003 and 1005 open region pickers, and 1006 runs the destination lookup.
        billCodeEdit.setOnClickImageView(new ScanClickListener(1001));
        receiptCodeEdit.setOnClickImageView(new ScanClickListener(1002));
        senderRegionEdit.setOnClickImageView(new ScanClickListener(1003));
        receiverRegionEdit.setOnClickImageView(new ScanClickListener(1005));
        receiverAddressEdit.setOnClickImageView(new ScanClickListener(1006));

        receiverNameWatcher.setExtraParam("qryCustomerDisp");
        receiverPhoneWatcher.setExtraParam("qryCustomerDisp");

        receiverPhoneWatcher.setMinLength(1);
        receiverNameWatcher.setPopupWidth(290);
        receiverPhoneWatcher.setPopupWidth(290);
        receiverNameWatcher.setSearchMode(2);
        receiverPhoneWatcher.setSearchMode(1);

        sendView.setMovementMethod(ScrollingMovementMethod.getInstance());
        onSendView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // While a finger is down or moving, the parent is asked not to intercept touches so the
        // scrollable text scrolls inside the outer layout; lifting the finger releases the parent.
        // Returning false lets the view handle the event as usual.
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        onSendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // Leaving the receiver address input starts a destination lookup, which fills the site,
        // destination and sorting center that saveRecord requires.
        receiverAddressEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtils.i("");
                    dispatchFlag = true;
                    queryDestination();
                }
            }
        });

        // Needed for onScanCall to receive scanned sub-numbers; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this); // 注册EventBus
        goodsValueEdit.setAddTextWatcher(this);

        // Network type 0 opens a non-cancelable dialog whose button closes the activity; otherwise
        // the balance is checked by user name and site code or by site code alone, depending on
        // the stored employee type.
        if (NetworkUtils.getNetworkType(this) == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.show_network_conn_not)
                    .setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            ErweimaWzldActivity.this.finish();
                        }
                    })
                    .show();
        }else{
            final String siteCode = PrefsHelper.getString(this, "sitecode");
            String userName = PrefsHelper.getString(this, "username");

            String employeeType = PrefsHelper.getString(this, "employeeType");
            if("".equals(employeeType)){
                //查询工号余额 userName  siteCode
                checkBalance("", userName, siteCode);
            }else{
                //查询网点余额 siteCode
                checkBalance(siteCode,"","");
            }
        }

        checkBillTask = new CheckBillTask(this);
        waybillUploader = new WaybillUploader(this);
        // First quota load; needQuotaRefresh is still false here, so the result is only shown and
        // used as the cap.
        waybillUploader.queryElectronQuota(this);
        paperTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                onPaperTypeChecked(position);
            }
        });

        // Tapping the electronic option reloads the quota in display mode, and clearing the flag
        // keeps that delivery from being taken as a save step.
        electronicPaperRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needQuotaRefresh = false;
                waybillUploader.queryElectronQuota(ErweimaWzldActivity.this);
            }
        });

        String[] payMoneyStrArray = getResources().getStringArray(R.array.pay_money_type);
        paymentTypeAdapter = new ColorSpinnerAdapter(this, payMoneyStrArray);
        paymentTypeSpinner.setAdapter(paymentTypeAdapter);
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long id) {
                paymentTypeAdapter.setHighlightPosition(postion);

                if (postion == 1) { // 到付
                    howMoneyView.setTextColor(Color.RED);
                    isToPay = true;
                } else {
                    howMoneyView.setTextColor(Color.BLACK);
                    isToPay = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * True only while the last address lookup ended with resultType "1"; saveRecord uses it to
     * decide whether the status changes to "9".
     */
    private boolean dispatchResolved = false;

    /**
     * Guard for addressWatcher: true while this code rewrites the address itself, false while the
     * user is typing, when the region prefix is enforced.
     */
    private boolean isAddressNameSame = true;
   /**
    * When the receiver region changes, the address is replaced by the region without "/", the
    * cursor moves to its end, and the region is remembered as the prefix the address must keep.
    * The guard is held true during the rewrite and set false afterwards.
    */
   TextWatcher addressSyncWatcher =new  TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isAddressNameSame=true;
            String address_temp=receiverRegionEdit.getText().replace("/","");
            receiverAddressEdit.getText().replace("/", "");
            receiverAddressEdit.setEditText(address_temp);
            receiverAddressEdit.getEditText().setSelection(address_temp.length());
            receiverRegionText = address_temp;
            isAddressNameSame=false;
        }
    };
    /**
     * Region prefix that addressWatcher requires at the start of the receiver address.
     */
    private String receiverRegionText = "";
    /**
     * Dispatch status sent with the record: it starts at "6", the address lookup replaces it with
     * its resultType or "1", and saveRecord may change it to "9".
     */
    private String jsonStatus = "6";
    /**
     * Address text from just before the current edit, kept so that addressWatcher can restore it.
     */
    private String lastAddressText = "";

   /**
    * Every address change blanks the destination and sorting center, so a new lookup is needed
    * before saving. While the guard is off, an edit that leaves the address not starting with the
    * region is undone: with region "ABC", changing the address to "AB" or to "xABCy" restores the
    * previous text. The restored text starts with the region, so the nested change it triggers is
    * not reverted again.
    */
   TextWatcher addressWatcher =new  TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastAddressText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationView.setText("");
            sortingCenterView.setText("");
            String currentAddress = s.toString();
            if (!isAddressNameSame && !StrUtil.isEmpty(receiverRegionText) && !StrUtil.isEmpty(currentAddress)
                    && (!StrUtil.isEmpty(lastAddressText)&&(!currentAddress.contains(receiverRegionText)
                    || (currentAddress.contains(receiverRegionText) && !(receiverRegionText.equals(currentAddress.substring(0, receiverRegionText.length())))))
            )) {
                receiverAddressEdit.setText(lastAddressText);
            }
        }
    };

   /**
    * Any change to the site text blanks the destination and sorting center, which saveRecord
    * requires, so a new selection or lookup has to fill them again.
    */
   TextWatcher destClearWatcher =new  TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            destinationView.setText("");
            sortingCenterView.setText("");
        }
    };

    /**
     * The receiver address is stored into luDanInfo first, even when the check fails. A code that
     * is empty or does not match the main numbering rule is rejected, and so is an empty address,
     * each with its own toast. queryDestination uses this too, so a lookup can show these toasts.
     */
    public boolean checkBarcode(String code) {
        luDanInfo.setReceiverAddress(receiverAddressEdit.getText().toString());

        String errorMsg = "";
        if (StrUtil.isEmpty(code)) {
            errorMsg = "\u5355\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
        } else if (!CodeRuleMatcher.matchesZhuRule(this, code)) {
            errorMsg = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5355\u53f7";
        } else {
            luDanInfo.setReceiverAddress(StrUtil.emptyIfNull(receiverAddressEdit.getText()));
            if (TextUtils.isEmpty(luDanInfo.getReceiverAddress())) {
                errorMsg = "\u6536\u4ef6\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a";
            } else {
                return true;
            }
        }

        showToast(errorMsg);
        return false;
    }

    /**
     * Last step of the save chain, reached only from onResult after a sufficient balance.
     */
    public void submitToServer() {
        waybillUploader.uploadWaybill(luDanInfo);
    }

    /**
     * desSite from the last successful address lookup; saveRecord compares the chosen site with
     * it.
     */
    private String lastDispatchSite = "";

    /**
     * Resolves the site from the receiver address with "/" removed. resultType gives the status;
     * it becomes "1" when site, site name and description are all present, and only "1" counts as
     * resolved. The site is written through siteWatcher's auto-select, and the panels are
     * refreshed with querySiteInfo in destination mode. A parse error resets the site, the
     * remembered values and the site code, while a request failure clears only the site input, the
     * sorting center and the resolved flag.
     */
    public void queryDestination() {
        if (!checkBarcode(billCodeEdit.getText().toString())) {
            return ;
        }

        String address = receiverAddressEdit.getText().toString().replace("/", "");

        addressLookupTask.queryAddress(address, new AddressLookupTask.AddressCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    dispatchResolved = true;

                    jsonStatus = jsonObject.getString("resultType");

                    String desSite = jsonObject.getString("desSite");
                    String desSiteName = jsonObject.getString("desSiteName");
                    String dessiteDesc = jsonObject.getString("desSiteDes");
                    String desSiteCode = jsonObject.getString("desSiteCode");

                    if(!StrUtil.isEmpty(desSite) && !StrUtil.isEmpty(desSiteName) && !StrUtil.isEmpty(dessiteDesc)) {
                        jsonStatus = "1";
                    }

                    if(StrUtil.isEmpty(jsonStatus) || (!"1".equals(jsonStatus))) {
                        dispatchResolved = false;
                    }

                    siteWatcher.setSelectedBean((CustomFilterBean) null);
                    siteWatcher.setAutoSelectText(true, StrUtil.emptyIfNull(desSite));

                    // Writing the site text fires destClearWatcher, which blanks the destination
                    // and sorting center, so those two are filled in only afterwards.
                    destSiteEdit.setEditText(StrUtil.emptyIfNull(desSite));

                    if(StrUtil.isEmpty(desSite)) {
                        sendView.setVisibility(View.GONE);
                        onSendView.setVisibility(View.GONE);
                        sendView.setText("");
                        onSendView.setText("");
                    } else {
                        querySiteInfo(desSite, false, true);
                    }
                    destinationView.setText(StrUtil.emptyIfNull(dessiteDesc));
                    sortingCenterView.setText(StrUtil.emptyIfNull(desSiteName));

                    siteWatcher.setAutoSelect(false);
                    lastDispatchSite = desSite;
                    lastDispatchSiteName = desSiteName;
                    luDanInfo.setDispatchSiteCode(desSiteCode);
                } catch(Exception ex) {
                    ThrowableExtension.printStackTrace(ex);

                    dispatchResolved = false;
                    destSiteEdit.setEditText("");
                    sortingCenterView.setText("");

                    LogUtils.i("");

                    siteWatcher.setAutoSelect(false);

                    lastDispatchSite = "";
                    lastDispatchSiteName = "";
                    luDanInfo.setDispatchSiteCode("");
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.e("DownloadManagers.onFailure " + "\u5f02\u5e38" + error);

                dispatchResolved = false;
                destSiteEdit.setEditText("");
                sortingCenterView.setText("");

                LogUtils.i("");
            }
        });
    }

    /**
     * The site text is captured before the asynchronous query and written back in the callback,
     * which again blanks the two views through destClearWatcher, so they are filled after it.
     */
    public void queryDispatchSite() {
        final String dest = destSiteEdit.getText().toString();

        destinationQuery.queryDestination(dest, new DestinationQuery.DestinationCallback() {

            @Override
            public void onDestination(String destinationCenter, String dispatchSite) {
                siteWatcher.setSelectedBean((CustomFilterBean) null);
                siteWatcher.setAutoSelectText(true, dest);
                destSiteEdit.setEditText(dest);

                destinationView.setText(StrUtil.emptyIfNull(destinationCenter));
                sortingCenterView.setText(StrUtil.emptyIfNull(dispatchSite));

                siteWatcher.setAutoSelect(false);
            }
        });
    }

    /**
     * 判断是否超过到付金额
     */
    public void queryOverWeightFee() {
        // Uses the heavier of volume and actual weight, and keeps the actual weight when they are
        // equal. A result code of "0000" with no data, or with data not below the entered arrival
        // payment, continues with message 1. Data below the amount, or any other result code,
        // sends message 2, which shows a toast and stops. For example, a fee of 30 against 25
        // continues and a fee of 20 against 25 stops. A parse error or request failure only shows
        // a toast, so the save chain ends there.
        final String senderSite = PrefsHelper.getString(this, "sitename");//寄件网点
        String terminalno = luDanInfo.getDispatchSite();//派件网点
        double weight = Double.valueOf(Double.valueOf(luDanInfo.getVolumWeight()) > Double.valueOf(luDanInfo.getWeight()) ? luDanInfo.getVolumWeight() : luDanInfo.getWeight());
        String type = luDanInfo.getProductType();
        String date = luDanInfo.getSendDate();


        RequestParams params = DataSyncUtils.newParams()
                .add("classType", "")
                .add("sendSite", senderSite)
                .add("dispatchSite", terminalno)
                .add("weight", Double.valueOf(weight))
                .add("timeLimited", type)
                .add("", "")
                .add("sendDate", date)
                .conversionParams2("qryOverWeightFee");

        HttpUtils http = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                    String errorcode = jsonObject.getString("errorcode");
                    if ("0000".equals(errorcode)) {
                        if (!jsonObject.containsKey("data")) {
                            handler.sendEmptyMessage(1);
                        } else if (jsonObject.getDouble("data") == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            double queryOverWeightFee_data = jsonObject.getDouble("data");
                            if (!(queryOverWeightFee_data < Double.valueOf(arrivalPaymentEdit.getText().toString()))) {
                                handler.sendEmptyMessage(1);
                            } else
                                handler.sendEmptyMessage(2);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    showToast("");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast("");
            }
        };

        http.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);
    }

    /**
     * Runs its steps on the thread that created the activity: 0 re-runs queryDispatchSite after a
     * site pick, 1 requests the quota as a save step, 2 reports an insufficient to-pay amount, 3
     * checks the balance with this activity as listener so onResult can upload, and 4 continues a
     * save with requestQuota.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.i("");
                    dispatchFlag = true;
                    queryDispatchSite();
                    break;
                case 1:
                    needQuotaRefresh = true;
                    waybillUploader.queryElectronQuota(ErweimaWzldActivity.this);
                    break;
                case 2:
                    showToast(getResources().getString(R.string.arrival_pay_unenough));
                    break;
                case 3:
                    final String sitecode = PrefsHelper.getString(ErweimaWzldActivity.this, "sitecode");
                    final String userName = PrefsHelper.getString(ErweimaWzldActivity.this, "username");

                    String employeeType = PrefsHelper.getString(ErweimaWzldActivity.this, "employeeType");
                    if("".equals(employeeType)){
                        //查询工号余额 userName  siteCode
                        checkBalanceThen("", userName, sitecode, ErweimaWzldActivity.this);
                    }else{
                        //查询网点余额 siteCode
                        checkBalanceThen(sitecode,"","",ErweimaWzldActivity.this);
                    }

                    break;
                case 4:
                    requestQuota();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 400:
            case 401:
            case 403:
                // The OCR request codes are forwarded to whichever picker was opened last, as
                // recorded in useSenderOcr by the click handler.
                if(useSenderOcr) {
                    senderOcrWindow.onActivityResult(requestCode, resultCode, data);
                } else {
                    receiverOcrWindow.onActivityResult(requestCode, resultCode, data);
                }

                break;
            case 1001:
                String erweima = data.getStringExtra("result");
                // A scanned code containing "-" is treated as a sub-number and not accepted as the
                // main bill number.
                if (erweima.contains("-")) {
                    showToast("\u5f53\u524d\u662f\u5b50\u5355\u53f7,\u4e0d\u80fd\u4f5c\u4e3a\u5f55\u5165\u5355\u53f7!");
                } else {
                    billCodeEdit.setText(erweima);
                }

                break;
            case 1002:
                String huicode = data.getStringExtra("result");
                receiptCodeEdit.setText(huicode);

                break;
        }
    }

    @OnClick({
            R.id.id_actionbar_theme1_break,
            R.id.wzld_ludan_ld_complete,
            R.id.wzld_ludan_ld_delete,
            R.id.gain_code_hui,
            R.id.id_wzld_ld_productclassC,
            R.id.id_wzld_ld_productclassD,
            R.id.id_sub_number_continuity_scan,
        R.id.no_send_title,
        R.id.send_title,
            R.id.ocr_address,
            R.id.ocr_address_receive
    })
    @Override
    public void setViewOnClickListen(View view) {
        // The complete button catches every exception thrown by saveRecord and shows it as a
        // toast; the two tabs switch which range panel is visible; the OCR buttons record which
        // side they belong to before opening the picker.
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.wzld_ludan_ld_complete:
                try {
                    saveRecord();
                } catch (Exception ex) {
                    showToast(ex + "");
                    ThrowableExtension.printStackTrace(ex);
                }

                break;
            case R.id.gain_code_hui:            //回单号获取
                fetchRecallCode();

                break;
            case R.id.wzld_ludan_ld_delete:
                cancelOrder();

                break;
            case R.id.id_wzld_ld_productclassC:
                selectProduct(productCRadio, R.id.id_wzld_ld_productclassC);

                break;
            case R.id.id_wzld_ld_productclassD:
                selectProduct(productDRadio, R.id.id_wzld_ld_productclassD);
                break;
            case R.id.id_sub_number_continuity_scan:    //子单号连续扫描
                Intent subIntent=new Intent(ErweimaWzldActivity.this,MipcaCaptureActivity.class);
                startActivityForResult(subIntent,200);
                break;
            case R.id.no_send_title:
                noSendTitleView.setTextColor(getResources().getColor(R.color.dodgerblue));
                sendTitleView.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                onSendView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);

                break;
            case R.id.send_title:
                noSendTitleView.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                sendTitleView.setTextColor(getResources().getColor(R.color.dodgerblue));
                onSendView.setVisibility(View.GONE);
                sendView.setVisibility(View.VISIBLE);

                break;
            case R.id.ocr_address:
                useSenderOcr = true;
                senderOcrWindow.showImagePicker("", ocrCallback);
                break;
            case R.id.ocr_address_receive:
                useSenderOcr = false;
                receiverOcrWindow.showImagePicker("", ocrCallback);
                break;
        }
    }

    private boolean dispatchFlag = false;

    /**
     * Chooses which OCR picker receives activity results; set by the two OCR buttons.
     */
    private boolean useSenderOcr = true;

    /**
     * True while a save has asked for the quota and is waiting for it; requestQuota and handler
     * message 1 set it, and onPaperTypeChecked and the electronic radio click clear it.
     */
    private boolean needQuotaRefresh = false;

    /**
     * Created on first use and shared by onFilter and ScanClickListener; their ids 2001 and 2002
     * come back as the id of onClick.
     */
    private LocationPickerDialog senderDialog;
    private LocationPickerDialog receiverDialog;

    /**
     * The sender region is joined with "/" separators, which saveRecord removes later. The
     * receiver region is joined without separators and also written into the address, with the
     * cursor at its end; it is remembered as the required prefix and the guard is cleared so that
     * later user edits are checked.
     */
    @Override
    public void onClick(int id, String province, String city, String area) {
        switch (id) {
            case 2001: //寄件
            senderRegionEdit.setEditText(province + "/" +city + "/"+ area);

            break;

            case 2002://收件
                String region=province+city+area;
                receiverRegionEdit.setEditText(region);
                receiverRegionEdit.getEditText().setSelection(region.length());
                receiverAddressEdit.getText().replace("/", "");
                receiverAddressEdit.setEditText(region);
                receiverAddressEdit.getEditText().setSelection(region.length());
                receiverRegionText = region;
                isAddressNameSame=false;
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 取消注册
    }

    /**
     * Once at least three characters are present, a "666" prefix selects and locks product D and
     * any other prefix selects and locks product C; shorter text leaves the product unchanged. For
     * example, "6661234" gives D.
     */
    TextWatcher barcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() >= 3 && editable.toString().substring(0,3).equals("666")) {
                selectProduct(productDRadio, R.id.id_wzld_ld_productclassD);
                setProductEnabled(true);
            }

            if (editable.length() >= 3 && !editable.toString().substring(0,3).equals("666")) {
                selectProduct(productCRadio, R.id.id_wzld_ld_productclassC);
                setProductEnabled(false);
            }

        }
    };


    /**
     * Receives every String posted on the default EventBus, on the main thread. A code that
     * matches no numbering rule, or that equals an existing non-blank line, is answered with
     * SeriesScanBean 500. Otherwise it is appended and answered with 200. Lines are compared
     * untrimmed, so a stored line with extra spaces does not count as the same code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String code) {
        if(!CodeRuleMatcher.matchesAnyCodeRule(this, code)) {
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
            return;
        }

        // 验证 code是不是重复了
        String codesStr = subCodesEdit.getText().toString();
        String[] tempList = codesStr.split("\n");
        ArrayList<String> codes = new ArrayList<>();

        for(int i = 0;i<tempList.length;i++) {
            if(tempList[i] != null && (!"".equals(tempList[i].trim()))){
                codes.add(tempList[i]);
            }
        }

        if(codes.contains(code)) {
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
            return;
        } else {
            codes.add(code);
            StringBuffer sb = new StringBuffer();

            for (String c : codes) {
                sb.append(c + "\n");
            }

            // Rewriting the text from the list drops blank lines and ends every code with a
            // newline.
            subCodesEdit.setText(sb); // 添加到扫描子单号框框里面去
            EventBus.getDefault().post(new SeriesScanBean(200, code));
        }

    }

    /**
     * Click handler for the side images of the custom inputs; scanId 1003 and 1005 open the sender
     * and receiver region pickers, 1006 runs the destination lookup, and any other id starts the
     * scanner with the id as request code for onActivityResult.
     */
    class ScanClickListener implements View.OnClickListener {

        private int scanId;

        public ScanClickListener(int scanId) {
            this.scanId = scanId;
        }

        @Override
        public void onClick(View view) {
            if (scanId == 1003) {
                if (senderDialog == null) {
                    senderDialog = new LocationPickerDialog(ErweimaWzldActivity.this,2001);
                    senderDialog.setOnLocationSelectedListener(ErweimaWzldActivity.this);
                }
                senderDialog.show();
            } else if (scanId == 1005) {
                if (receiverDialog == null) {
                    receiverDialog = new LocationPickerDialog(ErweimaWzldActivity.this,2002);
                    receiverDialog.setOnLocationSelectedListener(ErweimaWzldActivity.this);
                }
                receiverDialog.show();
            }
            else if(scanId == 1006){
                LogUtils.i("" + luDanInfo.getReceiverAddress());
                dispatchFlag = true;
                queryDestination();
            }
            else {
                Intent intent = new Intent(ErweimaWzldActivity.this,
                        MipcaCaptureActivity.class);
                startActivityForResult(intent, scanId);
            }
        }
    }
}
