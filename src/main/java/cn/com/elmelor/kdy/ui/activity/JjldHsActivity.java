/*
 * Collects one waybill entry on a single screen, checks it, then runs a chain of server calls
 * before uploading it. Views registered through the static binding adapter are copied into a
 * LuDanInfo by reflection, and saveLuDan validates the result locally. Submitting then goes
 * through a bill-status check, an optional site check of the collection amount, an optional
 * over-weight fee check for to-pay bills, an electronic sub-bill quota check and a prepaid balance
 * check. Each later step starts only when the one before succeeds, and the steps hand off through
 * callbacks and the Handler's message codes 0 to 4 until submitToServer uploads. Text watchers and
 * suggestion pickers keep the region, detailed address, destination site and branch fields in step
 * with one another.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.binding.JjldHsBinding;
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
import cn.com.elmelor.kdy.task.AddressLookupTask;
import cn.com.elmelor.kdy.task.BillCodeFetcher;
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

import com.alibaba.fastjson.JSON;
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
 * 录单页面
 */
public class JjldHsActivity extends BaseActivity implements ResultListener, FilterCallback, WaybillUploader.QuotaCallback, NumberDecimalEditText.TextChangeListener, LocationPickerDialog.OnLocationSelectedListener {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText scanCodeEdit;
    @ViewInject(R.id.view_edittext_huicode)
    private CustomEditText receiptCodeEdit;
    @ViewInject(R.id.id_Jjlr_ld_addressee_regioncounty)
    private CustomEditText addressRegionEdit;
    @ViewInject(R.id.id_Jjlr_ld_addressee_address)
    private CustomEditText addressEdit;
    @ViewInject(R.id.id_Jjlr_ld_mudidi)
    private CustomEditText destinationEdit;
    @ViewInject(R.id.id_Jjlr_ld_fenbodi)
    private TextView branchText;
    @ViewInject(R.id.Jjlr_ld_billgenre)
    private TextView billTypeText;
    @ViewInject(R.id.id_jjludan_chanpin)
    private LinearLayout productLayout;
    @ViewInject(R.id.id_jjludan_chanpin_tv)
    private TextView productText;
    @ViewInject(R.id.id_jjludan_paisong_tv)
    private TextView dispatchText;
    @ViewInject(R.id.id_Jjlr_ld_mdd)
    private TextView destinationText;
    @ViewInject(R.id.Jjlr_ld_weight)
    private EditText weightEdit;

    @ViewInject(R.id.id_hzpz_edt_remark)
    private EditText remarkEdit;
    /**
     * Insured value field; onValueChanged locks it and mirrors the goods value once the goods
     * value reaches 4000, and unlocks it below that.
     */
    @ViewInject(R.id.Jjlr_ld_escorttheemperor)
    private NumberDecimalEditText escortAmountEdit;
    @ViewInject(R.id.Jjlr_ld_goodsvalue)
    private NumberDecimalEditText goodsValueEdit;
    @ViewInject(R.id.id_collection_moeny)
    private NumberDecimalEditText collectionEdit;
    @ViewInject(R.id.Jjlr_ld_arrival_payment)
    private NumberDecimalEditText arrivalPaymentEdit;
    @ViewInject(R.id.Jjlr_ld_amount)
    private NumberDecimalEditText amountEdit;
    @ViewInject(R.id.id_sub_number_input)
    private RelativeLayout subNumberLayout;
    @ViewInject(R.id.id_jjld_ld_receiverName)
    private CustomEditText receiverNameEdit;
    @ViewInject(R.id.id_jjld_ld_receiverPhone)
    private CustomEditText receiverPhoneEdit;
    @ViewInject(R.id.id_Jjlr_ld_company_address)
    private CustomEditText companyAddressEdit;
    /**
     * Suggestion pickers for receiver name, receiver phone and address region; their selections
     * come back through onFilter with actions 2, 3 and 4.
     */
    private SuggestWatcher receiverPicker, phonePicker, regionPicker;
    @ViewInject(R.id.id_ll_order)
    private LinearLayout orderLayout;
    @ViewInject(R.id.id_collection_type)
    private Spinner collectionSpinner;
    @ViewInject(R.id.how_money)
    private TextView howMoneyText;
    //从拍照进入
    @ViewInject(R.id.ocr_address)
    private ImageView ocrImage;

    @ViewInject(R.id.no_send_title)
    private TextView noSendTitle;
    @ViewInject(R.id.send_title)
    private TextView sendTitle;
    @ViewInject(R.id.on_send)
    private TextView onSendText;
    @ViewInject(R.id.send)
    private TextView sendText;
    /**
     * Maps a binding key to the TextView that declared it, filled by setBindingKey while the
     * layout binds; saveLuDan looks up each LuDanInfo field name in it. It is static, so every
     * instance of this activity shares the same map and a later layout overwrites entries with the
     * same key.
     */
    private static HashMap<String, View> viewCache = new HashMap<>();
    /**
     * Queries the electronic sub-bill quota (answered through onQuotaLoaded) and performs the
     * final upload in submitToServer.
     */
    private WaybillUploader quotaTask;
    private CheckBillTask submitTask;
    private GeocodeTask siteTask;
    private AddressLookupTask addressTask;
    private ColorSpinnerAdapter payTypeAdapter;
    /**
     * Latest quota from onQuotaLoaded; it stays null until the first answer arrives, and
     * checkElectronQuota asks again while it is null.
     */
    private ElectronQuotaBean electronQuota;
    private LocationPickerDialog regionPickerDialog;
    private PhotoPopWindow ocrHelper;

    private DecimalFormat priceFormat;
    private TextModel textModel;
    private LuDanInfo luDanInfo;
    private SuggestWatcher addressPicker;
    private DestinationQuery siteQuery;
    /**
     * Region text the detailed address must start with; addressAfterWatcher reverts any edit that
     * breaks this, and it is empty until a region is set.
     */
    private String lastAddress = "";
    /**
     * Status stored as jsonStatus on submit: "6" by default, replaced by the address lookup
     * result, forced to "1" when all three site values come back, and set to "9" in saveLuDan when
     * an auto-matched site was changed by hand.
     */
    private String resultType = "6";
    /**
     * Site and branch name from the last address lookup, compared in saveLuDan to detect a manual
     * change after auto-matching.
     */
    private String lastDesSite = "";
    private String lastDesSiteName = "";

    /**
     * Choice lists passed to the choice screen for request codes 500, 501 and 502; they are built
     * lazily and keep their checked flags between openings.
     */
    private ArrayList<LuDanChoiceModel> billChoices = new ArrayList<>();
    private ArrayList<LuDanChoiceModel> productChoices = new ArrayList<>();
    private ArrayList<LuDanChoiceModel> deliveryChoices = new ArrayList<>();
    /**
     * True while the payment spinner is at position 1; it turns on the arrival-payment checks in
     * saveLuDan, loadSiteMessage and checkArrivalPayment.
     */
    private boolean toPay = false;


    /**
     * 布局Id
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_jjld_hs;
    }

    /**
     * Called by data binding for every view in the layout that sets this attribute, so the field
     * names a layout declares decide which LuDanInfo fields saveLuDan fills.
     */
    @BindingAdapter("android:bindTextViewFieldHs")
    public static void setBindingKey(TextView textView, String field) {

        viewCache.put(field, textView);
    }


    /**
     * The order argument is not read; the order layout is only made visible, and never in the lite
     * edition.
     */
    private void showOrderLayout(OrderBean order) {
        if (!AppUtil.isLiteEdition()) {
            orderLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 检查预付款账户
     *
     * @param recSiteCode 网点编号
     * @param username    用户名
     * @param ownSiteCode 所属网点
     */
    private void checkBalance(String recSiteCode, String username, String ownSiteCode) {
        // Balance check with no callback: the result only reaches the user as a toast or dialog,
        // and submission is not continued.
        checkBalanceWithCallback(recSiteCode, username, ownSiteCode, null);
    }

    /**
     * 检查预付款账户 - 带回调版本
     * @param recSiteCode 网点编号
     * @param username 用户名
     * @param ownSiteCode 所属网点
     * @param callback 结果回调,用于异步获取验证结果
     */
    private void checkBalanceWithCallback(String recSiteCode, String username, String ownSiteCode, final ResultListener callback) {
        // An empty recSiteCode sends the username and own site code with an empty receiving site;
        // otherwise only the receiving site code is sent and the other two are empty.
        RequestParams params = ("".equals(recSiteCode) ? DataSyncUtils.newParams().add("rec", "").add("", username).add("ownsite", ownSiteCode) : DataSyncUtils.newParams().add("rec", recSiteCode).add("", "").add("ownsite", "")).conversionParams("k8qryBalanceAccount");
        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String mResult) {
                // The balance request goes through the base class requestData with its first flag
                // false, unlike loadSiteMessage, which uses the overload without it.
                JSONObject result = JSONObject.parseObject(mResult);
                LogUtils.i("mResult = " + mResult);
                if (result != null && !result.isEmpty()) {
                    double watch = result.getDouble("watchMoney");
                    double curMoney = result.getDouble("curMoney");
                    // Remaining balance is current money minus watch money; for example curMoney
                    // 500 and watchMoney 120 give 380, which counts as funds available.
                    double balanceWatch = curMoney - watch;
                    // With a positive balance and no callback a toast shows both amounts; with a
                    // callback, execution falls through to report success below.
                    if (balanceWatch > 0) {
                        //有预存款
                        if (callback == null) {
                            showToast(getResources().getString(R.string.balance_account_tip1) + curMoney + getResources().getString(R.string.balance_account_tip2) + watch + "");
                        }
                    }

                    // A negative balance stops here: the dialog is shown when there is no
                    // callback, otherwise the callback gets false and onResult shows the message.
                    // A balance of exactly zero passes as success.
                    if (balanceWatch < 0) {
                        //预存款不够
                        String content = "";
                        if (recSiteCode == null || StrUtil.isEmpty(recSiteCode)) {
                            content = "";
                        } else {
                            content = "";
                        }
                        if (callback == null) {
                            DialogUtils.showMessageDialog(JjldHsActivity.this, content);
                        } else {
                            callback.onResult(false, content);
                        }
                        return;
                    }

                    // Reached for a zero or positive balance; in the submit path this calls
                    // onResult(true), which uploads the bill.
                    if (callback != null) {
                        callback.onResult(true, "");
                    }
                } else {
                    // A null or empty response never calls the callback, so a submission waiting
                    // on it stops at this dialog.
                    DialogUtils.showMessageDialog(JjldHsActivity.this, "当前账户无预付款，请开预付款");
                }
            }
        });
    }

    /**
     * 查询网点信息并校验代收货款、到付
     *
     * @param dispSite 网点名称
     * @param submitAfterCheck 校验通过后是否继续录单流程
     * @param skipArrivalCheck 是否只显示网点派送范围
     */
    private void loadSiteMessage(final String dispSite, final boolean submitAfterCheck, final boolean skipArrivalCheck) {
        // Looks up the site by name; the response is expected to be a JSON array whose first
        // element holds the site's flags and limits.
        RequestParams params = DataSyncUtils.newParams()
                .add("site", dispSite)
                .conversionParams("k8qrySiteMessageByName");
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                JSONArray array = JSONArray.parseArray(result);
                JSONObject json = JSONObject.parseObject(array.getString(0));
                String topayment = json.getString("blAllowTopayment");
                String goodsMoeny = json.getString("blAllowAgentMoney");
                String money = json.getString("goodsPaymentLimited");
                String notDispatchRange = json.getString("notDispatchRange");
                String specserviceRange = json.getString("specserviceRange");
                // The not-dispatched and special-service ranges are always refreshed, and the
                // not-dispatched tab is selected, before any payment check runs.
                onSendText.setText(StrUtil.isEmpty(notDispatchRange) ? "" : notDispatchRange);
                sendText.setText(StrUtil.isEmpty(specserviceRange) ? "" : specserviceRange);
                noSendTitle.setTextColor(getResources().getColor(R.color.dodgerblue));
                sendTitle.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                sendText.setVisibility(View.GONE);
                onSendText.setVisibility(View.VISIBLE);
                //网点查询后不需要检查代收和到付
                if (skipArrivalCheck) {
                    return;
                }
                String collection = collectionEdit.getText().toString();
                String arrivalPayment = arrivalPaymentEdit.getText().toString();
                String msg = "";
                // The collection checks run only when a collection amount was typed.
                if (!StrUtil.isEmpty(collection)) {
                    // A "0" agent-money flag means the site does not accept collection, so the
                    // chosen destination is cleared and the site picker filter reset.
                    if ("0".equals(goodsMoeny)) {
                        msg += "";
                        destinationEdit.getEditText().setText(null);
                        addressPicker.setFilterType(null);
                    } else {
                        // The limit applies only when it is a valid positive number. For example a
                        // limit of 2000 with a collection of 2500 triggers the toast, while 1800
                        // passes.
                        if (StringUtils.isValidString(money) && Double.valueOf(money)>0 && Double.valueOf(money) < Double.valueOf(collectionEdit.getText().toString())) {
                            ToastUtil.showShortToast(getApplicationContext(), "[" + dispSite + "]代收不能大于" + priceFormat.format(Double.valueOf(money)));
                            // During submission the limit toast ends the chain here; for a plain
                            // site selection the code continues and still sends message 0.
                            if (submitAfterCheck) {
                                return;
                            }

                        }
                    }
                }

                // A site with a "0" to-pay flag cannot take an arrival payment, so when the
                // spinner is on to-pay and an amount is set the destination is cleared.
                if ("0".equals(topayment) && !StrUtil.isEmpty(arrivalPayment)) {
                    if (toPay) {
                        msg += "";
                        destinationEdit.getEditText().setText(null);
                        addressPicker.setFilterType(null);
                    }
                }


                // Only when no message was built does the chain continue: message 4 resumes
                // submission in checkArrivalPayment, and message 0 refreshes destination and
                // branch from the selected site.
                if (!"".equals(msg)) {
                    ToastUtil.showShortToast(getApplicationContext(), "[" + dispSite + "" + msg);
                } else {
                    handler.sendEmptyMessage(submitAfterCheck ? 4 : 0);
                }
            }
        });
    }

    /**
     * 上传图片
     *
     * @param imagePath
     */
    private void uploadData(final String imagePath) {
        // Sends the picked image file to the OCR endpoint; the progress dialog is dismissed on
        // both error and success.
        showProgressDialog();
        HttpHelper.getInstance().uploadFile(imagePath, HttpRequest.HttpMethod.POST, ApiUrls.ocrUrl, new HttpHelper.HttpCallback() {
            @Override
            public void onError(Exception e, String arg1) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    // Only a code of 200 gives feedback; the response content is not applied to
                    // any field here.
                    int code = jsonObject.getInteger("code");
                    if (code == 200) {
                        ToastUtil.showTopToast("数据请求成功");
                    }
                }
            }
        });

    }


    // 设置自带的OCR中的callback
    private PhotoPopWindow.ImageCallback ocrCallback = new PhotoPopWindow.ImageCallback() {
        // Called by the photo picker with the chosen image; the data string is treated as the
        // image path and uploaded.
        @Override
        public void onClick(String code, String data, Bitmap icon) {
            LogUtils.i("" + data);
            uploadData(data);
        }
    };
    /**
     * 预设微调,防止选择地址后的结果被重置
     */
    private boolean suppressAddressWatch = true;
    /**
     * Fires when the region field changes. It holds suppressAddressWatch on while it rewrites the
     * detailed address, so addressAfterWatcher does not treat that write as an edit to revert.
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
            suppressAddressWatch = true;
            // Slashes are removed, so a region typed as parts separated by "/" becomes one string
            // before it prefixes the address.
            String addRegion = addressRegionEdit.getText().replace("/", "");
            String address = addressEdit.getText().replace("/", "");
            // The detailed address is replaced by the region alone and the cursor put at its end,
            // so the user continues typing after the region.
            addressEdit.setEditText(addRegion);
            addressEdit.getEditText().setSelection(addRegion.length());
            // The new region becomes the required prefix that addressAfterWatcher enforces.
            lastAddress = addRegion;
            suppressAddressWatch = false;
        }
    };

    /**
     * 这个地方是为了在输入框点击地址下拉框的时候清除目的地的数据
     */
    TextWatcher clearWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change to the destination site text, typed or chosen, clears the destination and
            // branch shown for the previous site.
            destinationText.setText("");
            branchText.setText("");
        }
    };

    /**
     * Entry mode read from the "ludan_took" intent extra; 2 is the only value the code treats
     * specially.
     */
    int luDanMode = 0;

    /**
     * In this mode the order is loaded at start and RESULT_OK is returned when leaving by back
     * press or the title bar button.
     */
    private boolean isLuDanMode() {
        return (luDanMode == 2);
    }

    /**
     * 检查电子子单额度
     */
    private void checkElectronQuota() {
        // Runs only when the bill type text matches the fixed value compared here; for any other
        // type nothing happens, so submission does not continue past the quota step.
        String billType = billTypeText.getText().toString();
        if ("".equals(billType)) {
            // Disables every child of the sub-number layout and clears the count field's error
            // before the quota is applied.
            int length = subNumberLayout.getChildCount();
            for (int i = 0; i < length; i++) {
                subNumberLayout.getChildAt(i).setEnabled(false);
            }
            subNumberLayout.setBackgroundResource(R.drawable.input_edt_order_bg2);
            amountEdit.setError(null);

            // Without a quota it asks again; the answer comes back to onQuotaLoaded, which calls
            // this method again.
            if (electronQuota == null) {
                quotaTask.queryElectronQuota(this);
                showToast("当前电子子单额度获取失败,正在重新获取!");
            } else {
                // The count field's maximum follows the remaining sub-bill quota.
                amountEdit.setMaxValue(StatusCodes.getCode(electronQuota.getLeftSub()));
                // needRefresh separates the two callers. When false (start-up, or a bill type
                // change) the quota is only shown, and a non-positive quota clears the count. When
                // true (submission) the quota decides whether the chain goes on.
                if (!needRefresh) {
                    ToastUtil.showTopToast(getApplicationContext(), "当前电子子单额度为:" + electronQuota.getLeftSub());
                    if (electronQuota.getLeftSub() <= 0) amountEdit.setText(null);
                } else {
                    // The flag is cleared before the decision, so a later quota answer not caused
                    // by submission only shows the quota again.
                    String amount = amountEdit.getText().toString();
                    luDanInfo.setCount(amount);
                    needRefresh = false;
                    if (electronQuota.getLeftSub() >= 0) {
                        //判断电子子单额度够不够，如果不够也不可保存
                        if (electronQuota.getLeftSub() < Integer.valueOf(luDanInfo.getCount()) - 1) {

                            // The main bill uses no sub-bill, so count minus one is compared. With
                            // 3 left, a count of 5 needs 4 and is rejected, while a count of 4
                            // needs 3 and continues.
                            showToast("件数不能大于电子子单额度：" + electronQuota.getLeftSub());
                        } else {
                            // Message 3 runs the prepaid balance check with this activity as the
                            // callback; a positive or zero balance then uploads through onResult.
                            handler.sendEmptyMessage(3);

                        }
                    } else {
                        // A negative remaining quota clears the count and ends the submission.
                        amountEdit.setText(null);
                        showToast("当前电子子单额度不足");

                    }
                }
            }

        }
    }

    /**
     * Set just before a quota query that belongs to submission, so checkElectronQuota continues
     * the chain instead of only showing the quota.
     */
    private boolean needRefresh = false;

    @Override
    public void onQuotaLoaded(ElectronQuotaBean quota) {
        // Every quota answer replaces the stored quota and re-runs the check, whichever call
        // requested it.
        electronQuota = quota;
        checkElectronQuota();
    }

    TextWatcher billNoWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 单号输入满三位后清空产品类型
            if (s.length() >= 3) {
                // Whatever the first three characters are, the product type is cleared once the
                // bill code has three or more, so the product must be chosen again for the new
                // code.
                if (s.toString().substring(0, 3).equals("666")) {
                    productText.setText("");
                }
            }
            if (s.length() >= 3) {
                if (!s.toString().substring(0, 3).equals("666")) {
                    productText.setText("");
                }
            }
        }
    };

    // 将界面数据写入录单信息，校验后提交
    private void saveLuDan() {
        // Copies the text of every cached view whose key equals a declared LuDanInfo field name
        // into that field. The fields are assumed to be Strings; a key with no matching field is
        // ignored.
        try {
            Field[] fields = luDanInfo.getClass().getDeclaredFields();
            for (Field field : fields) {
                // The cast assumes every cached view is a TextView, which holds because
                // setBindingKey only takes TextViews.
                TextView view = (TextView) viewCache.get(field.getName());
                if (view != null) {
                    // Access is opened only for the write and closed again, so private fields can
                    // be set without changing how other code sees them.
                    field.setAccessible(true);
                    String value = (view.getText()).toString();
                    field.set(luDanInfo, value);
                    field.setAccessible(false);
                }

            }
        } catch (IllegalAccessException e) {
            // A failed write shows a toast but does not stop the save; the checks below then run
            // on whatever values were copied.
            ThrowableExtension.printStackTrace(e);
            LogUtils.e("");
            showToast("将XML中数据添加到字段失败");
        }


        // Both codes are upper-cased by their getters before validation and storage.
        String billCode = getScanCode();
        String receiptCode = getReceiptCode();
        luDanInfo.setReceipt(receiptCode);
        /* 判断录入的范围 */
        if (!checkBillNo(billCode)) {
            // checkBillNo also copies the detailed address into luDanInfo and rejects an empty
            // address, besides checking the bill code rule.
            return;
        }
        // The count typed in the count field replaces any value copied by reflection; an empty
        // value or zero stops the save.
        String amount = amountEdit.getText().toString();
        luDanInfo.setCount(amount);
        if (StrUtil.isEmptyOrZero(luDanInfo.getCount(), true)) {
            showToast("件数不能为空或0");
            return;
        }
        /*  经济普货判断 */
        if (billCode.substring(0, 3).equals("666") && !luDanInfo.getProductType().equals("")) {
            // Bill codes with and without the 666 prefix are each checked against the product
            // type, and either mismatch stops with the same toast.
            showToast("请将产品类型修改为经济普货");
            return;
        }

        if (!billCode.substring(0, 3).equals("666") && luDanInfo.getProductType().equals("")) {
            showToast("请将产品类型修改为经济普货");
            return;
        }

        // Once an insured value is set, pack type, goods name, sender name and a non-zero goods
        // value are all required.
        if (!TextUtils.isEmpty(luDanInfo.getInsuredValue())) {
            if (TextUtils.isEmpty(luDanInfo.getPackType()) || TextUtils.isEmpty(luDanInfo.getGoodsName())) {
                showToast("包装类型和物品名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(luDanInfo.getSenderName())) {
                showToast("请输入寄件人名称");
                return;
            }
        }
        if (!TextUtils.isEmpty(luDanInfo.getInsuredValue()) && StrUtil.isEmptyOrZero(luDanInfo.getGoodsMoney(), true)) {
            showToast("货物价值不能为空或0");
            return;
        }
        // Both weights are required here because the settlement weight below parses them as
        // numbers.
        if (StrUtil.isEmpty(luDanInfo.getVolumWeight()) || TextUtils.isEmpty(luDanInfo.getVolumWeight())) {
            showToast("体积重不能为空");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getWeight())) {
            showToast("实重不能为空");
            return;
        }
        // A to-pay bill must carry an arrival payment amount.
        if (toPay && TextUtils.isEmpty(arrivalPaymentEdit.getText().toString())) {
            showToast("付款方式为到付的，金额不能为空");
            return;
        }
        // Receiver name and phone are read straight from their inner EditTexts and override
        // anything the reflection copy set.
        luDanInfo.setReceiverName(EditTextUtils.getTextString(receiverNameEdit.getEditText()));
        luDanInfo.setReceiverPhone(EditTextUtils.getTextString(receiverPhoneEdit.getEditText()));
        if (StrUtil.isEmpty(luDanInfo.getReceiverName())) {
            showToast("收件人不能为空");
            return;
        }
        if (StrUtil.isEmpty(luDanInfo.getReceiverPhone())) {
            showToast("收件人手机不能为空");
            return;
        }

        // Spaces are removed from the site name before it is checked and stored.
        String dispSiteText = destinationEdit.getText();
        if (StrUtil.isEmpty(dispSiteText)) {
            showToast("网点不能为空");
            return;
        }

        final String dispSite = dispSiteText.replace(" ", "");
        // A site counts as valid only when it was picked in the suggestion list and a branch is
        // shown; typing a site name alone is not enough.
        if (addressPicker.getSelected() == null || StrUtil.isEmpty(branchText.getText().toString()) || "".equals(dispSite)) {
            showToast("");
            return;
        }
        //是否输的有类似LT的字段
        if (dispSite.toUpperCase().indexOf("") == 0) {
            showToast("非星河录单，禁用LT开头网点");
            return;
        }

        // The receipt code is checked against its code rule only when one was entered.
        if (!StrUtil.isEmpty(luDanInfo.getReceipt())) {
            //回单规则检查
            if (!CodeRuleMatcher.matchesHuiRule(this, luDanInfo.getReceipt())) {
                showToast("");
                return;
            }
        }

        // The region text goes into the binding model and must not be empty.
        textModel.setContent(addressRegionEdit.getText());
        if (StrUtil.isEmpty(textModel.getContent())) {
            showToast("请输入正确的收货地址省市区");
            return;
        }

        // ****************判断电子子单布局中是否有值***********************
        // 默认 是否电子子单
        String billType = billTypeText.getText().toString();
        // Defaults to non-electronic; only the bill type that matches the fixed value is marked
        // electronic.
        luDanInfo.setBlElectronic("0");
        if ("".equals(billType)) {
            // For an electronic bill with more than one piece the sub-bill list is generated into
            // the remark field, replacing anything typed or scanned there.
            if (Integer.parseInt(luDanInfo.getCount()) > 1) {
                String s = "";
                // One line per extra piece, numbered from 2 up to the count: a count of 3 gives
                // the bill code joined with padZero(2) and with padZero(3), two lines in all.
                for (int i = 2; i < Integer.parseInt(luDanInfo.getCount()) + 1; i++) {
                    s = s + billCode + StrUtil.padZero(i) + "\n";
                }
                remarkEdit.setText(s);
            }

            luDanInfo.setBlElectronic("1");
        }
        // The sub-bill numbers are read back from the remark field, so scanned entries added by
        // onScanCall are used as-is for non-electronic bills.
        String billCodeSub = remarkEdit.getText().toString();

        // The validator compares the sub-bill lines against the piece count and shows its own
        // message on failure.
        if (!SubOrderValidator.validateSubOrderNos(this, billCodeSub, luDanInfo.getCount())) {
            return;
        }
        luDanInfo.setBillCodeSub(SubOrderValidator.toSemicolonList(billCodeSub));
        // Outside the lite edition, a goods value of 4000 or more needs an insured value no
        // smaller than it, and the insured value is then set equal to the goods value. For example
        // goods 5000 with insured 6000 passes and is stored as 5000.
        if (!AppUtil.isLiteEdition()) {
            if (Double.parseDouble(StrUtil.zeroIfEmpty(luDanInfo.getGoodsMoney())) >= 4000) {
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
        }
        // The weight comes from the weight field, not from the reflection copy, and it is parsed
        // below.
        luDanInfo.setWeight(weightEdit.getText().toString());
        // Each save gets a fresh id. The sending site, scanner and operator values come from
        // stored preferences, and the record is marked not yet uploaded.
        luDanInfo.setId(DbRecordUtils.generateUuid());
        luDanInfo.setBillCode(billCode);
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
        luDanInfo.setDispatchSite(dispSite);
        // A site code stored as the destination field's tag wins; otherwise the code of the picked
        // suggestion is used.
        String dispatchCode = (String) destinationEdit.getTag();
        if (TextUtils.isEmpty(dispatchCode)) {
            CustomFilterBean selected = addressPicker.getSelected();
            if (selected != null) {
                // 设置网点编码
                luDanInfo.setDispatchSiteCode(selected.getCode());
            }
        } else if (!TextUtils.isEmpty(dispatchCode)) {// 或者通过Tag值获得网点编码
            luDanInfo.setDispatchSiteCode(dispatchCode);
        }

        luDanInfo.setDestinationCenter(branchText.getText().toString().trim());

        if (!TextUtils.isEmpty(companyAddressEdit.getText().toString().trim())) {
            luDanInfo.setReceiverCompany(companyAddressEdit.getText().toString().trim());
        }

        luDanInfo.setRegisterSite(PrefsHelper.getString(this, "sitename"));
        // An empty volume weight is stored as "0" so the parse below cannot fail on it.
        if (TextUtils.isEmpty(luDanInfo.getVolumWeight()))
            luDanInfo.setVolumWeight("0");

        // The settlement weight is the larger of actual and volume weight. For example actual 2.5
        // with volume 3.2 stores "3.2"; a tie keeps the actual weight.
        double real = Double.parseDouble(luDanInfo.getWeight());
        double voum = Double.parseDouble(luDanInfo.getVolumWeight());
        double value = real < voum ? voum : real;
        luDanInfo.setSettlementWeight(value + "");
        luDanInfo.setEmpName(PrefsHelper.getString(this, "empname"));

        // For to-pay bills the freight is left empty; otherwise the arrival payment field's amount
        // is stored as the freight.
        if (toPay) { //到付
            luDanInfo.setPaymentType("");
            //运费设为空
            luDanInfo.setTransportExpenses("");
        } else {
            luDanInfo.setPaymentType("");
            luDanInfo.setTransportExpenses(arrivalPaymentEdit.getText().toString());
            luDanInfo.setTopayment("");
        }

        textModel.getContent().replaceAll("/", "");
        luDanInfo.setReceiverAddress(luDanInfo.getReceiverAddress());
        luDanInfo.setScanType("");
        luDanInfo.setRemark("");

        //自动查网点后判断网点是否改动
        if (desSiteMatched) {
            // Only after an automatic match does a change of site or branch name since that match
            // record status "9"; otherwise the status from the lookup is kept.
            if (!dispSite.equals(lastDesSite) || !branchText.getText().equals(lastDesSiteName)) {
                resultType = "9";
            }
        }
        luDanInfo.setJsonStatus(resultType);

        // Bill code, receipt code and sub-bill codes must not repeat; the validator shows its own
        // message when they do.
        LuDanValidator validator = new LuDanValidator(this);
        if (!validator.isAllUnique(luDanInfo.getBillCode(),
                luDanInfo.getReceipt(), luDanInfo.getBillCodeSub())) {
            return;
        }

        showProgressDialog(false);
        // The remaining steps run only if the server reports the bill status as acceptable. A
        // collection amount above zero is checked against the site first (loadSiteMessage, then
        // message 4); otherwise the chain goes straight to the arrival payment check.
        submitTask.checkBillStatus("", luDanInfo.getBillCode(), new CheckBillTask.BillStatusCallback() {
            @Override
            public void onResult(boolean success) {
                dismissProgressDialog();
                if (success) {
                    String collection = collectionEdit.getText().toString();
                    if (!StrUtil.isEmpty(collection) && Double.valueOf(collection) > 0)
                        // 验证网点的正确性和超不超过货款金额，都在这个方法里面校检了
                        loadSiteMessage(dispSite, true, false);
                    else
                        checkArrivalPayment();

                }
            }
        });
    }

    /**
     * 判断到付。
     */
    private void checkArrivalPayment() {
        // A to-pay bill with a positive arrival amount first has its over-weight fee checked.
        // Every other bill goes on to the quota step with needRefresh set, so the quota answer
        // continues the submission.
        String arrivalPayment = arrivalPaymentEdit.getText().toString();
        if (!StrUtil.isEmpty(arrivalPayment) && Double.valueOf(arrivalPayment) > 0 && toPay) {
            checkOverWeightFee();
        } else {

            needRefresh = true;
            quotaTask.queryElectronQuota(this);
        }
    }

    /**
     * 获得单据类型的选项
     *
     * @return ArrayList<LuDanChoiceModel>
     */
    private ArrayList<LuDanChoiceModel> getBillChoices() {
        // Built once with a single checked entry; afterwards the same list and its flags are
        // reused.
        if (billChoices.size() == 0) {
            LuDanChoiceModel model = new LuDanChoiceModel();
            model.setRadioChecked(true);
            model.setRadioText("");
            billChoices.add(model);
        }
        return billChoices;
    }

    //根据单号获取产品类型的选项
    private ArrayList<LuDanChoiceModel> getProductChoices() {
        // A 666 bill code always rebuilds the list with one checked entry, dropping any previous
        // selection state.
        String firstString = getScanCode();
        if (!StrUtil.isEmpty(firstString) && firstString.startsWith("666")) {
            productChoices.clear();
            LuDanChoiceModel model = new LuDanChoiceModel();
            model.setRadioChecked(true);
            model.setRadioText("");
            productChoices.add(model);
            return productChoices;
        }


        // Other codes rebuild the list only while it has at most one entry, which resets the
        // checked flag each time the screen opens.
        if (productChoices.size() == 0 || productChoices.size() == 1) {
            productChoices.clear();
            LuDanChoiceModel model = new LuDanChoiceModel();
            model.setRadioChecked(true);
            model.setRadioText("");
            productChoices.add(model);
        }
        return productChoices;
    }

    //获取派送方式的选项
    private ArrayList<LuDanChoiceModel> getDeliveryChoices() {
        // Built once with two entries, the first checked by default.
        if (deliveryChoices.size() == 0) {
            LuDanChoiceModel model = new LuDanChoiceModel();
            model.setRadioChecked(true);
            model.setRadioText("");

            LuDanChoiceModel model2 = new LuDanChoiceModel();
            model2.setRadioChecked(false);
            model2.setRadioText("");
            deliveryChoices.add(model);
            deliveryChoices.add(model2);
        }
        return deliveryChoices;
    }

    /**
     * An empty code becomes "" so callers can compare and take substrings without null checks.
     */
    private String getScanCode() {
        String code = scanCodeEdit.getText();
        if (TextUtils.isEmpty(code)) {
            return "";
        } else {
            return code.toUpperCase();
        }
    }

    private String getReceiptCode() {
        String code = receiptCodeEdit.getText();
        if (TextUtils.isEmpty(code)) {
            return "";
        } else {
            return code.toUpperCase();
        }
    }

    /**
     * Asks for a main bill code and writes it to both the input field and luDanInfo.
     */
    private void scanBillCode() {
        new BillCodeFetcher(this).fetchMainBill(new BillCodeFetcher.BillCodeCallback() {
            @Override
            public void onBillCode(String billCode) {
                scanCodeEdit.setText(billCode);
                luDanInfo.setBillCode(billCode);
            }
        });
    }

    /**
     * Same as scanBillCode but for the receipt code field.
     */
    private void scanReceiptCode() {
        new BillCodeFetcher(this).fetchReturnBill(new BillCodeFetcher.BillCodeCallback() {
            @Override
            public void onBillCode(String billCode) {
                receiptCodeEdit.setText(billCode);
                luDanInfo.setReceipt(billCode);
            }
        });
    }

    private void loadOrder() {
        // The order id comes from the intent that started the screen in pickup mode.
        String orderId = getIntent().getStringExtra("orderId");
        RequestParams params = DataSyncUtils.newParams()
                .add("plat", "android")
                .add("orderId", orderId)
                .conversionParams4();
        // The progress dialog is dismissed on cancel, on failure and after success, including when
        // parsing the response throws.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderDetailUrl, params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtils.e("");

                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String mResult = arg0.result;
                    LogUtils.i("mResult= " + mResult);
                    BaseOther otherResp = JSON.parseObject(mResult, BaseOther.class);
                    // A status of 1 means the data holds the order, which only makes the order
                    // layout visible; for any other status the server message is shown when there
                    // is one.
                    if (otherResp.getStatus() == 1) {
                        OrderBean order = JSON.parseObject(otherResp.getData(), OrderBean.class);
                        showOrderLayout(order);
                    } else {
                        String msg = otherResp.getMsg();
                        if (!StrUtil.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("");
                }
                dismissProgressDialog();
            }
        });


    }

    /**
     * 下拉选择后的回调
     * action = 1 ：网点
     * action = 2、3 ：收件人、收件人电话
     * action = 4 ：收件地址省市区
     *
     * @param action
     * @param value
     */
    @Override
    public void onFilter(int requestCode, int action, CustomFilterBean value) {
        // Called by the suggestion pickers after a choice; requestCode is not used, only the
        // action set in initData.
        switch (action) {
            case 1:// 根据网点名称查询网点信息
                if (value != null) {
                    // A picked site is checked with the payment checks on but submission off, so
                    // success sends message 0 to refresh destination and branch.
                    loadSiteMessage(value.getName(), false, false);
                }
                break;
            case 2:
            case 3:
                //清空地址省市区
                addressRegionEdit.setEditText("");
                //清空详细地址
                addressEdit.setEditText("");
                // Choosing a receiver clears both address fields and both receiver fields before
                // refilling them from the bean.
                receiverPhoneEdit.setText("");
                receiverNameEdit.setText("");
                if (value != null) {
                    receiverPicker.setFilterType(null);
                    phonePicker.setFilterType(null);
                    // The writes to the name and phone fields happen while both pickers are in
                    // auto-select and selecting state, and auto-select is switched off afterwards.
                    receiverPicker.setAutoSelect(true);
                    phonePicker.setAutoSelect(true);
                    receiverPicker.setSelecting(true);
                    phonePicker.setSelecting(true);
                    receiverPhoneEdit.setText(value.getName());
                    receiverNameEdit.setText(value.getCode());
                    receiverPicker.setAutoSelect(false);
                    phonePicker.setAutoSelect(false);
                    //设置自动填充 R.id.id_Jjlr_ld_addressee_regioncounty
                    String msg = value.getBlAllowAgentMoney();
                    // When the bean carries an address string it becomes the detailed address,
                    // starts a site lookup and is geocoded to fill in the region.
                    if (!StrUtil.isEmpty(msg)) {
                        EditTextUtils.setTextIfNotEmpty(addressEdit.getEditText(), msg);
                        // 查询网点信息
                        queryDestination();
                        siteTask.geocode(msg, new GeocodeTask.GeocodeCallback() {
                            @Override
                            public void onResult(String region) {
                                if (!StrUtil.isEmpty(region)) {
                                    regionPicker.setAutoSelect(true);
                                    EditTextUtils.setTextIfNotEmpty(addressRegionEdit.getEditText(), region);
                                    regionPicker.setAutoSelect(false);
                                    // Writing the region sets addressWatcher off, which replaces
                                    // the address with the region. The flag is then set and the
                                    // full address written back, so addressAfterWatcher does not
                                    // revert it; the flag is left set afterwards.
                                    suppressAddressWatch = true;
                                    EditTextUtils.setTextIfNotEmpty(addressEdit.getEditText(), msg);
                                }
                            }
                        });
                        // The early return skips the break because nothing follows in this case.
                        return;
                    }
                }


                break;
            case 4:
                //匹配收件地址信息,设置 R.id.id_Jjlr_ld_addressee_regioncounty
                if (value != null) {
                    // A chosen region suggestion clears the region and opens the province, city
                    // and district picker, created on first use with code 1002.
                    addressRegionEdit.setText("");
                    if (regionPickerDialog == null) {
                        regionPickerDialog = new LocationPickerDialog(this, 1002);
                        regionPickerDialog.setOnLocationSelectedListener(this);
                    }
                    regionPickerDialog.show();
                    // The bean's code must be a decimal integer; it becomes the first (province)
                    // index before the picker is positioned.
                    dialogPositions[0] = Integer.parseInt(value.getCode());
                    regionPickerDialog.setSelection(dialogPositions);
                    return;
                }
                break;
            default:
                return;
        }


    }

    @Override
    public void onValueChanged(String newVal, String oldVal) {

        // Outside the lite edition, changes to the goods value drive the insured value field; an
        // empty new value counts as 0 and clears the insured value.
        if (!AppUtil.isLiteEdition()){
            String goods;
            if (StrUtil.isEmpty(newVal)) {
                goods = "0";
                escortAmountEdit.setText("");
            } else {
                goods = newVal;
            }
            // At 4000 or more the insured field is disabled and kept equal to the goods value, for
            // example 4500 shows 4500.
            if (Double.parseDouble(goods) >= 4000) {
                if (escortAmountEdit.isEnabled()) {
                    escortAmountEdit.setEnabled(false);
                    escortAmountEdit.setBackgroundColor(Color.parseColor(""));
                }
                escortAmountEdit.setText(newVal);
            } else {
                // Below 4000 the field is enabled again, and if the previous value was at or above
                // 4000 the insured value resets to "0"; for example going from 4500 to 300 leaves
                // "0".
                if (!escortAmountEdit.isEnabled()) {
                    escortAmountEdit.setEnabled(true);
                    escortAmountEdit.setBackgroundColor(Color.WHITE);
                }
                if (Double.parseDouble(oldVal) >= 4000)
                    escortAmountEdit.setText("0");
            }
        }


    }

    @Override
    public void onResult(boolean success, String message) {
        // Result of the balance check started by message 3: success uploads the bill, failure
        // shows the message in a dialog.
        if (success) {
            submitToServer();
            return;
        }
        DialogUtils.showMessageDialog(this, message);
    }

    // 主要作用初始化数据等操作
    @Override
    public void initData() {
        titleText.setText("");

        // The base class binding is cast to the binding generated for this layout so the text
        // model can be attached.
        final JjldHsBinding binding = (JjldHsBinding) this.binding;


        // Amounts in toasts are formatted with two decimals, for example 2000 becomes "2000.00".
        priceFormat = new DecimalFormat("0.00");
        textModel = new TextModel();
        textModel.setTitle("");
        binding.setModel(textModel);

        //第一次进入界面时需进行初始化//
        luDanInfo = new LuDanInfo();
        ocrHelper = new PhotoPopWindow(this, ocrImage);
        // The lite edition hides the product and order layouts; other code also skips lite-only
        // checks through AppUtil.isLiteEdition.
        if (AppUtil.isLiteEdition()) {
            // 不显示产品布局和订单布局
            productLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);

        }

        EditText editText = scanCodeEdit.getEditText();
        // The visible-password input type lets these fields take letters and digits without the
        // keyboard suggesting words.
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        EditText receiptCode = receiptCodeEdit.getEditText();
        receiptCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        EditTextUtils.setNumericInputType(receiverPhoneEdit.getEditText());

        EditText addressEditText = addressEdit.getEditText();
        addressEditText.setSingleLine(false);//可换行
        addressRegionEdit.getEditText().setTextSize(12);
        addressEdit.getEditText().setTextSize(12);
        destinationEdit.getEditText().setTextSize(12);
        scanCodeEdit.getEditText().setTextSize(12);
        receiptCodeEdit.getEditText().setTextSize(12);
        receiverNameEdit.getEditText().setTextSize(12);
        receiverPhoneEdit.getEditText().setTextSize(12);
        companyAddressEdit.getEditText().setTextSize(12);
        // set watcher
        editText.addTextChangedListener(billNoWatcher);

        /** 添加联动 */
        addressRegionEdit.getEditText().addTextChangedListener(addressWatcher);
        // The address and destination watchers are added here, after the fields are set up, so the
        // setup above does not trigger them.
        addressEdit.getEditText().addTextChangedListener(addressAfterWatcher);
        destinationEdit.getEditText().addTextChangedListener(clearWatcher);
        //禁止换行
        scanCodeEdit.getEditText().setSingleLine();

        /// ********************** set picker ****************************
        addressPicker = new SuggestWatcher(this, destinationEdit, 1);
        // The site picker reports through the Handler as well as onFilter, with action 1; the
        // other three pickers use actions 2, 3 and 4.
        addressPicker.setDefaultText("");
        receiverPicker = new SuggestWatcher(this, receiverNameEdit, 7, "");
        phonePicker = new SuggestWatcher(this, receiverPhoneEdit, 7, "");
        regionPicker = new SuggestWatcher(this, addressRegionEdit, 8);
        addressPicker.setCallbackWithHandler(1, this, handler);
        receiverPicker.setCallback(2, this);
        phonePicker.setCallback(3, this);
        regionPicker.setCallback(4, this);

        // Each icon on a field gets its own request code, which CaptureClickListener uses to pick
        // what the icon does.
        scanCodeEdit.setOnClickImageView(new CaptureClickListener(1002));
        receiptCodeEdit.setOnClickImageView(new CaptureClickListener(1003));
        addressRegionEdit.setOnClickImageView(new CaptureClickListener(1005));
        addressEdit.setOnClickImageView(new CaptureClickListener(1006));
        receiverPicker.setExtraParam("qryCustomerDisp");
        phonePicker.setExtraParam("qryCustomerDisp");
        phonePicker.setMinLength(1);

        receiverPicker.setPopupWidth(290);
        phonePicker.setPopupWidth(290);
        receiverPicker.setSearchMode(2);
        phonePicker.setSearchMode(1);

        sendText.setMovementMethod(ScrollingMovementMethod.getInstance());
        onSendText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving on a scrolling range text, the parent is told not to
        // intercept touches, so the text scrolls instead of the page; lifting the finger releases
        // it.
        sendText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

        onSendText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

        // Leaving the detailed address field starts a site lookup, which first re-runs
        // checkBillNo.
        addressEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtils.i("");
                    queryDestination();
                }
            }
        });

        // 注册
        EventBus.getDefault().register(this);
        // Goods value changes are reported to onValueChanged.
        goodsValueEdit.setAddTextWatcher(this);
        // A network type of 0 blocks the screen with a dialog that can't be dismissed except by
        // closing the activity.
        if (NetworkUtils.getNetworkType(this) == 0) {
            new AlertDialog.Builder(this).setTitle("")
                    .setMessage(R.string.show_network_conn_not).setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        } else {
            String siteCode = PrefsHelper.getString(this, "sitecode");
            String username = PrefsHelper.getString(this, "username");
            String employeeType = PrefsHelper.getString(this, "employeeType");
            // The stored employee type chooses which identity the balance is checked by, matching
            // the two parameter sets in checkBalanceWithCallback.
            if ("".equals(employeeType)) {
                checkBalance("", username, siteCode);
            } else {
                checkBalance(siteCode, "", "");
            }
        }

        // The tasks are created after the listeners and pickers above but before any submission,
        // which needs submitTask and quotaTask.
        submitTask = new CheckBillTask(this);
        quotaTask = new WaybillUploader(this);
        // First quota query at start-up; needRefresh is false, so the answer only shows the quota.
        quotaTask.queryElectronQuota(this);
        siteQuery = new DestinationQuery(this);
        addressTask = new AddressLookupTask();
        siteTask = new GeocodeTask(this);

        try {
            // Any failure reading the mode is only printed, and the screen stays in normal mode.
            luDanMode = getIntent().getIntExtra("ludan_took", 0);

            if (isLuDanMode()) {
                loadOrder();
                showToast("揽件跳转过来");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        String[] payMoneyType = getResources().getStringArray(R.array.pay_money_type);
        payTypeAdapter = new ColorSpinnerAdapter(this, payMoneyType);
        collectionSpinner.setAdapter(payTypeAdapter);
        collectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                payTypeAdapter.setHighlightPosition(position);
                // Spinner position 1 is the to-pay choice: the amount label turns red and the
                // to-pay checks are switched on.
                if (position == 1) {
                    howMoneyText.setTextColor(Color.RED);
                    toPay = true;
                } else {
                    howMoneyText.setTextColor(Color.BLACK);
                    toPay = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Checks bill code presence and code rule, and, as a side effect, copies the detailed address
     * into luDanInfo and requires it to be non-empty.
     */
    public boolean checkBillNo(String str) {

        luDanInfo.setReceiverAddress(addressEdit.getText().toString());
        if (StrUtil.isEmpty(str)) {
            showToast("单号不能为空");
            return false;
        } else if (!CodeRuleMatcher.matchesZhuRule(this, str)) {
            showToast("请输入正确的单号");
            return false;
        } else if (TextUtils.isEmpty(luDanInfo.getReceiverAddress())) {
            showToast("收件地址不能为空");
            return false;
        }


        return true;
    }

    // 录单方法
    public void submitToServer() {
        // send upload request
        quotaTask.uploadAndPrint(luDanInfo, isLuDanMode());
    }


    /**
     * Looks up the destination site from the detailed address, then fills site, destination and
     * branch and loads the site's ranges without payment checks.
     */
    public void queryDestination() {
        LogUtils.i("" + addressEdit.getText().toString());
        /* （网点）----------查询 */
        if (!checkBillNo(getScanCode())) return;

        // Slashes are removed from the address before it is sent.
        final String address = addressEdit.getText().toString().replace("/", "");
        showProgressDialog(true);
        addressTask.queryAddress(address, new AddressLookupTask.AddressCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    // The match starts as true and is turned off below unless the final result
                    // type is "1".
                    desSiteMatched = true;
                    resultType = object.getString("resultType");
                    String desSite = object.getString("desSite");
                    String desSiteName = object.getString("desSiteName");
                    String desSiteDes = object.getString("desSiteDes");

                    // When site, name and description all come back, the match counts as found
                    // whatever type the server reported.
                    if ((!StrUtil.isEmpty(desSite) && !StrUtil.isEmpty(desSiteName) && !StrUtil.isEmpty(desSiteDes))) {
                        resultType = "1";
                    }

                    if (StrUtil.isEmpty(resultType) || !"1".equals(resultType)) {
                        desSiteMatched = false;
                    }

                    addressPicker.setFilterType(null);
                    // The returned site is handed to the picker as an auto-selected text before
                    // the fields are written, and auto-select is switched off once they are.
                    addressPicker.setAutoSelectText(true, desSite);
                    // 设置目的地址网点
                    destinationEdit.setEditText(StrUtil.emptyIfNull(desSite));
                    destinationText.setText(StrUtil.emptyIfNull(desSiteDes));
                    branchText.setText(StrUtil.emptyIfNull(desSiteName));
                    // Without a site the range texts are hidden and cleared instead of being
                    // looked up.
                    if (!StrUtil.isEmpty(desSite)) {
                        loadSiteMessage(desSite, false, true);
                    } else {
                        sendText.setVisibility(View.GONE);
                        onSendText.setVisibility(View.GONE);
                        sendText.setText("");
                        onSendText.setText("");
                    }
                    addressPicker.setAutoSelect(false);
                    dismissProgressDialog();

                    // Stored for saveLuDan, which compares them to the current values to see
                    // whether the match was changed by hand.
                    lastDesSite = desSite;
                    lastDesSiteName = desSiteName;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // A response that can't be parsed clears the site, branch and last match, and
                    // asks for manual entry.
                    desSiteMatched = false;
                    destinationEdit.setEditText("");
                    branchText.setText("");
                    LogUtils.e("");
                    addressPicker.setAutoSelect(false);
                    lastDesSite = "";
                    lastDesSiteName = "";
                    dismissProgressDialog();
                    showToast("地址匹配失败，请手动输入");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtils.e("DownloadManagers.onFailure 异常" + errorMsg);
                // A failed request clears the site and branch but leaves the last matched values
                // as they were.
                desSiteMatched = false;
                destinationEdit.setEditText("");
                branchText.setText("");
                LogUtils.i("");
                dismissProgressDialog();

            }
        });

    }

    private boolean desSiteMatched = false;

    /**
     * Fills destination and branch from the typed site name, keeping the typed text as the
     * selected site.
     */
    public void queryDesSiteByText() {
        final String destinationInput = destinationEdit.getText().toString();
        siteQuery.queryDestination(destinationInput, new DestinationQuery.DestinationCallback() {
            @Override
            public void onDestination(String destination, String branch) {
                addressPicker.setFilterType(null);
                addressPicker.setAutoSelectText(true, destinationInput);
                destinationEdit.setEditText(destinationInput);
                destinationText.setText(StrUtil.emptyIfNull(destination));
                branchText.setText(StrUtil.emptyIfNull(branch));
                addressPicker.setAutoSelect(false);
            }
        });
    }

    /**
     * Asks the server for the over-weight fee of this bill and compares it with the arrival
     * payment to decide whether submission goes on.
     */
    public void checkOverWeightFee() {
        String sendSite = PrefsHelper.getString(this, "sitename");
        String dispatchSite = luDanInfo.getDispatchSite();
        String volumWeight = luDanInfo.getVolumWeight();
        String actWeight = luDanInfo.getWeight();
        // The larger of volume and actual weight is sent: volume 4.0 and actual 3.5 send 4.0.
        double weght = Double.valueOf(Double.valueOf(volumWeight) > Double.valueOf(actWeight) ? volumWeight : actWeight);
        String timeLimited = luDanInfo.getProductType();
        String sendDate = luDanInfo.getSendDate();
        String classType = "";
        RequestParams params = DataSyncUtils.newParams()
                .add("classType", classType)
                .add("sendSite", sendSite)
                .add("dispatchSite", dispatchSite)
                .add("weight", weght)
                .add("timeLimited", timeLimited)
                .add("", "")
                .add("sendDate", sendDate)
                .conversionParams2("qryOverWeightFee");

        // This request is sent with a fresh HttpUtils instead of the base class helper, so no
        // progress dialog is shown for it.
        HttpUtils http = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("");

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showToast("");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String result = arg0.result;
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    // A "0000" code with no data, or with null data, lets submission go on through
                    // message 1.
                    if ("0000".equals(jsonObject.getString("errorcode"))) {
                        if (!jsonObject.containsKey("data")) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        if (jsonObject.getDouble("data") == null) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        double amt = jsonObject.getDouble("data");
                        // A fee not below the arrival payment also continues. For example fee 20
                        // with payment 15 continues, while fee 10 with payment 15 sends message 2,
                        // which shows the insufficient-payment toast and ends the submission.
                        if (!(amt < Double.valueOf(arrivalPaymentEdit.getText().toString()))) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        handler.sendEmptyMessage(2);
                    } else {
                        // Any other error code also ends the submission with message 2.
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("");
                }

            }
        };
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callBack);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data are ignored, whatever the request code.
        if (data == null) {
            return;
        }

        String message = "";
        // The choice screen results for 500, 501 and 502 are applied whatever the result code. All
        // flags are cleared, then the returned position is checked.
        if (requestCode == 500) {//单据布局中的
            int index = data.getIntExtra("position", 0);
            message = data.getStringExtra("val");
            //清除所有选中状态
            for (int i = 0; i < billChoices.size(); i++) {
                LuDanChoiceModel model = billChoices.get(i);
                model.setRadioChecked(false);
            }
            billChoices.get(index).setRadioChecked(true);
            billTypeText.setText(message);
            // Changing the bill type clears the sub-bill list and asks for the quota again, which
            // re-runs checkElectronQuota for the new type.
            remarkEdit.setText("");
            // 重新获取电子子单额度
            quotaTask.queryElectronQuota(this);

        } else if (requestCode == 501) {//产品布局值
            int index = data.getIntExtra("position", 0);
            message = data.getStringExtra("val");
            for (int i = 0; i < productChoices.size(); i++) {
                LuDanChoiceModel model = productChoices.get(i);
                model.setRadioChecked(false);
            }
            productChoices.get(index).setRadioChecked(true);
            productText.setText(message);
        } else if (requestCode == 502) {//派送方式
            int index = data.getIntExtra("position", 0);
            message = data.getStringExtra("val");
            for (int i = 0; i < deliveryChoices.size(); i++) {
                LuDanChoiceModel model = deliveryChoices.get(i);
                model.setRadioChecked(false);
            }
            deliveryChoices.get(index).setRadioChecked(true);
            dispatchText.setText(message);

        } else if (requestCode == 1002 && resultCode == RESULT_OK) {//扫描单号布局
            String result = data.getStringExtra("result");
            // A scanned code containing "-" is refused as the main bill code.
            if (result.contains("-")) {
                showToast("当前是子单号,不能作为录入单号!");
            } else {
                scanCodeEdit.setText(result);
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {//扫描回单号
            String result = data.getStringExtra("result");
            receiptCodeEdit.setText(result);
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 400:
                case 401:
                case 403:
                    ocrHelper.onActivityResult(requestCode, resultCode, data);

                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // In pickup mode the caller is given RESULT_OK before the activity finishes.
        if (isLuDanMode()) {
            setResult(RESULT_OK);
        }

        finish();
        super.onBackPressed();
    }

    /**
     * Province, city and district positions for the region picker; only the first is set, from a
     * region suggestion.
     */
    private int[] dialogPositions = {0, 0, 0};

    /**
     * Click handler for field icons: 1005 opens the region picker, 1006 looks up the site from the
     * address, and any other code opens the scanner with that request code.
     */
    class CaptureClickListener implements View.OnClickListener {
        private int requestCode;

        public CaptureClickListener(int request) {
            requestCode = request;
        }

        @Override
        public void onClick(View v) {
            if (requestCode == 1005) {
                if (regionPickerDialog == null) {
                    regionPickerDialog = new LocationPickerDialog(JjldHsActivity.this, 1002);
                    regionPickerDialog.setOnLocationSelectedListener(JjldHsActivity.this);
                }
                regionPickerDialog.show();
            } else if (requestCode == 1006) {
                LogUtils.i("" + luDanInfo.getReceiverAddress());
                queryDestination();
            } else {
                Intent intent = new Intent(JjldHsActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, requestCode);
            }

        }
    }

    @Override
    public void onClick(int code, String province, String city, String district) {
        // Only the dialog created with code 1002 is handled; selections from any other code are
        // ignored.
        if (code != 1002) {
            return;
        }
        // The region is the plain concatenation of province, city and district, with no separator.
        String e = province + city + district;
        textModel.setContent(e);
        addressRegionEdit.setEditText(e);
        addressRegionEdit.getEditText().setSelection(e.length());
        String address = addressEdit.getText().replace("/", "");
        // The detailed address is reset to the region alone and the region becomes the required
        // prefix, so the address must be retyped after a new region is picked.
        addressEdit.setEditText(e);
        addressEdit.getEditText().setSelection(e.length());
        lastAddress = e;
        // The flag is cleared so the next user edit of the address is checked against the new
        // prefix.
        suppressAddressWatch = false;
    }

    /**
     * 详细地址必须以所选省市区开头，否则恢复修改前的内容
     */
    TextWatcher addressAfterWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.i(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.i(s.toString());
            // Keeps the text before each edit so afterTextChanged can put it back.
            lastAddressText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every address change clears the destination and branch, even when the change is
            // kept.
            destinationText.setText("");
            branchText.setText("");
            // Checks are skipped during programmatic writes, before a region is set, and when
            // either the new or the old text is empty.
            if (suppressAddressWatch || StrUtil.isEmpty(lastAddress) || StrUtil.isEmpty(s.toString()) || StrUtil.isEmpty(lastAddressText)) {
                return;
            }
            String newVal = s.toString();
            // An edit that removes or breaks the region prefix is reverted. For example with
            // prefix "AB", "ABC" is kept, while deleting back to "A" restores the previous text;
            // the restore re-enters this watcher and passes because that text was already
            // accepted.
            if (!newVal.contains(lastAddress)) {
                addressEdit.setText(lastAddressText);
                return;
            }
            if (newVal.contains(lastAddress)) {
                if (!(lastAddress.equals(newVal.substring(0, lastAddress.length())))) {
                    addressEdit.setText(lastAddressText);
                    return;
                }
            }
        }
    };

    private String lastAddressText = "";

    /**
     * Created while the activity is built, so messages are handled on that thread; codes 0 to 4
     * are the steps of the site and submission flows described above.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by loadSiteMessage after a plain site choice; it refreshes destination and
                // branch only if a suggestion is selected.
                case 0:
                    if (addressPicker.getSelected() != null) {
                        queryDesSiteByText();
                    }
                    break;
                // Over-weight check passed: mark the next quota answer as part of submission and
                // query it.
                case 1:
                    needRefresh = true;
                    quotaTask.queryElectronQuota(JjldHsActivity.this);
                    break;
                // Arrival payment below the over-weight fee, or an error code: submission ends
                // with a toast.
                case 2:
                    showToast(getResources().getString(R.string.arrival_pay_unenough));
                    break;
                // Quota is sufficient: run the balance check with this activity as callback,
                // choosing identity by employee type as in initData.
                case 3:
                    String siteCode = PrefsHelper.getString(JjldHsActivity.this, "sitecode");
                    String username = PrefsHelper.getString(JjldHsActivity.this, "username");
                    String employeeType = PrefsHelper.getString(JjldHsActivity.this, "employeeType");
                    if ("".equals(employeeType)) {
                        checkBalanceWithCallback("", username, siteCode, JjldHsActivity.this);
                    } else {
                        checkBalanceWithCallback(siteCode, "", "", JjldHsActivity.this);
                    }
                    break;
                // Collection check passed during submission: continue with the arrival payment
                // step.
                case 4:
                    checkArrivalPayment();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onDestroy() {

        // Picker popups are dismissed before the activity is destroyed, and the event bus
        // registration from initData is removed after.
        addressPicker.dismissPopup();
        receiverPicker.dismissPopup();
        phonePicker.dismissPopup();
        super.onDestroy();

        // un register the event bus.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String result) {
        // Receives scanned codes on the main thread. A code matching no code rule is answered with
        // a 500 event and not stored.
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, result)) {
            showToast("");

            EventBus.getDefault().post(new SeriesScanBean(500, result));
            return;
        }

        // The remark field holds one sub-bill code per line; blank lines are dropped when it is
        // read back.
        String remark = remarkEdit.getText().toString();
        String[] splits = remark.split("\n");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < splits.length; i++) {
            if (splits[i] == null || "".equals(splits[i].trim())) ;
            else {
                list.add(splits[i]);
            }
        }
        // A code already in the list is refused with a 500 event, so no code appears twice.
        if (list.contains(result)) {
            showToast("");
            EventBus.getDefault().post(new SeriesScanBean(500, result));
            return;
        } else {
            list.add(result);
        }

        // The list is written back with a newline after every code, including the last, and the
        // scan is confirmed with a 200 event.
        StringBuffer buffer = new StringBuffer();
        for (String s : list) {
            buffer.append(s + "\n");
        }
        remarkEdit.setText(buffer);
        EventBus.getDefault().post(new SeriesScanBean(200, result));

    }

    @Override
    @OnClick({R.id.gain_code, R.id.gain_code_hui, R.id.id_actionbar_theme1_break, R.id.Jjlr_ld_billgenre, R.id.id_jjludan_chanpin, R.id.id_sub_number_continuity_scan, R.id.id_jjludan_paisong,

            R.id.jjld_ludan_ld_complete/*提交录单*/, R.id.ocr_address, R.id.no_send_title, R.id.send_title})
    public void setViewOnClickListen(View v) {
        Intent intent = null;
        int requestCode = 0;
        switch (v.getId()) {
            case R.id.gain_code:
                scanBillCode();
                return;
            case R.id.gain_code_hui:
                scanReceiptCode();
                return;
            case R.id.id_actionbar_theme1_break:
                if (isLuDanMode()) {
                    setResult(RESULT_OK);
                }
                finish();
                return;
            case R.id.Jjlr_ld_billgenre://单据布局的弹出文字
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan", getBillChoices());
                requestCode = 500;
                break;
            case R.id.id_jjludan_chanpin://产品布局的弹出文字
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan", getProductChoices());
                requestCode = 501;
                break;
            case R.id.id_jjludan_paisong://派送的弹出文字
                intent = new Intent(this, ReduceLuDanChoice.class);
                intent.putExtra("title", "");
                intent.putParcelableArrayListExtra("parcelableLuDan", getDeliveryChoices());
                requestCode = 502;
                break;
            case R.id.id_sub_number_continuity_scan:
                intent = new Intent(this, MipcaCaptureActivity.class);
                requestCode = 200;
                break;
            case R.id.jjld_ludan_ld_complete:
                // A NumberDecimalEditText holding focus loses focus, and its focusability in touch
                // mode, before the form is read.
                View view = this.getCurrentFocus();
                if (view != null) {
                    if (view instanceof NumberDecimalEditText) {
                        view.setFocusableInTouchMode(false);
                        view.clearFocus();
                    }
                }
                // Any exception from the save is shown in a toast instead of ending the activity.
                try {
                    saveLuDan();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("");
                    showToast(e + "");
                }
                return;
            case R.id.ocr_address:
                ocrHelper.showImagePicker("", ocrCallback);
                return;
            case R.id.no_send_title:
                noSendTitle.setTextColor(getResources().getColor(R.color.dodgerblue));
                sendTitle.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                onSendText.setVisibility(View.VISIBLE);
                sendText.setVisibility(View.GONE);
                return;
            case R.id.send_title:
                noSendTitle.setTextColor(getResources().getColor(R.color.bluetooth_print_txt));
                sendTitle.setTextColor(getResources().getColor(R.color.dodgerblue));
                onSendText.setVisibility(View.GONE);
                sendText.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        // Only the cases that break (choice screens and continuous scan) reach here with an intent
        // and request code; all other cases have already returned.
        startActivityForResult(intent, requestCode);
    }
}
