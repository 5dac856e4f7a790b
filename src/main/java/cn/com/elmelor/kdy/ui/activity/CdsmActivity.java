/*
 * Records 拆袋 scans: the operator enters the previous site and a bag number, then scans waybill
 * codes, and each valid waybill is saved to the local database as an OptInfo record. Waybill codes
 * arrive as EventBus String events through onScanCall or from the confirm button. Both paths go
 * through sendUploadMessage, which validates the three inputs, saves the record and posts a
 * SeriesScanBean with 200 on success or 500 on rejection. Saved records are prepended to scanList
 * and shown newest-first by ScanListAdapter, where tapping a row deletes that record. EventBus
 * registration in initData and unregistration in onDestroy bound the period in which scan events
 * are received.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.PasswordMaskTransformation;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拆包扫码
 */
public class CdsmActivity extends BaseTitleActivity {


    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    @ViewInject(R.id.activity_cdsm_pre_site)
    private CustomEditText preSiteInput;

    @ViewInject(R.id.activity_bag_number)
    private CustomEditText bagNumberInput;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText waybillInput;

    /**
     * Backs the per-session list of saved scans; it starts empty on every launch and is not
     * reloaded from the database.
     */
    @ViewInject(R.id.activity_cdsm_listview)
    private ListView scanListView2;
    private ScanListAdapter adapter;
    private SuggestWatcher sitePopup;
    /**
     * Records saved in this session, newest at index 0; the adapter's delete handler indexes into
     * this same list by row position.
     */
    private List<OptInfo> scanList;

    //校验输入并保存扫描记录
    private void sendUploadMessage() {
        String waybillText = waybillInput.getEditText().getText().toString();
        String preSiteText = StrUtil.emptyIfNull(preSiteInput.getText().toString());
        // Checks run in a fixed order (previous site, bag number present, bag rule, waybill
        // present, waybill rule) and the first failure shows its toast and returns before anything
        // is saved.
        if (TextUtils.isEmpty(preSiteText)) {
            showToast("请输入上一站");
            return;
        }
        // The bag number is upper-cased before it is validated and stored, so "ab12" is checked
        // and saved as "AB12"; the waybill text is kept exactly as entered.
        String bagNumberText = StrUtil.emptyIfNull(bagNumberInput.getText().toString()).toUpperCase();
        if (StrUtil.isEmpty(bagNumberText)) {
            showToast("请输入袋号");
            return;
        }
        if (!CodeRuleMatcher.matchesDaiRule(this, bagNumberText)) {
            showToast("请输入正确的袋号");
            return;
        }
        if (StrUtil.isEmpty(waybillText)) {
            showToast("请输入单号");
            return;
        }
        if(!CodeRuleMatcher.matchesAnyCodeRule(this, waybillText)){
            showToast("请输入正确的运单编号");
            return;
        }
        OptInfo info = new OptInfo();
        info.setId(UUID.randomUUID().toString());
        info.setScanSite(PrefsHelper.getString(CdsmActivity.this, "sitename"));//扫描网点
        info.setBillCode(waybillText);
        info.setScanType("拆袋");
        info.setScanDate(DateUtils.getCurrentTime());
        info.setScanMan(PrefsHelper.getString(CdsmActivity.this, "empname"));
        info.setScanCode(PrefsHelper.getString(CdsmActivity.this, "empcode"));
        info.setPreOrNext(preSiteText);
        // The site name is always stored, but the site code comes only from the input's tag, so a
        // typed name with no tag leaves the code unset.
        String preOrNextCode = (String) preSiteInput.getTag();
        if (!TextUtils.isEmpty(preOrNextCode)) {
            info.setPreOrNextCode(preOrNextCode);
        }
        info.setIsupload("0");
        info.setRecMan(PrefsHelper.getString(CdsmActivity.this, "empname"));

        // The bag number travels in column3; the other spare columns are set to empty strings and
        // the weight to "0".
        info.setColumn3(bagNumberText);
        info.setColumn4("");
        info.setColumn5("");
        info.setRemark("");
        info.setWeight("0");
        info.setOpTime(DateUtils.getCurrentTime());
        info.setUploadtime(DateUtils.getCurrentTime());
        info.setOptDate(DateUtils.getCurrentDate());

        //保存到本地数据库

        if (DbRecordUtils.saveOptInfo(this, dbUtils, info)) {
            // Only the waybill field is cleared after a save, so the previous site and bag number
            // stay filled in for the next scan in the same bag.
            waybillInput.getEditText().setText("");
            scanList.add(0, info);
            adapter.setItems(scanList);
            EventBus.getDefault().post(new SeriesScanBean(200, waybillText));
        } else {
            // A failed save is reported as a duplicate, and the 500 event tells the EventBus
            // listeners that this code was rejected.
            showToast("当前操作重复");
            EventBus.getDefault().post(new SeriesScanBean(500, waybillText));
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_cdsm;
    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.cd_str));

        adapter = new ScanListAdapter(this);
        scanListView2.setAdapter(adapter);
        scanList = new ArrayList<>();
        // Must run before any scan is saved, because sendUploadMessage and the row click handler
        // both use scanList and the adapter.
        adapter.setItems(scanList);

        sitePopup = new SuggestWatcher(this, preSiteInput, 1);
        // The bag number is shown masked through PasswordMaskTransformation, and the soft keyboard
        // is disabled on the waybill field so that scanning, not typing, fills it.
        bagNumberInput.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        bagNumberInput.setOnClickImageView(new ScanButtonClickListener(1001));
        EditTextUtils.disableSoftInput(waybillInput.getEditText());
        waybillInput.setOnClickImageView(new ScanButtonClickListener(1002));
        try {
            // Registration has to succeed for onScanCall to receive codes; a failure only logs the
            // error and shows a toast, and the screen stays open.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }
        initUploadButton();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 2001 (the bag-number capture) are handled; the bag number is
        // upper-cased and rejected with a toast if it fails the bag rule.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            String bagNo = StrUtil.emptyIfNull(data.getStringExtra("result")).toUpperCase();
            if (!CodeRuleMatcher.matchesDaiRule(this, bagNo)) {
                showToast("请输入正确的袋号");
                return;
            }
            bagNumberInput.setText(bagNo);
        }
    }


    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                // The keyboard is hidden before saving so that it no longer covers the screen once
                // the entry is confirmed or rejected.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(waybillInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread for each String posted on EventBus; codes failing every code rule
     * get a 500 event at once, and valid ones fill the waybill field and go through the full
     * validation and save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String code) {
        if (!CodeRuleMatcher.matchesAnyCodeRule(this, code)) {
            showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
            return;
        }
        waybillInput.setText(code);
        sendUploadMessage();
    }

    /**
     * Handles the scan icons on the input fields; 1001 is the bag-number field and 1002 the
     * waybill field.
     */
    class ScanButtonClickListener implements View.OnClickListener {
        private int buttonId;

        public ScanButtonClickListener(int id) {
            buttonId = id;
        }

        @Override
        public void onClick(View view) {
            switch (buttonId) {
                case 1001://捕获袋号
                    bagNumberInput.clear();
                    EditTextUtils.hideSoftInput(bagNumberInput.getEditText());
                    // The capture result returns through onActivityResult with request code 2001.
                    CdsmActivity.this.startActivityForResult(new Intent(CdsmActivity.this, MipcaCaptureActivity.class), 2001);
                    break;
                case 1002: {//捕获运单号
                    waybillInput.clear();
                    String preSite = preSiteInput.getText().toString();
                    String bagNo = StrUtil.emptyIfNull(bagNumberInput.getText().toString()).toUpperCase();
                    // The same previous-site and bag checks as sendUploadMessage run before
                    // continuous scanning starts, so a scan session cannot begin with a missing or
                    // invalid bag number.
                    if (TextUtils.isEmpty(preSite)) {
                        showToast("请输入上一站");
                    } else if (StrUtil.isEmpty(bagNo)) {
                        showToast("请输入袋号");
                    } else if (!CodeRuleMatcher.matchesDaiRule(CdsmActivity.this, bagNo)) {
                        showToast("请输入正确的袋号");
                    } else {
                        EditTextUtils.hideSoftInput(waybillInput.getEditText());
                        Intent scan2Intent = new Intent(CdsmActivity.this, SeriesScanActivity.class);
                        CdsmActivity.this.startActivityForResult(scan2Intent, 200);
                    }
                }
                break;
            }
        }
    }

    /**
     * Binds each OptInfo to an item_sjsm row, reusing convertView and its injected ScanItemHolder
     * when available.
     */
    public class ScanListAdapter extends BaseListAdapter {

        public ScanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ScanItemHolder holder = null;
            if (convertView == null) {
                holder = new ScanItemHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sjsm, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ScanItemHolder) convertView.getTag();
            }

            OptInfo info = (OptInfo) items.get(position);
            holder.billCodeText.setText(info.getBillCode());
            // Rows are numbered in reverse so the oldest record gets 1; with three records,
            // position 0 shows 3.
            holder.indexText.setText("" + (items.size() - position));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除记录
                    if (DbRecordUtils.deleteOptInfo(CdsmActivity.this, dbUtils, scanList.get(position))) {
                        // The row is removed from the list only after its database delete
                        // succeeds; position is the one captured when the row was bound.
                        scanList.remove(position);
                        notifyDataSetChanged();
                    }

                }
            });
            return convertView;
        }

        public final class ScanItemHolder {

            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;

            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;

            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout itemLayout;

        }


    }
}
