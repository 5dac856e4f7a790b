/*
 * Fetches one order from the server by the "orderId" intent extra, shows it in an editable form,
 * validates the courier's edits and posts the completed pickup back. initData creates an empty
 * OrderBean, sets the electronic-invoice default and starts loadOrder; when the response succeeds,
 * the parsed bean replaces the field and showOrder fills every view. The choice dialogs and the
 * location picker write codes straight into orderBean, while validateInput copies the text fields
 * into it and then calls takeOrder. takeOrder posts a JSON body with query parameters, and on
 * success returns RESULT_OK and closes. Because the load replaces orderBean, any choice recorded
 * before the response arrives is overwritten by the server's values.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.PhoneUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * @description 订单揽件界面
 */
public class OrderTookActivity extends BaseActivity implements LocationPickerDialog.OnLocationSelectedListener {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    /**
     * Labelled "提交" in initData; its click runs the same validation as id_took_order.
     */
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureView;

    @ViewInject(R.id.id_order_detail_orderid)
    private TextView orderIdView;//运单编号
    @ViewInject(R.id.id_order_detail_time)
    private TextView orderTimeView;// 运单时间
    @ViewInject(R.id.id_order_state)
    TextView orderStateView;//运单状态
    @ViewInject(R.id.id_order_updata_time)
    TextView updateTimeView;
    //发件人信息
    @ViewInject(R.id.id_sender)
    private TextView senderNameView;
    @ViewInject(R.id.id_sender_phone)
    private TextView senderPhoneView;
    @ViewInject(R.id.id_sender_city)
    private TextView senderCityView;
    @ViewInject(R.id.id_sender_address)
    private TextView senderAddressView;

    //收件人信息
    @ViewInject(R.id.id_receiver)
    private EditText receiverNameEdit;
    @ViewInject(R.id.id_receiver_phone)
    private EditText receiverPhoneEdit;
    /**
     * Shows the "province-city-district" text written by the location picker. Tapping it opens
     * that picker, and validateInput reads it as receiveAddress.
     */
    @ViewInject(R.id.id_receiver_city)
    private EditText receiverCityEdit;
    @ViewInject(R.id.id_receiver_address)
    private EditText receiverAddressEdit;

    //物品内容
    @ViewInject(R.id.id_goods_name)
    private EditText goodsNameEdit;
    @ViewInject(R.id.id_goods_weight)
    private EditText goodsWeightEdit;
    @ViewInject(R.id.id_goods_count)
    private EditText goodsCountEdit;
    @ViewInject(R.id.id_goods_volume)
    private EditText goodsVolumeEdit;
    @ViewInject(R.id.id_goods_package)
    private EditText goodsPackageEdit;//包裝

    /**
     * Its listener stores "2" when the electronic button is checked and "1" for any other button.
     */
    @ViewInject(R.id.id_order_invoice_type)
    private RadioGroup invoiceTypeGroup;
    @ViewInject(R.id.id_order_invoice_type_ele)
    private RadioButton electronicInvoiceRadio;
    @ViewInject(R.id.id_order_invoice_type_paper)
    private RadioButton paperInvoiceRadio;

    //发件说明
    @ViewInject(R.id.id_goods_value)
    private EditText goodsValueEdit;
    /**
     * Displays the service_fee_type entry at index code-1. The dialog stores which+1, so both
     * directions use the same one-based code.
     */
    @ViewInject(R.id.id_service_feeType)
    private TextView serviceFeeTypeView;//运费支付方式
    @ViewInject(R.id.id_receipt)
    private TextView receiptView;//签单返回
    @ViewInject(R.id.id_send_type)
    private TextView sendTypeView;//派送类型
    @ViewInject(R.id.id_remark)
    private EditText remarkEdit;

    /**
     * Turned into msgNotify "1" when checked and "2" when unchecked at submit time.
     */
    @ViewInject(R.id.id_msg_notify)
    private CheckBox msgNotifyCheckBox;

    /**
     * Starts empty in initData and is replaced wholesale by the parsed server order. It is the
     * single state shared by the views, the dialogs and the request builder.
     */
    private OrderBean orderBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_took;
    }

    @Override
    public void initData() {
        titleView.setText("揽件");
        featureView.setText("提交");

        // The bean must exist before setDefaultInvoiceType writes to it. loadOrder returns before
        // its response, so showOrder runs later from the callback.
        orderBean = new OrderBean();
        setDefaultInvoiceType();
        loadOrder();

        // Registered after the default is set, so that setChecked writes the bean directly. When
        // showOrder later checks a radio button, this listener fires and records the same code
        // again.
        invoiceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the checked id to the invoice code, e.g. the electronic button gives "2"
                // and the paper button gives "1".
                orderBean.setInvoiceType(checkedId == R.id.id_order_invoice_type_ele ? "2" : "1");
            }
        });
    }

    /**
     * Fills every view from the bean and writes defaults back into the bean for missing values, so
     * the later submit sends "" or the default instead of null. Runs only from loadOrder's success
     * branch, inside its try block.
     */
    private void showOrder(OrderBean orderBean) {
        // 运单编号和日期
        orderIdView.setText(orderBean.getOrderId());
        orderTimeView.setText(orderBean.getUpdateTime());
        // 运单状态
        String[] stringArray2 = getResources().getStringArray(R.array.order_state_txt);
        // Status is shifted by one to index the array: status 0 shows element 1 and status -1
        // shows element 0. The array therefore needs at least status+2 entries.
        String orderState = stringArray2[orderBean.getOrderStatus() + 1];
        orderStateView.setText(orderState);
        //设置状态时间
        updateTimeView.setText(orderBean.getUpdateTime());
        //发件人信息
        if (StrUtil.isEmpty(orderBean.getSendManName())) {
            orderBean.setSendManName("");
        }
        senderNameView.setText(orderBean.getSendManName());
        if (StrUtil.isEmpty(orderBean.getSendPhone())) {
            orderBean.setSendPhone("");
        }
        senderPhoneView.setText(orderBean.getSendPhone());
        if (StrUtil.isEmpty(orderBean.getSendAddress())) {
            orderBean.setSendAddress("");
        }
        senderCityView.setText(orderBean.getSendAddress());
        if (StrUtil.isEmpty(orderBean.getSendStreet())) {
            orderBean.setSendStreet("");
        }
        senderAddressView.setText(orderBean.getSendStreet());
        //收件人信息
        if (StrUtil.isEmpty(orderBean.getReceiveName())) {
            orderBean.setReceiveName("");
        }
        receiverNameEdit.setText(orderBean.getReceiveName());
        if (StrUtil.isEmpty(orderBean.getReceivePhone())) {
            orderBean.setReceivePhone("");
        }
        receiverPhoneEdit.setText(orderBean.getReceivePhone());
        if (StrUtil.isEmpty(orderBean.getReceiveAddress())) {
            orderBean.setReceiveAddress("");
        }
        receiverCityEdit.setText(orderBean.getReceiveAddress());
        if (StrUtil.isEmpty(orderBean.getReceiveStreet())) {
            orderBean.setReceiveStreet("");
        }
        receiverAddressEdit.setText(orderBean.getReceiveStreet());


        //物品信息
        if (StrUtil.isEmpty(orderBean.getGoodsName())) {
            // An empty goods name becomes "日用品" both on screen and in the bean, so it passes
            // validation unless the courier clears it.
            orderBean.setGoodsName("日用品");
        }
        goodsNameEdit.setText(orderBean.getGoodsName());
        if (orderBean.getGoodsWeight() == null) {
            orderBean.setGoodsWeight(0.00);
        }
        // Concatenating a Double gives its Java text form, so the default 0.00 appears as "0.0".
        goodsWeightEdit.setText(orderBean.getGoodsWeight() + "");
        goodsCountEdit.setText(orderBean.getGoodsNums() + "");

        if (orderBean.getGoodsVolume() == null) {
            orderBean.setGoodsVolume(0.00);
        }
        goodsVolumeEdit.setText(orderBean.getGoodsVolume() + "");
        if (StrUtil.isEmpty(orderBean.getGoodsPackage())) {
            orderBean.setGoodsPackage("");
        }
        goodsPackageEdit.setText(orderBean.getGoodsPackage());

        if (StrUtil.isEmpty(orderBean.getInvoiceType())) {
            orderBean.setInvoiceType("2");
        }

        // The code must parse as an integer: "1" selects paper and any other number selects
        // electronic. Non-numeric text throws NumberFormatException, which reaches loadOrder's
        // catch and closes the screen.
        RadioButton invoiceTypeRadio = Integer.valueOf(orderBean.getInvoiceType()) == 1
                ? paperInvoiceRadio : electronicInvoiceRadio;
        invoiceTypeRadio.setChecked(true);

        //发件说明
        if (orderBean.getGoodsBaojiashengming() == null) {
            orderBean.setGoodsBaojiashengming(0.00);
        }
        goodsValueEdit.setText(orderBean.getGoodsBaojiashengming() + "");

        // Codes are one-based: "1" shows index 0 and "3" shows index 2. A missing or out-of-range
        // code throws, which loadOrder's catch turns into the parse-error toast and finish().
        serviceFeeTypeView.setText(getResources().getStringArray(R.array.service_fee_type)
                [Integer.valueOf(orderBean.getServiceFeeType()) - 1]);
        receiptView.setText(getResources().getStringArray(R.array.service_sign_type)
                [Integer.valueOf(orderBean.getServiceSignType()) - 1]);
        sendTypeView.setText(getResources().getStringArray(R.array.service_type)
                [Integer.valueOf(orderBean.getServiceType()) - 1]);
        if (StrUtil.isEmpty(orderBean.getOrderRemark())) {
            orderBean.setOrderRemark("");
        }
        remarkEdit.setText(orderBean.getOrderRemark() + "");
        // Without a stored value, the checkbox keeps whatever state the layout gave it.
        if (!StrUtil.isEmpty(orderBean.getMsgNotify())) {
            msgNotifyCheckBox.setChecked(orderBean.getMsgNotify().equals("1"));
            LogUtils.i("value");
        }
        // agreeProtocol has no view; it is only defaulted here and sent unchanged by takeOrder.
        if (StrUtil.isEmpty(orderBean.getAgreeProtocol())) {
            orderBean.setAgreeProtocol("1");
            LogUtils.i("value");
        }
    }

    /**
     * Both submit controls go through validateInput. The three selector rows open single-choice
     * dialogs whose callbacks update the bean and the label together, and the receiver city field
     * opens the region picker.
     */
    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature, R.id.id_rl_service_feeType,
            R.id.id_rl_receipt, R.id.id_receiver_city, R.id.id_rl_send_type, R.id.id_took_order})
    public void setViewOnClickListen(View view) {
        DialogInterface.OnClickListener onClickListener;
        String[] stringArray;
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break://返回键
                finish();
                break;
            case R.id.id_actionbar_theme1_feature://验证
            case R.id.id_took_order://验证数据
                validateInput();
                break;
            case R.id.id_rl_service_feeType:
                stringArray = getStringArray2(R.array.service_fee_type);
                final String[] items0 = stringArray;
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the second item stores "2" and shows items0[1], the inverse of
                        // showOrder's code-1 lookup.
                        orderBean.setServiceFeeType("" + (which + 1));
                        serviceFeeTypeView.setText(items0[which]);
                    }
                };
                DialogUtils.showChoiceDialog(this, stringArray, onClickListener);
                break;
            case R.id.id_rl_receipt:
                stringArray = getStringArray2(R.array.service_sign_type);
                final String[] items1 = stringArray;
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderBean.setServiceSignType("" + (which + 1));
                        receiptView.setText(items1[which]);
                    }
                };
                DialogUtils.showChoiceDialog(this, stringArray, onClickListener);
                break;
            case R.id.id_receiver_city:
                // This activity is the listener, so the chosen region arrives in onClick below.
                LocationPickerDialog dialog = new LocationPickerDialog(OrderTookActivity.this, 1002);
                dialog.setOnLocationSelectedListener(OrderTookActivity.this);
                dialog.show();
                break;
            case R.id.id_rl_send_type:
                stringArray = getStringArray2(R.array.service_type);
                final String[] items2 = stringArray;
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderBean.setServiceType("" + (which + 1));
                        sendTypeView.setText(items2[which]);
                    }
                };
                DialogUtils.showChoiceDialog(this, stringArray, onClickListener);
                break;
            default:
                break;
        }

    }


    public String[] getStringArray2(int id) {
        return getResources().getStringArray(id);
    }

    /**
     * Joins the parts with '-', e.g. "A", "B", "C" gives "A-B-C". The separate parts matter
     * because takeOrder rebuilds receiveAddress from province, city and district, not from the
     * joined string.
     */
    @Override
    public void onClick(int requestCode, String provice, String city, String district) {
        final String address = provice + '-' + city + '-' + district;
        //将地址直接保存下来
        orderBean.setReceiveAddress(address);
        orderBean.setReceiveProvince(provice);
        orderBean.setReceiveCity(city);
        orderBean.setReceiveDistrict(district);
        receiverCityEdit.setText(address);
    }


    /**
     * 设置默认发票类型：电子发票
     */
    private void setDefaultInvoiceType() {
        // Runs before the group listener exists, so the bean is set here as well as the button.
        electronicInvoiceRadio.setChecked(true);
        this.orderBean.setInvoiceType("2");
    }

    /**
     * 验证数据
     */
    private void validateInput() {
        // Checks run in a fixed order, and the first failure shows a toast and returns before
        // anything is written to the bean. Only when every check passes are the values copied in
        // and takeOrder called.
        String receiver = receiverNameEdit.getText().toString();
        // Spaces are removed before the emptiness and mobile-number checks, so a number typed in
        // groups separated by spaces is accepted and stored without them.
        String phone = receiverPhoneEdit.getText().toString().replace(" ", "");
        // Whatever text is here is stored as receiveAddress. The submitted receiveAddress,
        // however, comes from the province, city and district parts, which only the picker or the
        // loaded order sets.
        String address = receiverCityEdit.getText().toString();
        String streetAddress = receiverAddressEdit.getText().toString();

        String goodsName = goodsNameEdit.getText().toString();//物品名称
        String insurance = goodsValueEdit.getText().toString();//保价声明
        String volume = StrUtil.zeroIfEmpty(goodsVolumeEdit.getText().toString());
        String counts = StrUtil.zeroIfEmpty(goodsCountEdit.getText().toString());//物品数量
        String goodsPackage = StrUtil.emptyIfNull(goodsPackageEdit.getText().toString());//包装
        String orderRemark = StrUtil.emptyIfNull(remarkEdit.getText().toString());//派件备注


        //收件人信息

        if (StrUtil.isEmpty(receiver)) {
            showToast("请输入收件人");
            return;
        }
        if (StrUtil.isEmpty(phone)) {
            showToast("请输入收件人手机号");
            return;
        }
        if (!PhoneUtils.isMobileNumber(phone)) {
            showToast("收件人手机号不是正确手机号");
            return;
        }
        if (StrUtil.isEmpty(address)) {
            showToast("请输入收件人所在城市");
            return;
        }

        if (StrUtil.isEmpty(streetAddress)) {
            showToast("请输入收件人详细地址");
            return;
        }
        if (StrUtil.isEmpty(goodsName)) {
            showToast("请输入货物名称");
            return;
        }
        String weight = goodsWeightEdit.getText().toString();
        // Weight is rejected when StrUtil.isEmptyOrZero treats it as empty or zero; insurance is
        // rejected only when empty.
        if (StrUtil.isEmptyOrZero(weight, true)) {
            showToast("请输入货物重量");
            return;
        }

        if (StrUtil.isEmpty(insurance)) {
            showToast("请输入保价金额（>=0且<=20000元）");
            return;
        }

        // The count text must parse as an integer; for example "1.5" throws NumberFormatException
        // out of the click handler instead of showing a toast.
        int num = Integer.valueOf(counts);
        if (num < 1) {
            showToast("货物数量不能小于1");
            return;
        }
        String msgNotify;
        if (msgNotifyCheckBox.isChecked()) {
            msgNotify = "1";
        } else {
            msgNotify = "2";
        }

        // The bean is updated only after all checks pass, so a rejected submit leaves the loaded
        // values untouched.
        orderBean.setReceiveName(receiver);
        orderBean.setReceivePhone(phone);
        orderBean.setReceiveAddress(address);
        orderBean.setReceiveStreet(streetAddress);
        orderBean.setGoodsName(goodsName);
        // Double.valueOf parses the weight, volume and insurance texts. Each must be a decimal
        // number, since text such as "abc" throws.
        double weightG = Double.valueOf(weight);
        orderBean.setGoodsWeight(weightG);
        orderBean.setGoodsNums(num);
        double volumeD = Double.valueOf(volume);
        orderBean.setGoodsVolume(volumeD);
        orderBean.setGoodsPackage(goodsPackage);
        double insuranceD = Double.valueOf(insurance);//保价金额
        orderBean.setGoodsBaojiashengming(insuranceD);
        orderBean.setOrderRemark(orderRemark);
        orderBean.setMsgNotify(msgNotify);

        takeOrder();
    }

    /**
     * 加载订单详情
     */
    private void loadOrder() {
        // The id comes from the launching intent; with no extra it is null and is still added to
        // the request.
        String orderId = getIntent().getStringExtra("orderId");
        RequestParams params = DataSyncUtils.newParams().add("plat", "android")
                .add("orderId", orderId)
                .conversionParams4();
        // Each callback path below dismisses this dialog: onCancelled, onFailure and the end of
        // onSuccess.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderDetailUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("网络异常");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);
                            // The reply is an envelope whose status 1 means success; its data
                            // field is a JSON string parsed again into an OrderBean that replaces
                            // the field.
                            BaseOther baseOther = JSON.parseObject(mResult, BaseOther.class);
                            int status = baseOther.getStatus();
                            if (status == 1) {
                                String data = baseOther.getData();
                                orderBean = JSON.parseObject(data, OrderBean.class);
                                showOrder(orderBean);
                            } else if (!StrUtil.isEmpty(baseOther.getMsg())) {
                                showToast(baseOther.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.e("数据解析异常");
                            showToast("数据解析异常");
                            finish();
                        }
                        // Placed after the try block, so it runs on both the success and the
                        // exception path, including after finish().
                        dismissProgressDialog();
                    }
                });

    }

    /**
     * Flag 1 selects the sender parts and any other value the receiver parts. A null part is
     * concatenated as the text "null", e.g. "null-B-C".
     */
    private String buildAddress(int flag) {
        return flag == 1
                ? orderBean.getSendProvince() + "-" + orderBean.getSendCity() + "-" + orderBean.getSendDistrict()
                : orderBean.getReceiveProvince() + "-" + orderBean.getReceiveCity() + "-" + orderBean.getReceiveDistrict();
    }

    /**
     * 提交订单
     */
    private void takeOrder() {
        // The saved "username" preference is sent as the siteCodeId query parameter.
        String siteCode = PrefsHelper.getString(OrderTookActivity.this, "username");

        // The bean's fields become the request body. Addresses are rebuilt from their parts by
        // buildAddress, and the remark is sent under the key tranRemark.
        String jsonBody = DataSyncUtils.newParams()
                .add("orderId", orderBean.getOrderId())
                .add("sendManName", orderBean.getSendManName()) //寄件人姓名
                .add("sendPhone", orderBean.getSendPhone())
                .add("sendAddress", buildAddress(1))
                .add("sendStreet", orderBean.getSendStreet())
                .add("receiveName", orderBean.getReceiveName())
                .add("receivePhone", orderBean.getReceivePhone())
                .add("receiveAddress", buildAddress(2))
                .add("receiveStreet", orderBean.getReceiveStreet())
                .add("msgNotify", orderBean.getMsgNotify())
                .add("invoiceType", orderBean.getInvoiceType())
                .add("goodsName", orderBean.getGoodsName())
                .add("goodsBaojiashengming", orderBean.getGoodsBaojiashengming())
                .add("goodsWeight", orderBean.getGoodsWeight())
                .add("goodsVolume", orderBean.getGoodsVolume())
                .add("goodsNums", orderBean.getGoodsNums())
                .add("goodsPackage", orderBean.getGoodsPackage())
                .add("serviceType", orderBean.getServiceType())
                .add("serviceFeeType", orderBean.getServiceFeeType())
                .add("serviceSignType", orderBean.getServiceSignType())
                .add("agreeProtocol", orderBean.getAgreeProtocol())
                .add("tranRemark", orderBean.getOrderRemark())
                .add("orderResource", "lbkyapp").conversionParams22();
        // The body is sent as a UTF-8 JSON entity, with the content type set both as a header and
        // on the entity.
        RequestParams params2 = new RequestParams();
        try {
            params2.setHeader("Content-Type", "application/json");
            StringEntity entity = new StringEntity(jsonBody, "UTF-8");
            entity.setContentType("application/json");
            params2.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // orderId travels both in the query string and in the JSON body.
        params2.addQueryStringParameter("siteCodeId", siteCode);
        params2.addQueryStringParameter("plat", "android");
        params2.addQueryStringParameter("orderId", orderBean.getOrderId());
        params2.addQueryStringParameter("type", "5");
        // Every callback path dismisses this dialog, as in loadOrder.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.dealWithOrderUrl,
                params2, new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("网络异常");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);
                            BaseOther baseOther = JSON.parseObject(mResult, BaseOther.class);
                            int status = baseOther.getStatus();
                            // Status 1 tells the caller through RESULT_OK and closes the screen.
                            // Otherwise the server message, or a generic failure toast, is shown
                            // and the form stays open for another attempt.
                            if (status == 1) {
                                showToast("揽件成功");
                                setResult(RESULT_OK);
                                finish();
                            } else if (StrUtil.isEmpty(baseOther.getMsg())) {
                                showToast("揽件失败");
                            } else {
                                showToast(baseOther.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.e("数据解析异常");
                        }
                        dismissProgressDialog();
                    }
                });

    }
}
