/*
 * Records 装袋 operations that put waybill codes into a bag. Each operation is saved to the local
 * database, and the records saved in this session are listed. The bag number comes from typing or
 * from the capture screen (request 2001). It is held upper-cased and reused for every following
 * bill. Bill codes come from the confirm button or from String events delivered to onScanCall.
 * Bill scanning starts only after a valid bag number is present, and it opens SeriesScanActivity.
 * Each save attempt made from a bill code posts a SeriesScanBean with 200 on success or 500 on a
 * duplicate or rejected code. The subscription is registered in initData and removed in onDestroy.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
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
 * 指定扫描
 */

public class ZdsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.activity_bag_number)
    private CustomEditText bagInput;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billInput;
    @ViewInject(R.id.activity_zdsm_listview)
    private ListView listView;

    private BagRecordAdapter adapter;
    /**
     * Records saved in this session, newest first; the adapter reads this same list instance.
     */
    private List<OptInfo> scanList;


    @Override
    public int getLayoutId() {
        return R.layout.activity_zdsm;
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.zd_str));
        adapter = new BagRecordAdapter(this);
        listView.setAdapter(adapter);
        scanList = new ArrayList<>();
        adapter.setItems(scanList);
        // The bag field shows its text through PasswordMaskTransformation, while getText still
        // returns the characters typed.
        bagInput.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        bagInput.setOnClickImageView(new ScanClickListener(1001));
        EditTextUtils.setNumericInputType(billInput.getEditText());
        // The two icons share one listener class, told apart by 1001 (bag) and 1002 (bill).
        billInput.setOnClickImageView(new ScanClickListener(1002));
        try {
            // Registration lets onScanCall receive String events; a failure is only shown as a
            // toast, and the screen stays usable for manual entry.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("onCreate register error" + e.getMessage());
        }
        this.initUploadButton();
    }

    /**
     * 保存指定扫描记录
     */
    private void sendUploadMessage() {
        String billCode = StrUtil.emptyIfNull(billInput.getEditText().getText().toString());
        // The bag number is upper-cased before any check, so "ab12" is validated and stored as
        // "AB12".
        String bagNumber = StrUtil.emptyIfNull(bagInput.getText().toString()).toUpperCase();
        // Checks run in order: empty bag, bag rule, empty bill, bill rule; the first failure shows
        // a toast and saves nothing.
        if (StrUtil.isEmpty(bagNumber)) {
            this.showToast("请输入袋号");
        } else if (!CodeRuleMatcher.matchesDaiRule(this, bagNumber)) {
            this.showToast("请输入正确的袋号");
        } else if (StrUtil.isEmpty(billCode)) {
            this.showToast("请输入单号");
        } else if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
            this.showToast("请输入正确的运单编号");
        } else {

            OptInfo optInfo = new OptInfo();
            optInfo.setId(UUID.randomUUID() + "");
            optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
            optInfo.setBillCode(billCode);
            optInfo.setScanType("装袋");
            optInfo.setScanDate(DateUtils.getCurrentTime());
            optInfo.setScanMan(PrefsHelper.getString(this, "empname"));
            optInfo.setScanCode(PrefsHelper.getString(this, "empcode"));
            optInfo.setIsupload("0");
            // The bag number is stored in column3; the other extra columns and the
            // previous/next-stop fields are set to empty strings.
            optInfo.setColumn3(bagNumber);
            optInfo.setColumn4("");
            optInfo.setColumn5("");
            optInfo.setRecMan(PrefsHelper.getString(this, "empname"));
            optInfo.setPreOrNext("");
            optInfo.setPreOrNextCode("");
            optInfo.setRemark("");
            optInfo.setWeight("0");
            optInfo.setOpTime(DateUtils.getCurrentTime());
            optInfo.setUploadtime(DateUtils.getCurrentTime());
            optInfo.setOptDate(DateUtils.getCurrentDate());
            // On success only the bill field is cleared and the bag is kept, so several bills can
            // go into one bag in a row.
            if (DbRecordUtils.saveOptInfo(ZdsmActivity.this, dbUtils, optInfo)) {
                billInput.getEditText().setText("");
                scanList.add(0, optInfo);
                adapter.setItems(scanList);
                // The outcome is posted as a SeriesScanBean, with 200 after a save and 500 when
                // the save reports a duplicate.
                EventBus.getDefault().post(new SeriesScanBean(200, billCode));
            } else {
                this.showToast("当前操作重复");
                EventBus.getDefault().post(new SeriesScanBean(500, billCode));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bag scan (2001) is read here; the result is upper-cased and filled in only if
        // it passes the bag rule.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            String bagCode = StrUtil.emptyIfNull(data.getStringExtra("result")).toUpperCase();
            if (CodeRuleMatcher.matchesDaiRule(this, bagCode)) {
                bagInput.setText(bagCode);
            } else {
                this.showToast("请输入正确的袋号");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("onCreate register error" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread for every String event; a code that passes the rule is put in the
     * bill field and saved, and any other code gets a 500 posted back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String code) {
        if (CodeRuleMatcher.matchesAnyCodeRule(ZdsmActivity.this, code)) {
            billInput.setText(code);
            sendUploadMessage();
        } else {
            this.showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, code));
        }
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                ZdsmActivity.this.finish();
                break;
            case R.id.view_confirm_btn_sure:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(billInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    /**
     * 指定批量适配器
     */
    public class BagRecordAdapter extends BaseListAdapter {

        public BagRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View view, ViewGroup parent) {
            ItemHolder holder = null;
            if (view == null) {
                holder = new ItemHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_sjsm, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            OptInfo optInfo = (OptInfo) items.get(position);

            //输入运单编号
            holder.billCodeText.setText(optInfo.getBillCode());
            // Rows are numbered from the end so the newest is highest; with 3 records, position 0
            // shows 3 and position 2 shows 1.
            holder.indexText.setText((items.size() - position) + "");

            //删除
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database delete runs first; the list entry at this row's position is
                    // removed and the view refreshed only when that delete succeeds.
                    if (DbRecordUtils.deleteOptInfo(ZdsmActivity.this, dbUtils, scanList.get(position))) {
                        scanList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        public final class ItemHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;   //单号
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;    //序号
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteLayout;
        }
    }

    /*
    * 扫描点击事件
    * id=1001 袋号扫描
    * id=1002 运单扫描
    * */

    class ScanClickListener implements View.OnClickListener {

        /**
         * Chooses what onClick does: 1001 scans a bag, 1002 starts bill scanning.
         */
        private int requestCode;

        public ScanClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (requestCode) {
                case 1001:
                    bagInput.requestEditFocus();
                    EditTextUtils.focusEditText(bagInput.getEditText());
                    intent = new Intent(ZdsmActivity.this, MipcaCaptureActivity.class);
                    // Request code 2001 is the only one onActivityResult acts on.
                    startActivityForResult(intent, 2001);
                    break;
                case 1002:
                    billInput.requestEditFocus();
                    String bagNumber = StrUtil.emptyIfNull(bagInput.getText().toString()).toUpperCase();
                    // The same bag checks as sendUploadMessage run here, so bill scanning cannot
                    // start without a valid bag number.
                    if (StrUtil.isEmpty(bagNumber)) {
                        ZdsmActivity.this.showToast("请输入袋号");
                    } else if (!CodeRuleMatcher.matchesDaiRule(ZdsmActivity.this, bagNumber)) {
                        ZdsmActivity.this.showToast("请输入正确的袋号");
                    } else {
                        EditTextUtils.focusEditText(billInput.getEditText());
                        intent = new Intent(ZdsmActivity.this, SeriesScanActivity.class);
                        // onActivityResult ignores request code 200, so nothing returned from this
                        // screen is read; bill codes enter through onScanCall instead.
                        startActivityForResult(intent, 200);
                    }
                    break;
            }
        }
    }
}
