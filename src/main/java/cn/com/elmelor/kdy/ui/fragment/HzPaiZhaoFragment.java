/*
 * Collects a package-photo record: two photos, a bill code that is scanned or typed, a customer
 * picked through a suggestion watcher, the sender's phone and ID, and the receiver's region and
 * phone, plus a remark. Photo picks go through one PhotoPopWindow and come back through
 * imageCallback, which stores each path and shows a thumbnail. checkInput copies the edit fields
 * into member strings, and saveIdCardInfo then writes them as an IdCardInfo and an OptInfo through
 * the host HzpzActivity's dbUtils. saveState and restoreState keep the photo paths and picker
 * state in a Bundle, also stored in the fragment arguments, so they survive recreation. The host
 * must be an HzpzActivity, because the code casts to it.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.db.IdCardInfo;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanModel;
import cn.com.elmelor.kdy.ui.activity.HzpzActivity;
import cn.com.elmelor.kdy.ui.activity.MipcaCaptureActivity;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.SenderUtils;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.ImageUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.UUID;

public class HzPaiZhaoFragment extends BaseFragment implements LocationPickerDialog.OnLocationSelectedListener {
    @ViewInject(R.id.id_hzpz_city)
    private CustomEditText cityEdit;
    private PhotoPopWindow photoHelper;
    /**
     * Code "1111" fills the first slot with a 600x400 thumbnail built from the path. Any other
     * code fills the second slot, using the passed bitmap and building the thumbnail from the file
     * only when the bitmap is null, as it is when applyBundle replays a restore.
     */
    private PhotoPopWindow.ImageCallback imageCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String imageCode, String imagePath, Bitmap bitmap) {
            if ("1111".equals(imageCode)) {
                imagePath1 = imagePath;
                image1View.setImageBitmap(ImageUtils.createThumbnail(imagePath1, 600, 400));
                image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imagePath2 = imagePath;
                if (bitmap == null) {
                    bitmap = ImageUtils.createThumbnail(imagePath2, 600, 400);
                }
                image2View.setImageBitmap(bitmap);
                image2View.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    };
    @ViewInject(R.id.view_photo_image1)
    private ImageView image1View;
    @ViewInject(R.id.view_photo_image2)
    private ImageView image2View;

    @ViewInject(R.id.id_hzpz_edt_send_phone)
    private EditText senderPhoneEdit;
    @ViewInject(R.id.id_hzpz_edt_send_idcode)
    private EditText senderIdCardEdit;
    @ViewInject(R.id.id_hzpz_edt_shou_phone)
    private EditText receiverPhoneEdit;
    @ViewInject(R.id.id_hzpz_edt_remark)
    private EditText remarkEdit;
    @ViewInject(R.id.id_hzpz_group)
    private RadioGroup credentialsGroup;

    @ViewInject(R.id.view_title_info_txt_station)
    private TextView stationText;
    @ViewInject(R.id.view_title_info_txt_name)
    private TextView nameText;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeEdit;
    private SuggestWatcher employeeSelector;
    @ViewInject(R.id.activity_hzpz_cust_person)
    private CustomEditText custNameEdit;

    private Bundle savedState;
    private String imagePath1;
    private String imagePath2;
    private String photoTag = "test";

    /**
     * Snapshot of the form, filled by checkInput, hasInput and buildLuDanModel; saveIdCardInfo and
     * saveOptRecord read these fields rather than the views, so they rely on checkInput having
     * just run.
     */
    private String photoType;
    private String billCode;
    private String custName;
    private String senderPhone;
    private String senderIdCard;
    private String receiverAddress;
    private String receiverPhone;
    private String remark;

    private Bundle buildSavedState() {
        Bundle bundle = new Bundle();
        writeBundle(bundle);
        return bundle;
    }

    /**
     * Writes nothing while photoHelper is null, that is before initData has created it, so a
     * bundle built then is empty.
     */
    protected void writeBundle(Bundle bundle) {
        if (photoHelper != null) {
            bundle.putString("filePath", photoHelper.getTempFileName());
            bundle.putString("tempFile", photoHelper.getTempFilePath());
            bundle.putString("type", photoHelper.getType());
            bundle.putString("imagePath1", imagePath1);
            bundle.putString("imagePath2", imagePath2);
            bundle.putString("typePhoto", photoType);
            bundle.putString("test", photoTag);

        }
    }

    /**
     * Reverses writeBundle: it restores the picker's temp file name, path and type, reattaches
     * imageCallback, and replays the callback for each non-empty saved path so the thumbnails
     * reappear. It also does nothing while photoHelper is null, so it needs initData to have run
     * first.
     */
    protected void applyBundle(Bundle savedInstanceState) {
        if (photoHelper != null) {
            photoHelper.setTempFileName(savedInstanceState.getString("filePath"));
            photoHelper.setTempFilePath(savedInstanceState.getString("tempFile"));
            photoHelper.setType(savedInstanceState.getString("type"));
            photoHelper.setImageCallback(imageCallback);
            imagePath1 = savedInstanceState.getString("imagePath1");
            if (!TextUtils.isEmpty(imagePath1)) {
                imageCallback.onClick("1111", imagePath1, null);
            }
            imagePath2 = savedInstanceState.getString("imagePath2");
            if (!TextUtils.isEmpty(imagePath2)) {
                imageCallback.onClick("2222", imagePath2, null);
            }
        }
    }

    /**
     * Returns true when the input is rejected and false when it passes, so callers stop on true.
     * It first copies every field into the members. It then fails if any required field or either
     * photo path is empty (the remark is optional), may reject the ID number through
     * SenderUtils.checkIdCard depending on the selected credential, and finally passes only bill
     * codes that CodeRuleMatcher.matchesZhuRule accepts.
     */
    public boolean checkInput() {
        custName = custNameEdit.getText().toString();
        billCode = billCodeEdit.getText().toString();
        senderPhone = senderPhoneEdit.getText().toString();
        senderIdCard = senderIdCardEdit.getText().toString();
        receiverAddress = cityEdit.getText().toString();
        receiverPhone = receiverPhoneEdit.getText().toString();
        remark = remarkEdit.getText().toString();

        if (TextUtils.isEmpty(custName) || TextUtils.isEmpty(billCode) || TextUtils.isEmpty(senderPhone)
                || TextUtils.isEmpty(imagePath1) || TextUtils.isEmpty(imagePath2) || TextUtils.isEmpty(senderIdCard)
                || TextUtils.isEmpty(receiverAddress) || TextUtils.isEmpty(receiverPhone)) {
            showLongToast("");
            return true;
        }
        int checkedId = credentialsGroup.getCheckedRadioButtonId();
        // Finds the checked radio button through the activity; a button in the group must be
        // checked, since an id of -1 finds no view and getText would then fail.
        RadioButton radio = (RadioButton) getActivity().findViewById(checkedId);
        if ("".equals(radio.getText().toString())) {
            if (!SenderUtils.checkIdCard(getActivity(), senderIdCard.toLowerCase())) {
                return true;
            }
        }
        if (TextUtils.isEmpty(billCode) || CodeRuleMatcher.matchesZhuRule(getActivity(), billCode)) {
            return false;
        }
        showLongToast("");
        return true;
    }

    /**
     * Returns true as soon as any field, either photo path or the remark holds text, and false
     * only when all of them are empty; it refreshes the member snapshot the same way checkInput
     * does.
     */
    public boolean hasInput() {
        custName = custNameEdit.getText().toString();
        billCode = billCodeEdit.getText().toString();
        senderPhone = senderPhoneEdit.getText().toString();
        senderIdCard = senderIdCardEdit.getText().toString();
        receiverAddress = cityEdit.getText().toString();
        receiverPhone = receiverPhoneEdit.getText().toString();
        remark = remarkEdit.getText().toString();

        if (TextUtils.isEmpty(custName) && TextUtils.isEmpty(billCode) && TextUtils.isEmpty(senderPhone)
                && TextUtils.isEmpty(imagePath1) && TextUtils.isEmpty(imagePath2) && TextUtils.isEmpty(senderIdCard)
                && TextUtils.isEmpty(receiverAddress) && TextUtils.isEmpty(receiverPhone) && TextUtils.isEmpty(remark)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the views again instead of using the snapshot. It copies only the bill code, sender
     * phone and ID, and receiver address and phone; the customer name, remark and photos are not
     * carried into the model.
     */
    public LuDanModel buildLuDanModel() {
        billCode = billCodeEdit.getText().toString();
        senderPhone = senderPhoneEdit.getText().toString();
        senderIdCard = senderIdCardEdit.getText().toString();
        receiverAddress = cityEdit.getText().toString();
        receiverPhone = receiverPhoneEdit.getText().toString();

        LuDanModel luDan = new LuDanModel();
        luDan.setBillCode(billCode);
        luDan.setSenderPhone(senderPhone);
        luDan.setSenderIdCard(senderIdCard);
        luDan.setReceiverAddress(receiverAddress);
        luDan.setReceiverPhone(receiverPhone);

        int checkedId = credentialsGroup.getCheckedRadioButtonId();
        String credentialType = checkedId == R.id.id_hzpz_idcard ? "" : "";
        luDan.setCredentialsType(credentialType);
        return luDan;
    }

    /**
     * Stops when checkInput rejects the input, which has already shown its own message. Otherwise
     * it builds an IdCardInfo from the member snapshot, the site and employee stored in
     * preferences, and the host's longitude as address_x and latitude as address_y. The record is
     * marked not uploaded with isupload "0" and then saved.
     */
    public void saveIdCardInfo() {
        if (checkInput()) return;
        int checkedId = credentialsGroup.getCheckedRadioButtonId();
        // Uses the same checked radio button that checkInput looked up; its label is stored as the
        // card type.
        RadioButton radio = (RadioButton) getActivity().findViewById(checkedId);

        IdCardInfo idCardInfo = new IdCardInfo();
        idCardInfo.setScanType("12");
        idCardInfo.setId(DbRecordUtils.generateUuid());
        idCardInfo.setSite_code(PrefsHelper.getString(getActivity(), "sitecode"));
        idCardInfo.setSend_name(PrefsHelper.getString(getActivity(), "sitename"));
        idCardInfo.setTake_piece_employee(PrefsHelper.getString(getActivity(), "empname"));
        idCardInfo.setBill_code(billCode);
        idCardInfo.setSend_man_phone(senderPhone);
        idCardInfo.setCard_type(radio.getText().toString());
        idCardInfo.setEnd_pic(imagePath1);
        idCardInfo.setCard_id(senderIdCard);
        idCardInfo.setGoods_pic(imagePath2);
        idCardInfo.setAddress_x(String.valueOf(((HzpzActivity) getActivity()).longitude));
        idCardInfo.setAddress_y(String.valueOf(((HzpzActivity) getActivity()).latitude));
        idCardInfo.setAccept_man_address(receiverAddress);
        idCardInfo.setAccept_man_phone(receiverPhone);
        idCardInfo.setRemark(remark);
        idCardInfo.setPic_format("jpg");

        // End and create dates take the full current date-time, while OptDate takes the date only.
        idCardInfo.setEnd_date(DateUtils.getNowDateTime());
        idCardInfo.setCreate_date(DateUtils.getNowDateTime());
        idCardInfo.setIsupload("0");
        idCardInfo.setUploadtime("");

        idCardInfo.setOptDate(DateUtils.getNowDate());
        idCardInfo.setOpTime(DateUtils.getNowDateTime());

        try {
            ((HzpzActivity) getActivity()).dbUtils.save(idCardInfo);
            saveOptRecord();
            ToastUtils.showToast(getActivity(), "\u6570\u636e\u4fdd\u5b58\u6210\u529f");
        } catch (DbException e) {
            ToastUtils.showToast(getActivity(), "");
        }
    }

    /**
     * Requires employeeSelector to have a selection, because its code and name become the
     * receiving employee and its name also fills the remark. The scan site and scanner come from
     * preferences, and the upload flag starts at "0". The record is written through
     * DbRecordUtils.saveOptInfo with the host's dbUtils.
     */
    private void saveOptRecord() {
        OptInfo optInfo = new OptInfo();
        optInfo.setId(UUID.randomUUID().toString());
        optInfo.setScanSiteCode(PrefsHelper.getString(getActivity(), "sitecode"));
        optInfo.setScanSite(PrefsHelper.getString(getActivity(), "sitename"));
        optInfo.setRecManCode(employeeSelector.getSelected().getCode());
        optInfo.setRecMan(employeeSelector.getSelected().getName());
        optInfo.setBillCode(billCode);
        optInfo.setScanType("");
        optInfo.setScanDate(DateUtils.getNowDateTime());
        optInfo.setScanMan(PrefsHelper.getString(getActivity(), "empname"));
        optInfo.setScanCode(PrefsHelper.getString(getActivity(), "empcode"));
        optInfo.setOpTime(DateUtils.getNowDateTime());
        optInfo.setRemark(employeeSelector.getSelected().getName());
        optInfo.setOptDate(DateUtils.getNowDate());
        optInfo.setIsupload("0");
        optInfo.setUploadtime(DateUtils.getNowDateTime());

        DbRecordUtils.saveOptInfo(getActivity(), ((HzpzActivity) getActivity()).dbUtils, optInfo);
    }

    /**
     * Returns null before the view exists. Otherwise it builds the bundle and also stores it under
     * "savedState" in the arguments, so restoreState can recover it when no instance state is
     * passed. The fragment must have arguments, since getArguments() is used directly.
     */
    public Bundle saveState() {
        savedState = (getView() != null) ? buildSavedState() : null;

        if (savedState != null) {
            getArguments().putBundle("savedState", savedState);
        }

        return savedState;
    }

    public void applySavedState() {
        if (savedState != null) {
            applyBundle(savedState);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_hz_pai_zhao;
    }

    /**
     * Uses the passed instance state and falls back to the copy in the arguments, then returns
     * whether any state was applied. Because applyBundle does nothing without photoHelper, this
     * has effect only after initData.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments().getBundle("savedState");
        }
        savedState = savedInstanceState;
        if (savedState != null) {
            applySavedState();
            return true;
        }
        return false;
    }

    @Override
    public void initData() {
        if (image1View == null || image2View == null) {
            onCreate(null);
            return;
        }

        // Anchored on the first image view; both image slots share this one picker and are told
        // apart by the type code set in the click handler.
        photoHelper = new PhotoPopWindow(getActivity(), image1View);

        stationText.setText(PrefsHelper.getString(getActivity(), "sitename"));
        nameText.setText(PrefsHelper.getString(getActivity(), "empname"));
        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());
        billCodeEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Started from the host activity with request code 200, so the activity receives
                // the result; the case 200 below handles it when the activity passes it on to this
                // fragment.
                activity.startActivityForResult(new Intent(activity, MipcaCaptureActivity.class), 200);
            }
        });
        // saveOptRecord later reads this watcher's current selection.
        employeeSelector = new SuggestWatcher(getActivity(), custNameEdit, 2);

        cityEdit.getEditText().setTextSize(12);
        // Tapping the field's image opens the same region picker as tapping the field itself;
        // ImageClickListener acts only on request code 1005.
        cityEdit.setOnClickImageView(new ImageClickListener(1005));
        // Keeps this fragment instance, and with it the member fields, across configuration
        // changes of the host activity.
        setRetainInstance(true);
    }

    @OnClick({R.id.view_photo_image1, R.id.view_photo_image2, R.id.id_hzpz_city, R.id.id_hz_paizhao_next})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.view_photo_image1:
                // The type is stored on the picker and in photoType, so writeBundle and
                // applyBundle can restore which slot the picker was opened for.
                photoHelper.showImagePicker("1111", imageCallback);
                photoHelper.setType("1111");
                photoType = "1111";
                photoTag = "";
                break;
            case R.id.view_photo_image2:
                photoHelper.showImagePicker("2222", imageCallback);
                photoHelper.setType("2222");
                photoType = "2222";
                photoTag = "";
                break;
            case R.id.id_hz_paizhao_next:
                ((HzpzActivity) getActivity()).showLuDanFragment();
                break;
            case R.id.id_hzpz_city:
                // 1001 is the only type that onClick(type, ...) below accepts; other types are
                // ignored.
                LocationPickerDialog picker = new LocationPickerDialog(getActivity(), 1001);
                picker.setOnLocationSelectedListener(this);
                picker.show();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 200:
                // A scanned code containing '-' is rejected with a toast and leaves the field
                // unchanged; otherwise it replaces the bill code text. This local billCode shadows
                // the field, so the member snapshot stays stale until the next checkInput.
                String billCode = data.getStringExtra("result");
                if (billCode.contains("-")) {
                    showLongToast("\u5f53\u524d\u662f\u5b50\u5355\u53f7,\u4e0d\u80fd\u4f5c\u4e3a\u5f55\u5165\u5355\u53f7!");
                    return;
                }
                billCodeEdit.setText(billCode);
                break;

            case 400:
            case 401:
            case 403:
                // Null before initData; the callback is reattached before forwarding so the picked
                // image reaches this fragment's imageCallback.
                if (photoHelper != null) {
                    photoHelper.setImageCallback(imageCallback);
                    photoHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onClick(int type, String province, String city, String district) {
        if (type != 1001) {
            return;
        }
        // Joins the picks as province/city/district, e.g. "A/B/C", which checkInput then reads as
        // the receiver address.
        cityEdit.setEditText(province + "/" + city + "/" + district);
    }

    /**
     * 地区选择点击事件
     */
    class ImageClickListener implements View.OnClickListener {

        /**
         * Only 1005 opens the picker; any other code makes the listener do nothing.
         */
        private int requestCode;

        public ImageClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            if (requestCode == 1005) {
                LocationPickerDialog picker = new LocationPickerDialog(getActivity(), 1001);
                picker.setOnLocationSelectedListener(HzPaiZhaoFragment.this);
                picker.show();
            }
        }
    }

}
