/*
 * Looks up a bill by its code, shows its details and prints a label for it. A code comes from
 * typed input, a scanner result, an intent extra or a picked suggestion. Each path ends in
 * queryBill, which posts the upper-cased code and fills the bound detail view and the name-value
 * list from the reply. A successful query also stores a local "01" record and keeps the parsed
 * bill in a field, which the print button later turns into a LuDanInfo. Printing runs once the car
 * code lookup calls back.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.binding.DhcxBinding;
import cn.com.elmelor.kdy.adapter.NameValueAdapter;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.DhcxBean;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.CarCodeTask;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.bluetooth.PrintDialogHelper;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.melnodex.lib.ui.MyListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MberInquiryActivity extends BaseActivity implements FilterCallback {
    /**
     * The code input field. getInputBillCode reads it and upper-cases the text for every query and
     * record.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText barcodeInput;

    /**
     * Shows code suggestions for the input field. A picked suggestion reaches onFilter with target
     * id 1.
     */
    private SuggestWatcher scanHelper;


    /**
     * The data-bound detail view. The parsed bill is set on it after each successful query.
     */
    private DhcxBinding detailView;
    private List<NameAndValue> nameValues;
    @ViewInject(R.id.id_mberInquiry_lv)
    private MyListView resultList;
    /**
     * Lists the bill's name-value pairs without the first entry.
     */
    private NameValueAdapter resultAdapter;
    /**
     * Result of the last successful query, or null before any query and after an empty reply.
     * Printing reads from this field, not from the input field.
     */
    private DhcxBean bill;


    /**
     * Shows loading and failure states while PageRequestCallback runs the query.
     */
    @ViewInject(R.id.id_order_detail_page)
    private RequestPageAnimation pageAnimation;

    /**
     * The record id is "<code>_<type>", so repeat queries of the same bill and type overwrite one
     * row, marked not uploaded. The code is upper-cased as it is queried: for "ab12" the id is
     * "AB12_01".
     */
    private void saveBillRecord(String billType) {
        String currentBillCode = getInputBillCode();
        // Nothing is saved for empty input.
        if (StrUtil.isEmpty(currentBillCode)) return;

        BillInfo billinfo = new BillInfo();
        billinfo.setId(currentBillCode + "_" + billType);
        billinfo.setBillCode(currentBillCode);
        billinfo.setType(billType);
        billinfo.setUpdateTime(DateUtils.getCurrentTime());
        billinfo.setIsUpload("0");

        DbRecordUtils.saveOrUpdateBillInfo(dbUtils, billinfo);
    }

    // - 获取输入的单号信息 - 转为大写
    private String getInputBillCode() {
        // Returns "" for null or empty text, so callers can check emptiness without handling null.
        String tempBillCode = barcodeInput.getText();
        if (TextUtils.isEmpty(tempBillCode))
            return "";
        else
            return tempBillCode.toUpperCase();
    }

    /** 输入框的单号合法性验证 - */
    private boolean validateInput() {
        // The code must be non-empty and match at least one loaded code rule. Otherwise a toast is
        // shown and false is returned.
        String currentBillCode = getInputBillCode();
         if (!StrUtil.isEmpty(currentBillCode) && CodeRuleMatcher
                .matchesAnyCodeRule(MberInquiryActivity.this, currentBillCode)) {
            return true;
        }
        showToast("请输入正确的单号");
        return false;
    }

    // 查询按钮
    private void queryBill() {
        // Of the callers, only the query button validates against the code rules first. This
        // method itself checks only that the code is not empty.
        AppUtil.hideKeyboard(this, barcodeInput.getEditText());

        String billcode = getInputBillCode();
        if (TextUtils.isEmpty(billcode)) {
            barcodeInput.getEditText().setError("订单号不允许为空");
            return;
        }

        // The bill code is added to the shared base parameters and converted under the
        // "k8searchBill" key.
        RequestParams params = DataSyncUtils.newParams().add("billCode", billcode).conversionParams("k8searchBill");

        new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl, params,  new RequestListener() {
            @Override
            public void onSuccess(String responseInfo) {
                // An empty body or "{}" counts as "not recorded": the bill is cleared and the
                // failure state is shown.
                if ("{}".equals(responseInfo) || StrUtil.isEmpty(responseInfo)) {
                    bill = null;
                    pageAnimation.showFailure();
                    showToast("当前输入订单还未录入,查询失败!");
                    return;
                }

                 // bill keeps the last successful result. An empty response clears it, so print
                 // has no bill to use.
                 bill = JSONObject.parseObject(responseInfo, DhcxBean.class);

                // Both money fields are formatted before binding, so the detail view and any later
                // print use the formatted strings.
                bill.setToPayment(StrUtil.formatMoney(bill.getToPayment()));
                bill.setGoodsPayment(StrUtil.formatMoney(bill.getGoodsPayment()));
                detailView.setBean(bill);
                // The list starts at index 1, so the first pair is never shown. For five pairs,
                // entries 1 to 4 appear.
                nameValues = bill.getNameAndValuesPjqd(bill);
                /******************************* 更新各种单据信息 **********************************/

                resultAdapter.setItems(nameValues.subList(1,nameValues.size()));
                // The record is saved before the non-electronic check, so traditional bills are
                // recorded too.
                saveBillRecord("01");
                // 非电子单号提示无法打印
                if ("0".equals(bill.getBlElectronic())) {
                    showToast("该单号类型为传统子单,无法打印");
                    return;
                }
            }

        });
    }

    private void printLuDan() {
        // Copies the stored bill's fields into a print record. The scan site comes from the saved
        // "sitename", and the operation time is the moment of printing.
        LuDanInfo luDanInfo = new LuDanInfo();
        luDanInfo.setBillCode(bill.getBillCode());//订单号
        luDanInfo.setProductType(bill.getProductType());//产品类型
        luDanInfo.setDestination(bill.getDestination());//目的站

        luDanInfo.setDispatchSite(bill.getDispatchSite()); //分拣地
        luDanInfo.setDispatchSiteCode(bill.getDispatchSiteCode());
        luDanInfo.setDestinationCenter(bill.getDestinationCenter());//目的中心

        luDanInfo.setCount(bill.getPieceNumber());
        // Line breaks are stripped from the receiver address so it prints as one line. A null
        // address is passed on as null.
        luDanInfo.setReceiverAddress(bill.getAcceptManAddress() == null ? null : bill.getAcceptManAddress().replace("\n",""));
        luDanInfo.setOptTime(DateUtils.getCurrentTime());
        luDanInfo.setRegisterSite(bill.getRegisterSite());

        luDanInfo.setScanSite(PrefsHelper.getString(this, "sitename"));

        luDanInfo.setDispatchMode(bill.getDispatchMode());

        luDanInfo.setSettlementWeight(bill.getWeight());

        luDanInfo.setJsonStatus(bill.getJsonstatus());

        luDanInfo.setReceiverName(bill.getAcceptMan());
        luDanInfo.setReceiverPhone(bill.getAcceptManPhone());

        luDanInfo.setTopayment(bill.getToPayment());
        luDanInfo.setGoodsPayment(bill.getGoodsPayment());
        luDanInfo.setReceipt(bill.getrBillcode());

        luDanInfo.setSenderName(bill.getSendMan());
        luDanInfo.setSenderPhone(bill.getSendManPhone());
        luDanInfo.setSenderCompany(bill.getSendManCompany());
        luDanInfo.setSenderAddress(bill.getSendManAddress());

        luDanInfo.setGoodsName(bill.getGoodsName());
        luDanInfo.setPackType(bill.getPackType());//包装类型
        luDanInfo.setRemark(bill.getRemark());

        CarCodeTask carCodeTask = new CarCodeTask(this);
        // Printing starts only when fetchCarCode calls back. The same luDanInfo object is handed
        // to the print dialog without the form or portrait flags.
        carCodeTask.fetchCarCode(luDanInfo, new CarCodeTask.CarCodeCallback() {
            @Override
            public void onResult(String carNum) {
                //取完车牌则进行打印操作
                PrintDialogHelper dialogHelper=new PrintDialogHelper();
                dialogHelper.handlePrint(MberInquiryActivity.this,luDanInfo,false,false);
            }
        });
    }

    @Override
    @OnClick({R.id.id_mberInquiry_inquiry, R.id.activity_order_detail_iv_break,R.id.id_mberInquiry_print_bt})
    public void setViewOnClickListen(View v) {
        // Back finishes the screen. Query runs only after validation passes. Print uses the stored
        // bill.
        switch (v.getId()) {
            case R.id.activity_order_detail_iv_break:
                finish();
                break;
            case R.id.id_mberInquiry_inquiry:
                if (validateInput()) {
                    queryBill();
                }
                break;
            case R.id.id_mberInquiry_print_bt:
                // Printing needs an electronic bill from an earlier successful query.
                if (bill != null && "0".equals(bill.getBlElectronic())) {
                    showToast("该单号类型为传统子单,无法打印");
                } else if (bill != null) {
                    printLuDan();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nactivitymber_inquiry;
    }

    @Override
    public void onFilter(int sourceId, int targetId, CustomFilterBean filterBean) {
        // Only target id 1, the id registered in initData, starts a query, and only when a
        // suggestion was actually picked.
        switch (targetId) {
            case 1:
                if (filterBean != null) {
                    queryBill();//查询单号是否存在
                }
                break;
            default:
        }
    }

    @Override
    public void initData() {
        // setInputType afterwards replaces the input type that the helper set.
        EditTextUtils.setNumericInputType(barcodeInput.getEditText());
        barcodeInput.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        //获取前一个页面传的单号，如果不为空自动查询
        String code = getIntent().getStringExtra("result");
        // A code passed in as "result" is filled in and queried at once. The cursor is then moved
        // to the end of the text.
        if (StringUtils.isValidString(code)) {
            barcodeInput.setText(code);
            queryBill();//查询单号是否存在
            barcodeInput.getEditText().setSelection(barcodeInput.getText().length());
        }
        // 点击扫描图标打开扫码页面
        barcodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MberInquiryActivity.this,MipcaCaptureActivity.class);
                // Request code 200 is matched in onActivityResult to take the scanned code.
                startActivityForResult(intent, 200);
            }
        });

        // binding comes from BaseActivity and must be a DhcxBinding for this layout.
        detailView = (DhcxBinding) binding;

        // The page starts in its failure state until a query succeeds.
        pageAnimation.showFailure();


        // The list starts empty. queryBill later replaces its items.
        nameValues = new ArrayList<>();
        resultAdapter = new NameValueAdapter(this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setItems(nameValues);

        /***********注册扫描回调监听*************/
        scanHelper = new SuggestWatcher(this, barcodeInput, 4, "01");
        // Target id 1 here is the case handled in onFilter.
        scanHelper.setCallback(1, this);
    }

    @Override
    protected void onDestroy() {
        // The suggestion popup is dismissed before the activity goes away, so it isn't left
        // attached to a finished window.
        scanHelper.dismissPopup();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with request code 200 fills the field and queries. A
        // cancelled scan leaves the input unchanged.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String barcode = data.getStringExtra("result");
            barcodeInput.setText(barcode);
            queryBill();//查询单号是否存在
        }
    }
}
