/*
 * Records weight-check entries for parcels: the user scans or types a bill code, enters weight,
 * piece count, optional length, width and height, and attaches up to five photos. On confirm,
 * sendUploadMessage reads the inputs into fields and validates them, then saveCheckInfo builds a
 * CheckInfo and saves it as not yet uploaded, unless a pending record with the same bill code
 * exists. After a save it adds the record to the list and clears the form. Photo slots are keyed
 * by the tags "1111" to "5555", which link the picker, the image callback and the instance-state
 * keys. The list adapter deletes a record only while the database still marks it not uploaded.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.db.CheckInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.ImageUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 称重稽查Activity
 */
public class WeightCheckActivity extends BaseTitleActivity
        implements View.OnFocusChangeListener {

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeInput;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    @ViewInject(R.id.view_photo_image1)
    private ImageView photoView1;
    @ViewInject(R.id.view_photo_image2)
    private ImageView photoView2;
    @ViewInject(R.id.view_photo_image3)
    private ImageView photoView3;
    @ViewInject(R.id.view_photo_image4)
    private ImageView photoView4;
    @ViewInject(R.id.view_photo_image5)
    private ImageView photoView5;

    @ViewInject(R.id.id_weight_check_weight)
    private NumberDecimalEditText weightInput;
    @ViewInject(R.id.id_weight_check_amount)
    private EditText amountInput;
    @ViewInject(R.id.id_weight_check_length)
    private EditText lengthInput;
    @ViewInject(R.id.id_weight_check_width)
    private EditText widthInput;
    @ViewInject(R.id.id_weight_check_height)
    private EditText heightInput;
    @ViewInject(R.id.weight_check_listview)
    private ListView checkListView;

    /**
     * Backing list for the adapter; it holds records added during this screen's life only, so both
     * saving and deleting keep it in step with the database by hand.
     */
    private List<CheckInfo> checkInfos;
    private CheckInfoAdapter adapter;
    /**
     * Replaced by a fresh instance in resetForm, so any later picker results and saved temp-file
     * state go through whichever instance is current.
     */
    private PhotoPopWindow photoPicker;

    /**
     * These string fields are a snapshot of the inputs taken by sendUploadMessage; saveCheckInfo
     * reads them rather than the widgets, so it must run only after a successful validation.
     */
    private String billCode;
    private String weight;
    private String amount;
    private String length;
    private String width;
    private String height;
    /**
     * Photo paths per slot; null means no photo, and the null is stored as-is in the PIC columns.
     */
    private String imagePath1;
    private String imagePath2;
    private String imagePath3;
    private String imagePath4;
    private String imagePath5;
    /**
     * Read by the input filters at each keystroke, so it allows one digit after the decimal point.
     */
    private int decimalDigits = 1;

    /**
     * Shared by the picker and by restoreImagePaths; the type tag picks which path field and
     * ImageView to update, and unknown tags are ignored.
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String type, String path, Bitmap bitmap) {
            switch (type) {
                case "1111":
                    imagePath1 = path;
                    // A bitmap passed in wins; otherwise a 600x400 thumbnail is built from the
                    // path, and if both are null the placeholder below replaces whatever was set.
                    photoView1.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(imagePath1, 600, 400));
                    if (bitmap == null && imagePath1 == null) {
                        photoView1.setImageResource(R.mipmap.czjc_005);
                    }
                    photoView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "2222":
                    imagePath2 = path;
                    photoView2.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(imagePath2, 600, 400));
                    if (bitmap == null && imagePath2 == null) {
                        photoView2.setImageResource(R.mipmap.czjc_005);
                    }
                    photoView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "3333":
                    imagePath3 = path;
                    photoView3.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(imagePath3, 600, 400));
                    if (bitmap == null && imagePath3 == null) {
                        photoView3.setImageResource(R.mipmap.czjc_005);
                    }
                    photoView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "4444":
                    imagePath4 = path;
                    photoView4.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(imagePath4, 600, 400));
                    if (bitmap == null && imagePath4 == null) {
                        photoView4.setImageResource(R.mipmap.czjc_005);
                    }
                    photoView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case "5555":
                    imagePath5 = path;
                    photoView5.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(imagePath5, 600, 400));
                    if (bitmap == null && imagePath5 == null) {
                        photoView5.setImageResource(R.mipmap.czjc_005);
                    }
                    photoView5.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_weight_check;
    }

    @Override
    public void initData() {
        titleText.setText("称重稽查");
        // Anchored to the title view.
        photoPicker = new PhotoPopWindow(this, titleText);
        // The scan icon opens the capture screen with request code 200, which onActivityResult
        // matches to fill in the bill code.
        billCodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeightCheckActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
            }
        });
        initUploadButton();
        // These four fields normalise their text to a whole number when focus leaves; weight has
        // no such listener, so it keeps decimals.
        amountInput.setOnFocusChangeListener(this);
        lengthInput.setOnFocusChangeListener(this);
        widthInput.setOnFocusChangeListener(this);
        heightInput.setOnFocusChangeListener(this);
        // Rejects every insertion once the current text has 5 characters, and after a dot limits
        // the digits to decimalDigits. Example with "12.3": the dot is at index 2, inserting at
        // the end gives dend 4, and 4 - 2 = 2 ≥ 2, so it is refused. Inserting at dend 1, before
        // the dot, gives -1 and is allowed. Returning null keeps the typed text unchanged.
        InputFilter lengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = dest.toString();
                if (temp.length() >= 5) {
                    return "";
                } else if (temp.contains(".")) {
                    int position = dend - temp.indexOf(".");
                    if (position >= decimalDigits + 1) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Same rule as the filter above: a 5-character cap and one decimal place.
        InputFilter weightFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = dest.toString();
                if (temp.length() >= 5) {
                    return "";
                } else if (temp.contains(".")) {
                    int position = dend - temp.indexOf(".");
                    if (position >= decimalDigits + 1) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Same rule again: a 5-character cap and one decimal place.
        InputFilter heightFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String temp = dest.toString();
                if (temp.length() >= 5) {
                    return "";
                } else if (temp.contains(".")) {
                    int position = dend - temp.indexOf(".");
                    if (position >= decimalDigits + 1) {
                        return "";
                    }
                }
                return null;
            }
        };
        lengthInput.setFilters(new InputFilter[] { lengthFilter });
        widthInput.setFilters(new InputFilter[] { weightFilter });
        heightInput.setFilters(new InputFilter[] { heightFilter });

        // The list starts empty on each creation; records saved earlier in the database are not
        // loaded here.
        checkInfos = new ArrayList<>();
        adapter = new CheckInfoAdapter(this);
        adapter.setItems(checkInfos);
        checkListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before the intent data is read.
        if (resultCode != RESULT_OK) return;
        String result;
        switch (requestCode) {
            case 200:
                result = data.getStringExtra("result");
                billCodeInput.setText(result);
                break;
            // Codes 400, 401 and 403 belong to the photo picker, which finishes the capture and
            // reports back through its ImageCallback.
            case 401:
            case 400:
            case 403:
                photoPicker.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload is in progress, back opens a cancel dialog instead of closing the
        // screen.
        if(isUploading()) {
            DbRecordUtils.showCancelDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate InstanceState");
        // Restore is triggered here by hand so the photo state is rebuilt during creation.
        if (savedInstanceState != null) {
            LogUtils.i("onCreate InstanceState is not null");
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText)view;
        String value = editText.getText().toString();
        if (!hasFocus && !TextUtils.isEmpty(value)) {
            try {
                int intValue = (int)Double.parseDouble(value);
                value = (intValue == 0) ? 1+"" : intValue+"";
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            editText.setText(value);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys must match those written in onSaveInstanceState ("filePath", "tempFile", "type" and
        // the image keys); each value is read back under the same key it was stored with.
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.i("取框和图onRestoreInstanceState in1-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        if (photoPicker != null) {
            photoPicker.setTempFileName(savedInstanceState.getString("filePath"));
            photoPicker.setTempFilePath(savedInstanceState.getString("tempFile"));
            photoPicker.setType(savedInstanceState.getString("type"));
            restoreImagePaths(savedInstanceState);
            // The callback is set again so that a camera result arriving after the activity is
            // recreated still reaches the right slot.
            photoPicker.setImageCallback(photoCallback);
            LogUtils.i("取框和图onRestoreInstanceState in2-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the picker's pending temp file and slot type, so a capture started before the
        // activity is destroyed can still be finished after recreation.
        super.onSaveInstanceState(outState);
        LogUtils.i("onSaveInstanceState out-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        if (photoPicker != null) {
            LogUtils.i("存框和图onSaveInstanceState in1-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
            outState.putString("filePath", photoPicker.getTempFileName());
            outState.putString("tempFile", photoPicker.getTempFilePath());
            outState.putString("type", photoPicker.getType());
            saveImagePaths(outState);
            LogUtils.i("存框和图onSaveInstanceState in2-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        }
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_photo_image1, R.id.view_photo_image2, R.id.view_photo_image3,
            R.id.view_photo_image4, R.id.view_photo_image5, R.id.id_weight_check_certain})
    public void setViewOnClickListen(View view) {
        // Each photo view opens the picker with its slot tag; the confirm button validates and
        // saves; the back control closes without saving.
        switch (view.getId()) {
            case R.id.view_photo_image1:
                photoPicker.showImagePicker("1111", photoCallback);
                break;
            case R.id.view_photo_image2:
                photoPicker.showImagePicker("2222", photoCallback);
                break;
            case R.id.view_photo_image3:
                photoPicker.showImagePicker("3333", photoCallback);
                break;
            case R.id.view_photo_image4:
                photoPicker.showImagePicker("4444", photoCallback);
                break;
            case R.id.view_photo_image5:
                photoPicker.showImagePicker("5555", photoCallback);
                break;
            case R.id.id_weight_check_certain:
                saveCheckInfo();
                break;
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }

    //保存图片路径到state中，以被回收时自动恢复
    private void saveImagePaths(Bundle bundle) {
        LogUtils.i("存储图片InstanceState saveImgPathBitmap");
        // Each slot stores its bitmap and path under numbered keys that restoreImagePaths reads
        // back.
        bundle.putParcelable("bitmap1", photo1);
        bundle.putString("imagePath1", imagePath1);

        bundle.putParcelable("bitmap2", photo2);
        bundle.putString("imagePath2", imagePath2);

        bundle.putParcelable("bitmap3", photo3);
        bundle.putString("imagePath3", imagePath3);

        bundle.putParcelable("bitmap4", photo4);
        bundle.putString("imagePath4", imagePath4);

        bundle.putParcelable("bitmap5", photo5);
        bundle.putString("imagePath5", imagePath5);
        LogUtils.i("存储图片InstanceState saveImgPathBitmap imagePath1= " + imagePath1);
        LogUtils.i("存储图片InstanceState saveImgPathBitmap imagePath2= " + imagePath2);
    }

    //从state中恢复图片及路径，展示在原来的imageview中
    private void restoreImagePaths(Bundle bundle) {
        // Restoring a slot also redraws it through the callback, so a slot with no bitmap and no
        // path falls back to the placeholder image.
        imagePath1 = bundle.getString("imagePath1");
        photo1 = bundle.getParcelable("bitmap1");
        photoCallback.onClick("1111", imagePath1, photo1);

        imagePath2 = bundle.getString("imagePath2");
        photo2 = bundle.getParcelable("bitmap2");
        photoCallback.onClick("2222", imagePath2, photo2);

        imagePath3 = bundle.getString("imagePath3");
        photo3 = bundle.getParcelable("bitmap3");
        photoCallback.onClick("3333", imagePath3, photo3);

        imagePath4 = bundle.getString("imagePath4");
        photo4 = bundle.getParcelable("bitmap4");
        photoCallback.onClick("4444", imagePath4, photo4);

        imagePath5 = bundle.getString("imagePath5");
        photo5 = bundle.getParcelable("bitmap5");
        photoCallback.onClick("5555", imagePath5, photo5);
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath1 =  " + imagePath1);
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath2 =  " + imagePath2);
    }
    /**
     * Returns true only when every check passes, and shows a toast or field error for the first
     * failure. As a side effect it copies all inputs into the string fields used by saveCheckInfo.
     */
    private boolean sendUploadMessage(){
        billCode = billCodeInput.getText().toString();
        weight = weightInput.getText().toString();
        amount = amountInput.getText().toString();
        length = lengthInput.getText().toString();
        width = widthInput.getText().toString();
        height = heightInput.getText().toString();
        // The bill code must be non-empty and match at least one code rule from CodeRuleMatcher.
        if (TextUtils.isEmpty(billCode) || !CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            showToast("请输入正确的单号");
            return false;
        } else if (StrUtil.isEmptyOrZero(weight,true)) {
            weightInput.setError("重量不能为空和0");
            return false;
        } else if (StrUtil.isEmptyOrZero(amount,true)) {
            amountInput.setError("件数不能为空和0");
            return false;
        }

        // partLDifferent is true when all three dimensions are empty, and partRDifferent is true
        // when any one is empty. Example: length "10", width "" and height "5" give false and
        // true, so the partial entry is rejected. All empty or all filled passes.
        boolean partLDifferent = TextUtils.isEmpty(length) && TextUtils.isEmpty(width) && TextUtils.isEmpty(height);
        boolean partRDifferent = TextUtils.isEmpty(length) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height);
        //有一项不填,则需填写完整
        if (!partLDifferent && partRDifferent) {
            showToast("长宽高有一项填写,则需填写完整");
            return false;
        }

        //长宽高都不能为0
        boolean isAllFill = !TextUtils.isEmpty(length) && !TextUtils.isEmpty(width) && !TextUtils.isEmpty(height);
        if (isAllFill) {
            Double volume;
            try {
                // A value such as a lone "." still gets through the filters, so parsing can fail
                // here.
                volume = Double.parseDouble(length) * Double.parseDouble(width) * Double.parseDouble(height);
            } catch (NumberFormatException e) {
                showToast("长宽高格式不正确");
                return false;
            }
            // The product is zero if any one side is zero: "10" × "0" × "5" = 0, so a zero side is
            // rejected.
            if (volume == 0) {
                showToast("长宽高都不允许为0");
                return false;
            }
        }
        return true;

    }
    //保存记录到本地
    private void saveCheckInfo() {
        // Nothing is saved unless validation passes, and the fields read below are the snapshot it
        // just took.
        if (sendUploadMessage()){

            CheckInfo checkInfo = new CheckInfo();
            // Site and operator details come from stored preferences; isupload "0" with an empty
            // upload time marks the record as pending for a later upload.
            checkInfo.setID(DbRecordUtils.generateUuid());
            checkInfo.setSiteCode(PrefsHelper.getString(this, "sitecode"));
            checkInfo.setSCAN_SITE(PrefsHelper.getString(this, "sitename"));
            checkInfo.setSCAN_MAN(PrefsHelper.getString(this, "empname"));
            checkInfo.setScanManCode(PrefsHelper.getString(this, "empcode"));
            checkInfo.setIsupload("0");
            checkInfo.setUploadtime("");
            checkInfo.setOptDate(DateUtils.getCurrentDate());
            checkInfo.setSCAN_DATE(DateUtils.getCurrentDateTime());

            checkInfo.setBILL_CODE(billCode);
            checkInfo.setCHECK_WEIGHT(weight);
            checkInfo.setPIECE(amount);
            // Missing dimensions are stored as "0", since validation allows all three to be left
            // empty together.
            checkInfo.setGOODS_LONG(TextUtils.isEmpty(length) ? "0" : length);
            checkInfo.setGOODS_WIDTH(TextUtils.isEmpty(width) ? "0" : width);
            checkInfo.setGOODS_HIGH(TextUtils.isEmpty(height) ? "0" : height);
            checkInfo.setPIC1(imagePath1);
            checkInfo.setPIC2(imagePath2);
            checkInfo.setPIC3(imagePath3);
            checkInfo.setPIC4(imagePath4);
            checkInfo.setPIC5(imagePath5);
            checkInfo.setScanType("称重稽查");
            checkInfo.setRemark("称重稽查");

            try {
                dbUtils.configDebug(true);
                int number = 0;
                // Counts pending records with this bill code. If the query throws, number stays 0
                // and the save goes ahead without the duplicate check.
                try {
                    // 未上传记录中是否已有该单号
                    String sql = "select count(*) as numbers from DDPPS_CHECK where isupload='0' and BILL_CODE = ?";
                    Cursor c = dbUtils.execQuery(new SqlInfo(sql, checkInfo.getBILL_CODE()));
                    // There is a single aggregate row, so the loop only reads the one count.
                    while (c.moveToNext()) {
                        number = c.getInt(c.getColumnIndex("numbers"));
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A code already uploaded does not block a new entry; only a pending one does.
                if (number != 0) {
                    showToast("当前操作重复");
                } else {
                    // The database save happens first, so a DbException leaves the list and form
                    // untouched.
                    dbUtils.save(checkInfo);
                    checkInfos.add(checkInfo);
                    adapter.notifyDataSetChanged();
                    resetForm();
                }
            } catch (DbException e) {
                e.printStackTrace();
                showToast("保存错误");
            }
        }

    }

    //提交后重置录入控件
    private void resetForm() {
        // The count goes back to "1" rather than empty, so the next entry passes the count check
        // unless changed.
        billCodeInput.setText("");
        weightInput.setText("");
        amountInput.setText("1");
        lengthInput.setText("");
        widthInput.setText("");
        heightInput.setText("");
        photoView1.setImageResource(R.mipmap.czjc_005);
        photoView2.setImageResource(R.mipmap.czjc_005);
        photoView3.setImageResource(R.mipmap.czjc_005);
        photoView4.setImageResource(R.mipmap.czjc_005);
        photoView5.setImageResource(R.mipmap.czjc_005);
        // A fresh picker drops the previous one's temp-file and slot state.
        photoPicker = new PhotoPopWindow(this, titleText);
        imagePath1 = null;
        imagePath2 = null;
        imagePath3 = null;
        imagePath4 = null;
        imagePath5 = null;
    }

    /**
     * ListView adapter
     */
    class CheckInfoAdapter extends BaseListAdapter {

        LayoutInflater inflater;

        public CheckInfoAdapter(Context context) {
            super(context);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            public LinearLayout deleteLayout;

            public TextView billCodeText;
            public TextView weightText;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView through the ViewHolder tag so the child views are found once
            // per inflated row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_weightcheck, null);

                viewHolder.deleteLayout = convertView.findViewById(R.id.item_weight_lydel);
                viewHolder.billCodeText = convertView.findViewById(R.id.item_weight_txt1);
                viewHolder.weightText = convertView.findViewById(R.id.item_weight_txt2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CheckInfo checkInfo = checkInfos.get(position);
            viewHolder.billCodeText.setText(checkInfo.getBILL_CODE());
            viewHolder.weightText.setText(checkInfo.getCHECK_WEIGHT());
            // The listener is set again at every bind because recycled rows would otherwise keep
            // the old position.
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Deletion requires the row with this id to still have isupload "0" in the
                        // database; once uploaded, it stays and a toast explains why.
                        List<CheckInfo> list = dbUtils.findAll(Selector.from(CheckInfo.class)
                                .where("id", "=", checkInfos.get(position).getID())
                                .and("isupload", "=", "0"));
                        if (list != null && list.size() > 0) {
                            // The database row is removed before the list entry, so a failure
                            // leaves the list showing what is still stored.
                            dbUtils.delete(checkInfos.get(position));
                            checkInfos.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "数据已上传，不能删除", Toast.LENGTH_SHORT).show();
                        }
                    } catch (DbException e) {
                        showToast("删除错误");
                    }
                }
            });
            return convertView;
        }
    }
}
