/*
 * Records 签收 operations, each tying a waybill code to a signer name or a photo, saves each to the
 * local database and lists the records saved in this session. A waybill code can be typed, or it
 * can come from the capture screen, whose result fills the field and saves at once. The typed name
 * or a picked photo supplies the sign name. The person chosen through signerPicker supplies the
 * dispatch name. Every save goes through sendUploadMessage. A successful save prepends the record
 * to optInfos, the list the adapter shows. The adapter's delete button removes the record from
 * both the database and that list.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 指定签收
 */

public class ZdqsActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.activity_zdqs_custom_person)
    private CustomEditText personInput;
    @ViewInject(R.id.activity_zdqs_custom_name)
    private CustomEditText nameInput;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billInput;
    @ViewInject(R.id.id_qianshou_subnumber)
    private CheckBox subNumberCheck;
    @ViewInject(R.id.activity_zdqs_listview)
    private ListView listView;


    /**
     * Suggestion helper bound to personInput; its validateInput gates every save, and
     * getSelected() supplies the dispatch name stored on the record.
     */
    private SuggestWatcher signerPicker;
    private PhotoPopWindow photoPicker;
    private SignRecordAdapter adapter;
    private List<OptInfo> optInfos;
    /**
     * Set only by photoCallback and cleared after a successful save; a non-null path lets a record
     * be saved with an empty name field.
     */
    private String imgPath;
    private String imgType;


    @Override
    public int getLayoutId() {
        return R.layout.activity_zdqs;
    }

    @Override
    public void initData() {
        titleView.setText("指定签收");

        optInfos = new ArrayList<>();

        signerPicker = new SuggestWatcher(this, personInput, 2);
        adapter = new SignRecordAdapter(this);

        listView.setAdapter(adapter);
        // The adapter is given the same list instance, so adds and removes on optInfos are what
        // the ListView shows after a refresh.
        adapter.setItems(optInfos);
        photoPicker = new PhotoPopWindow(this, nameInput);

        EditTextUtils.setNumericInputType(billInput.getEditText());
        // The scan icon opens the capture screen with request code 200; onActivityResult puts the
        // returned code in this field and saves straight away.
        billInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billInput.requestEditFocus();
                Intent intent = new Intent(ZdqsActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        nameInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.requestEditFocus();
                // The chosen image arrives in photoCallback, which calls sendUploadMessage itself,
                // so picking a photo attempts a save at once with whatever bill code is already
                // typed.
                photoPicker.showImagePicker("", photoCallback);
            }
        });

        this.initUploadButton();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                ZdqsActivity.this.finish();
                break;
            case R.id.view_confirm_btn_sure:
                // The keyboard is hidden before the save runs, so the resulting toast or refreshed
                // list stays visible.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(billInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    /**
     * 保存指定签收记录
     */
    private void sendUploadMessage() {
        String signName = nameInput.getText().toString();
        String billCode = billInput.getEditText().getText().toString();

        // Checks run in order and the first failure shows a toast and saves nothing; e.g. name "A"
        // with a bill code fails the two-character rule, while an empty name with a photo path
        // passes on to the bill checks.
        if (StringUtils.isNullOrEmpty(signName) && StringUtils.isNullOrEmpty(imgPath)) {
            this.showToast("请输入签收人");
        } else if (!StringUtils.isNullOrEmpty(signName) && signName.length() < 2) {
            this.showToast("签收人不合法最少输入两位字符");
        } else if (StringUtils.isNullOrEmpty(billCode)) {
            this.showToast("请输入运单编号");
        } else if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            this.showToast("请输入正确的运单编号");
        } else if (signerPicker.validateInput(personInput, "签收人")) {

            OptInfo optInfo = new OptInfo();
            optInfo.setId(UUID.randomUUID() + "");
            // Station and employee fields are read from preferences on every save, so a change to
            // those preferences takes effect on the next record.
            optInfo.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));
            optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
            optInfo.setRecManCode("");
            optInfo.setRecMan("");
            optInfo.setBillCode(billCode);
            optInfo.setScanType("签收");
            optInfo.setScanDate(DateUtils.getCurrentTime());
            optInfo.setScanMan(PrefsHelper.getString(this, "empname"));
            optInfo.setScanCode(PrefsHelper.getString(this, "empcode"));
            optInfo.setOpTime(DateUtils.getCurrentTime());
            optInfo.setRemark(signName);
            optInfo.setOptDate(DateUtils.getCurrentDate());
            optInfo.setIsupload("0");
            optInfo.setUploadtime(DateUtils.getCurrentTime());
            // The dispatch name comes from the picked suggestion; validateInput returning true is
            // what this line relies on.
            optInfo.setDispachName(signerPicker.getSelected().getName());
            optInfo.setRecordName(PrefsHelper.getString(this, "empname"));
            optInfo.setRecordCode(PrefsHelper.getString(this, "empcode"));

            optInfo.setSite(PrefsHelper.getString(this, "sitename"));
            optInfo.setSiteCode(PrefsHelper.getString(this, "sitecode"));
            optInfo.setSignSite(PrefsHelper.getString(this, "sitename"));
            optInfo.setSignSiteCode(PrefsHelper.getString(this, "sitecode"));
            optInfo.setSignDate(DateUtils.getCurrentTime());
            optInfo.setWeight("");
            optInfo.setToPayMent("");
            optInfo.setSignRemark("");

            // The sub-number checkbox is stored as "1" when checked and "0" otherwise.
            optInfo.setQryType(subNumberCheck.isChecked() ? "1" : "0");
            optInfo.setImgstr(imgPath);
            optInfo.setFileType(imgType);

            // An empty name with a photo becomes the fixed sign name 图片签收, which is then written
            // to both sign name and remark.
            if (!StringUtils.isNullOrEmpty(signName)) {
                optInfo.setSignName(signName);
            } else {
                if (imgPath == null) {
                    this.showToast("请输入签收人");
                    return;
                } else {
                    optInfo.setSignName("图片签收");
                    signName = "图片签收";
                }
            }

            // This overwrites the remark set above, so the final remark always equals the sign
            // name used, including the 图片签收 fallback.
            optInfo.setRemark(signName);

            // A false result is reported as a duplicate operation, and the inputs and photo are
            // then kept as they were.
            if (DbRecordUtils.saveOptInfo(ZdqsActivity.this, dbUtils, optInfo)) {
                //重置全局参数
                imgPath = null;
                // Only the photo, bill field and name field are reset; personInput and its
                // selection stay, so the next record reuses the same person.
                imgType = null;
                billInput.getEditText().setText("");
                nameInput.setText("");

                // New records go to index 0, so the newest is shown first.
                optInfos.add(0, optInfo);
                adapter.setItems(optInfos);
            } else {
                this.showToast("当前操作重复");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; codes 400, 401 and 403 belong to the photo picker and are
        // passed on to it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 400:
                case 401:
                case 403:
                    photoPicker.onActivityResult(requestCode, resultCode, data);
                    break;
                case 200:
                    // The scanned text in the "result" extra becomes the bill code, and it is
                    // saved immediately without pressing confirm.
                    String code = data.getStringExtra("result");
                    billInput.setText(code);
                    sendUploadMessage();
                    break;
            }
        }
    }

    /**
     * 指定批量适配器
     */
    public class SignRecordAdapter extends BaseListAdapter {

        public SignRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View view, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view tag, so the injection happens only
            // once per row view.
            ItemHolder holder = null;
            if (view == null) {
                holder = new ItemHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_zdqs, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            OptInfo optInfo = (OptInfo) items.get(position);

            //输入运单编号
            holder.billCodeText.setText(optInfo.getBillCode());

            //删除
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database delete runs first; the row is dropped from optInfos and the
                    // list refreshed only when that delete reports success.
                    if (DbRecordUtils.deleteOptInfo(ZdqsActivity.this, dbUtils, optInfos.get(position))) {
                        optInfos.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        public final class ItemHolder {
            @ViewInject(R.id.item_zdqs_txt1)
            private TextView billCodeText;   //单号
            @ViewInject(R.id.item_zdqs_lydel)
            private LinearLayout deleteLayout;
        }
    }

    /**
     * Fires when an image is picked, stores its path with type "jpg", then attempts a save.
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String order, String url, Bitmap bitmap) {
            imgPath = url;
            imgType = "jpg";
            sendUploadMessage();
        }
    };
}
