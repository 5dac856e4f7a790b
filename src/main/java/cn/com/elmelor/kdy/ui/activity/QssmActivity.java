/*
 * Records sign-off scans for waybills: a signer name or a photo plus a waybill code are checked,
 * turned into an OptInfo and saved locally, then shown at the top of a list where each row can be
 * deleted again. Three paths lead into sendUploadMessage: the confirm button, a scanner result and
 * the photo picker callback. Codes that pass CodeRuleMatcher.matchesZhuRule first go to the server
 * through checkBillGoods, which may ask the user to confirm extra charges before addRecord saves.
 * The photo fields imgStr and imgType and the list optInfoList are shared by the callback, the
 * save path, the row delete buttons and the instance-state save and restore.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.DhcxBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.AppUtil;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Sign-off scanning screen; the title bar back button finishes it and the confirm button submits
 * the current inputs.
 */
@SuppressWarnings("deprecation")
public class QssmActivity extends BaseTitleActivity {
    /**
     * Signer name input; its image button opens the photo picker, so a picture can be used instead
     * of a typed name.
     */
    @ViewInject(R.id.activity_zdqs_custom_name)
    private CustomEditText signNameEdit;
    /**
     * Waybill code input with a numeric keyboard; its image button launches the scanner with
     * request code 200.
     */
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeEdit;
    /**
     * When checked, the saved record's qryType is "1", otherwise "0".
     */
    @ViewInject(R.id.id_qianshou_subnumber)
    private CheckBox subNumberCheck;
    @ViewInject(R.id.activity_qssm_listview)
    private ListView listView;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    /**
     * Row delete buttons remove by position from optInfoList, so this adapter's items must stay in
     * the same order as that list.
     */
    private OptInfoAdapter optInfoAdapter;
    /**
     * Records saved in this session, newest first; carried across recreation under the "list" key
     * of the saved state.
     */
    private ArrayList<OptInfo> optInfoList;
    /**
     * Photo picker anchored to the signer field; its temp file name, path and type are saved and
     * restored with the instance state.
     */
    private PhotoPopWindow photoPopup;
    /**
     * Set by the picker callback: imgStr holds the image URL and imgType is "jpg". Both are reset
     * to null after a successful save, so one photo applies to one record only.
     */
    private String imgType, imgStr;


    /**
     * Stores the chosen image URL and submits at once, so picking a photo counts as pressing
     * confirm, with the photo standing in for a typed signer name.
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {

        @Override
        public void onClick(String imageName, String imageUrl, Bitmap bitmap) {
            LogUtils.i("out--拍照点击监听1" + imgStr);
            imgStr = imageUrl;
            imgType = "jpg";
            LogUtils.i("out--拍照点击监听2 = " + imgStr);
            LogUtils.i("存框和图out--拍照点击监听2 = " + photoPopup.getTempFileName() + " ----- "
                    + photoPopup.getTempFilePath());
            LogUtils.i("saveOptInfo out--  拍照saveOptInfo2");
            sendUploadMessage();
        }

    };

    /**
     * Queries the server for the waybill and, when it carries a return bill, cash-on-delivery or
     * freight-collect amount, asks the user to confirm before saving. An empty reply still saves
     * after a toast; the negative button drops the record and leaves both inputs as they were.
     */
    private void checkBillGoods(final OptInfo info) {
        AppUtil.hideKeyboard(this, billCodeEdit.getEditText());
        String memoCode = info.getBillCode();
        // The request carries only the bill code, converted by DataSyncUtils under the
        // k8searchBill identifier.
        RequestParams params = DataSyncUtils.newParams().add("billCode", memoCode).conversionParams("k8searchBill");
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                // An empty string and an empty JSON object both mean the waybill was not found;
                // saving goes ahead anyway.
                if ("{}".equals(result) || StrUtil.isEmpty(result)) {
                    showToast("未查询到运单信息");
                    addRecord(info);
                    return;
                }
                DhcxBean dhcxBean = JSONObject.parseObject(result, DhcxBean.class);

                // Amounts are reformatted before the greater-than-zero checks below and before
                // they appear in the dialog text.
                dhcxBean.setGoodsPayment(StrUtil.formatMoney(dhcxBean.getGoodsPayment()));
                dhcxBean.setToPayment(StrUtil.formatMoney(dhcxBean.getToPayment()));
                // Labels are joined with "/". For example, a return bill code, goodsPayment
                // formatted as 50.00 and toPayment 0 give the receipt label, then "/", the COD
                // label, 50.00 and the yuan unit. A charge whose label comes first is added
                // without its amount.
                String services = "";
                if (!TextUtils.isEmpty(dhcxBean.getrBillcode())) {
                    services = "回单";
                }
                if (!TextUtils.isEmpty(dhcxBean.getGoodsPayment()) && Double.valueOf(dhcxBean.getGoodsPayment()) > 0) {
                    if (TextUtils.isEmpty(services)) {
                        services = "代收货款";
                    } else {
                        services += "/" + "代收货款" + dhcxBean.getGoodsPayment() + "元";
                    }
                }
                if (!TextUtils.isEmpty(dhcxBean.getToPayment()) && Double.valueOf(dhcxBean.getToPayment()) > 0) {
                    if (TextUtils.isEmpty(services)) {
                        services = "到付";
                    } else {
                        services += "/" + "到付" + dhcxBean.getToPayment() + "元";
                    }
                }

                // Any non-empty label needs confirmation; only the positive button goes on to
                // addRecord.
                if (!TextUtils.isEmpty(services)) {
                    DialogUtils.showTwoButtonDialog(QssmActivity.this, "提示", "该票货物有" + services, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            addRecord(info);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // No extra charges, so the record is saved without asking.
                addRecord(info);
            }
        });
    }

    /**
     * Saves the record to the local database and, on success, clears the photo and both inputs and
     * puts the record at the head of the list. When DbRecordUtils.saveOptInfo returns false, a
     * repeated-operation toast is shown and the inputs stay filled so they can be corrected.
     */
    private void addRecord(OptInfo info) {
        if (DbRecordUtils.saveOptInfo(this, dbUtils, info)) {
            imgStr = null;
            imgType = null;
            billCodeEdit.setText("");
            signNameEdit.setText("");
            if (info != null) {
                if (optInfoList != null) {
                    // Index 0 keeps the newest record at the top of the ListView.
                    optInfoList.add(0, info);
                    optInfoAdapter.setItems(optInfoList);
                } else {
                    LogUtils.i("out--  list is null");
                }
            } else {
                LogUtils.i("out--  optInfo is null");
            }
        } else {
            showToast("当前操作重复");
        }

    }

    /**
     * 校验输入并保存签收记录
     */
    private void sendUploadMessage() {
        String message = "";

        String signName = signNameEdit.getText().toString();
        String code;
        code = billCodeEdit.getEditText().getText().toString();
        // Checks run in this order: a signer name (spaces ignored) or a photo, a given name of at
        // least two characters, a non-empty code, then a code matching one of the code rules. Each
        // failure shows its own toast and saves nothing.
        if (!StringUtils.isNullOrEmpty(signName.replace(" ", "")) || !StringUtils.isNullOrEmpty(imgStr)) {
            // An empty name passes here because the photo already satisfied the check above; a
            // one-character name such as "A" is rejected and "AB" passes.
            if (StringUtils.isNullOrEmpty(signName) || signName.length() >= 2) {
                if (!StringUtils.isNullOrEmpty(code)) {
                    if (CodeRuleMatcher.matchesAnyCodeRule(QssmActivity.this, code)) {
                        OptInfo optInfo = new OptInfo();
                        // Each attempt gets a new random id.
                        optInfo.setId(UUID.randomUUID().toString());
                        // Site, employee and user values all come from stored preferences under
                        // sitecode, sitename, empname and username, so the scanner, dispatcher,
                        // recorder and signing site are all the logged-in user and their site.
                        optInfo.setScanSiteCode(PrefsHelper.getString(QssmActivity.this, "sitecode"));
                        optInfo.setScanSite(PrefsHelper.getString(QssmActivity.this, "sitename"));
                        optInfo.setRecManCode("");
                        optInfo.setRecMan("");
                        optInfo.setBillCode(code);
                        optInfo.setScanType("签收");
                        optInfo.setScanDate(DateUtils.getDateTime());
                        optInfo.setScanMan(PrefsHelper.getString(QssmActivity.this, "empname"));
                        optInfo.setScanCode(PrefsHelper.getString(QssmActivity.this, "username"));
                        optInfo.setOpTime(DateUtils.getDateTime());
                        optInfo.setOptDate(DateUtils.getDate());
                        // Marked as not yet uploaded with "0"; uploadtime is still filled with the
                        // current time.
                        optInfo.setIsupload("0");
                        optInfo.setUploadtime(DateUtils.getDateTime());
                        optInfo.setDispachName(PrefsHelper.getString(QssmActivity.this, "empname"));
                        optInfo.setDispachNameCode(PrefsHelper.getString(QssmActivity.this, "username"));
                        optInfo.setRecordName(PrefsHelper.getString(QssmActivity.this, "empname"));
                        optInfo.setRecordCode(PrefsHelper.getString(QssmActivity.this, "username"));
                        optInfo.setSite(PrefsHelper.getString(QssmActivity.this, "sitename"));
                        optInfo.setSiteCode(PrefsHelper.getString(QssmActivity.this, "sitecode"));
                        optInfo.setSignSite(PrefsHelper.getString(QssmActivity.this, "sitename"));
                        optInfo.setSignSiteCode(PrefsHelper.getString(QssmActivity.this, "sitecode"));
                        optInfo.setSignDate(DateUtils.getDateTime());
                        optInfo.setWeight("");
                        optInfo.setToPayMent("");
                        optInfo.setSignRemark("");
                        optInfo.setQryType(subNumberCheck.isChecked() ? "1" : "0");
                        optInfo.setImgstr(imgStr);
                        optInfo.setFileType(imgType);
                        String truename = "";
                        // A typed name takes priority over a photo; with only a photo, the sign
                        // name and the remark both become the picture-sign label.
                        if (!StringUtils.isNullOrEmpty(signName)) {
                            optInfo.setSignName(signName);
                            truename = signName;
                        } else if (imgStr != null) {
                            optInfo.setSignName("图片签收");
                            truename = "图片签收";
                        } else {
                            message = "请输入签收人";
                            showToast(message);
                            return;
                        }
                        optInfo.setRemark(truename);
                        // These codes need the server check first. addRecord then runs from its
                        // callback, so this method returns before any saving.
                        if (CodeRuleMatcher.matchesZhuRule(QssmActivity.this, code)) {
                            checkBillGoods(optInfo);
                            return;
                        }
                        addRecord(optInfo);
                    } else {
                        message = "请输入正确的运单编号";
                        showToast(message);
                    }
                } else {
                    message = "请输入运单编号";
                    showToast(message);
                }
            } else {
                message = "签收人不合法最少输入两位字符";
                showToast(message);
            }
        } else {
            message = "请输入签收人";
            showToast(message);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qssm;
    }

    @Override
    public void initData() {
        // Builds the empty list and adapter, the photo picker and the two input buttons;
        // onRestoreInstanceState uses optInfoAdapter and photoPopup created here.
        LogUtils.i("签收扫描1");
        titleView.setText("签收扫描");
        optInfoList = new ArrayList<OptInfo>();
        optInfoAdapter = new OptInfoAdapter(QssmActivity.this);
        listView.setAdapter(optInfoAdapter);
        optInfoAdapter.setItems(optInfoList);
        photoPopup = new PhotoPopWindow(QssmActivity.this, signNameEdit);
        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());
        billCodeEdit.setOnClickImageView(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Request code 200 brings the scanned text back through onActivityResult.
                startActivityForResult(new Intent(QssmActivity.this, MipcaCaptureActivity.class), 200);
            }
        });
        signNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        signNameEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the name field before the picker opens; saving then happens
                // through photoCallback once a picture is chosen.
                signNameEdit.requestEditFocus();
                photoPopup.showImagePicker("", photoCallback);
            }
        });
        initUploadButton();
        LogUtils.i("签收扫描2");
    }

    /**
     * Bound through the xUtils OnClick annotation to the back button and the confirm button.
     */
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                // Hides the keyboard opened from the bill code field, then submits the inputs.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(billCodeEdit.getEditText().getWindowToken(), 0);
                LogUtils.i("saveOptInfo out--  确定saveOptInfo1");
                sendUploadMessage();
                break;
        }
    }

    /**
     * Each row shows a bill code and a delete button for that record.
     */
    public class OptInfoAdapter extends BaseListAdapter {

        public OptInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // View recycling: a newly inflated row keeps an ItemHolder in its tag, filled by
            // xUtils view injection, and reused rows read it back.
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_qssm, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            OptInfo optInfo = (OptInfo) items.get(position);

            holder.billCodeText.setText(optInfo.getBillCode());
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The row leaves the list only if the database delete succeeds; position is
                    // the one captured when the row was bound.
                    if (DbRecordUtils.deleteOptInfo(QssmActivity.this, QssmActivity.this.dbUtils,
                            QssmActivity.this.optInfoList.get(position))) {
                        QssmActivity.this.optInfoList.remove(position);
                        OptInfoAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        public final class ItemHolder {
            @ViewInject(R.id.item_qssm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_qssm_lydel)
            private LinearLayout deleteButton;
        }

    }

    /**
     * Only successful results are handled; other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // These request codes are passed to the photo picker, which reports the chosen
                // image through photoCallback.
                case 400:
                case 401:
                case 403:
                    photoPopup.onActivityResult(requestCode, resultCode, data);
                    break;
                // Reply from the scanner started in initData: its "result" extra fills the bill
                // code, which is then submitted at once.
                case 200:
                    String code = data.getStringExtra("result");
                    billCodeEdit.setText(code);
                    LogUtils.i("saveOptInfo out--  二维码saveOptInfo3");
                    sendUploadMessage();
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate InstanceState");
        if (savedInstanceState != null) {
            LogUtils.i("onCreate InstanceState is not null");
            // With a saved state present, the list, code and photo state are rebuilt at this
            // point.
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Rebuilds the list, the typed bill code and the photo picker's temp file state from the keys
     * written by onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The "list" key is absent when no record had been saved, and then a new empty list is
            // created.
            optInfoList = (ArrayList<OptInfo>) savedInstanceState
                    .getSerializable("list");
            optInfoAdapter.setItems(optInfoList);
            if (optInfoList == null) {
                optInfoList = new ArrayList<OptInfo>();
                LogUtils.i("onRestoreInstanceState out-- 获得的list为空，现已经实例化");
            }
            // A missing code is restored as an empty field.
            String code = savedInstanceState.getString("code");
            if (StringUtils.isNullOrEmpty(code) || code == null)
                code = "";
            billCodeEdit.setText(code);
            if (billCodeEdit != null)
                LogUtils.i("onRestoreInstanceState out-- code =" + code);
            // 照片
            photoPopup.setTempFileName(savedInstanceState
                    .getString("filePath"));
            photoPopup.setTempFilePath(savedInstanceState
                    .getString("tempFile"));
            photoPopup.setType(savedInstanceState.getString("type"));
            photoPopup.setImageCallback(photoCallback);
            // The saved image URL is replayed through photoCallback, which follows the same path
            // as picking a photo, including sendUploadMessage.
            imgStr = savedInstanceState.getString("imgstr");
            photoCallback.onClick("", imgStr, null);
            LogUtils.i("onRestoreInstanceState out-- popWinPhoto imgstr ="
                    + imgStr);
            LogUtils.i("取框和图onSaveInstanceState in1-- "
                    + photoPopup.getTempFileName() + " ----- "
                    + photoPopup.getTempFilePath());
        }
    }

    /**
     * The list is written under "list" only when it is non-empty. The "filePath" and "tempFile"
     * keys hold the temp file name and path respectively, and the restore side reads them with the
     * same mapping.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 照片
        LogUtils.i("onSaveInstanceState out-- "
                + photoPopup.getTempFileName() + " ----- " +
                photoPopup.getTempFilePath());
        if (optInfoList != null && optInfoList.size() > 0) {
            outState.putSerializable("list", optInfoList);
            LogUtils.i("onSaveInstanceState out-- list.size = " + optInfoList.size());
            LogUtils.i("onSaveInstanceState out-- list.get(0).getBillCode() = "
                    + optInfoList.get(0).getBillCode());
        }
        // An empty field is stored as "" so the restore side finds a string.
        if (billCodeEdit != null) {
            String code = billCodeEdit.getEditText().getText().toString();
            if (StringUtils.isNullOrEmpty(code)) {
                outState.putString("code", "");
            } else {
                outState.putString("code", code);
            }
        }
        if (photoPopup != null) {
            LogUtils.i("存框和图onSaveInstanceState in1-- "
                    + photoPopup.getTempFileName() + " ----- "
                    + photoPopup.getTempFilePath());
            outState.putString("filePath", photoPopup.getTempFileName());
            outState.putString("tempFile", photoPopup.getTempFilePath());
            outState.putString("type", photoPopup.getType());
            outState.putString("imgstr", imgStr);
            LogUtils.i("onSaveInstanceState out-- popWinPhoto imgstr = " + imgStr);
        }
    }
}
