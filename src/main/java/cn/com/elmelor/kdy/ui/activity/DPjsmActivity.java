/*
 * Records an arrival scan and a matching dispatch scan for each waybill code, typed in or
 * delivered as a String event on the EventBus. sendUploadMessage validates the previous-station,
 * courier and bill-code inputs, builds an arrival OptInfo from stored site and employee prefs plus
 * the chosen station, and saves it. If that save succeeds, saveScan turns the same object into a
 * dispatch record linked through id2 and saves it as well. Outcomes are posted back as
 * SeriesScanBean events with 200 or 500, and saved pairs are prepended to scanItems, which
 * ScanAdapter lists and lets the user delete. The EventBus registration made in initData is
 * released in onDestroy.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 到派件扫描
 */
public class DPjsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.activity_djsm_listview)
    private ListView listView;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeInput;
    @ViewInject(R.id.activity_djsm_custom_station)
    private CustomEditText stationInput;
    @ViewInject(R.id.activity_dpjsm_custom_person)
    private CustomEditText personInput;

    /**
     * One entry per saved arrival/dispatch pair, newest first; each entry is the dispatch-record
     * object, whose id2 holds the arrival record's id.
     */
    private List<OptInfo> scanItems;
    private ScanAdapter adapter;
    /**
     * Their getSelected() values supply the codes and names written into records, so
     * sendUploadMessage calls validateInput on each before reading them.
     */
    private SuggestWatcher stationSelector;
    private SuggestWatcher personSelector;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dp_jsm;
    }

    @Override
    public void initData() {
        titleView.setText("到派件扫描");
        scanItems = new ArrayList<>();
        stationSelector = new SuggestWatcher(DPjsmActivity.this, stationInput, 1);
        stationSelector.setFilterType("hsld");
        personSelector = new SuggestWatcher(DPjsmActivity.this, personInput, 2);
        adapter = new ScanAdapter(DPjsmActivity.this);
        listView.setAdapter(adapter);
        // The adapter is given the scanItems list itself, so adds in saveScan and removes in the
        // delete handler act on the rows it shows.
        adapter.setItems(scanItems);

        EditTextUtils.setNumericInputType(billCodeInput.getEditText());
        // The input's image button opens SeriesScanActivity with request code 200, but only once a
        // previous station has been typed.
        billCodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billCodeInput.requestEditFocus();
                if (TextUtils.isEmpty(stationInput.getText().toString())) {
                    showToast("请输入上一站");
                } else {
                    Intent intent = new Intent(DPjsmActivity.this, SeriesScanActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });
        try {
            // Registration lets String events reach onScanCall on the main thread.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }
        initUploadButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Matches the registration in initData, so the bus drops its reference to this
            // activity when it is destroyed.
            EventBus.getDefault().unregister(DPjsmActivity.this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String barcode) {
        if (CodeRuleMatcher.matchesAnyCodeRule(DPjsmActivity.this, barcode)) {
            billCodeInput.setText(barcode);
            sendUploadMessage();
        } else {
            final String msg = "请输入正确的运单编号";
            showToast(msg);
            EventBus.getDefault().post(new SeriesScanBean(500, barcode));
        }
    }


    @OnClick({R.id.id_actionbar_theme1_break,
            R.id.view_confirm_btn_sure})
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break://返回
                this.finish();
                break;
            case R.id.view_confirm_btn_sure:
                // Hides the soft keyboard before saving.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(billCodeInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
            default:

                break;
        }
    }

    /**
     * Checks run in order (station text, courier text, courier validation, bill code present, bill
     * code matches a rule, station validation) and only the first failure is reported. When a
     * validateInput call fails, errMessage stays null and this method shows no toast. Example:
     * with both the station and the bill code empty, only the previous-station prompt appears.
     */
    private void sendUploadMessage() {
        String errMessage = null;
        if (TextUtils.isEmpty(stationInput.getText().toString())) {
            errMessage = "请输入上一站";
        } else if (TextUtils.isEmpty(personInput.getText().toString())) {
            errMessage = "请输入派件员";
        } else if (!personSelector.validateInput(personInput, "派件员")) {
            errMessage = null;
        } else {
            String orderCode = billCodeInput.getEditText().getText().toString();
            if (StringUtils.isNullOrEmpty(orderCode)) {
                errMessage = "请输入单号";
            } else if (!CodeRuleMatcher.matchesAnyCodeRule(DPjsmActivity.this, orderCode)) {
                errMessage = "请输入正确的运单编号";
            } else if (!stationSelector.validateInput(stationInput, "上一站")) {
            } else {
                // Arrival record: scanning site, receiver and scanner come from the
                // sitecode/sitename/empcode/empname prefs, the previous station's name and code
                // come from the station selector, and isupload starts at "0".
                final OptInfo optItem = new OptInfo();
                String id = UUID.randomUUID().toString();
                optItem.setId(id);
                optItem.setScanSiteCode(PrefsHelper.getString(DPjsmActivity.this, "sitecode"));
                optItem.setScanSite(PrefsHelper.getString(DPjsmActivity.this, "sitename"));
                optItem.setRecManCode(PrefsHelper.getString(DPjsmActivity.this, "empcode"));
                optItem.setRecMan(PrefsHelper.getString(DPjsmActivity.this, "empname"));
                optItem.setBillCode(orderCode);
                optItem.setScanType("到件");  //扫描类型
                optItem.setScanDate(DateUtils.getCurrentTime());//扫描时间
                optItem.setScanMan(PrefsHelper.getString(DPjsmActivity.this, "empname"));//扫描员名字
                optItem.setScanCode(PrefsHelper.getString(DPjsmActivity.this, "empcode"));//扫描员工号
                optItem.setOpTime(DateUtils.getCurrentTime());
                optItem.setRemark(stationSelector.getSelected().getName());// 上一站
                optItem.setPreOrNextCode(stationSelector.getSelected().getCode()); // 上一站代码
                optItem.setPreOrNext(stationSelector.getSelected().getName());//上一站名字
                optItem.setOptDate(DateUtils.getCurrentDate());
                optItem.setIsupload("0");
                optItem.setUploadtime(DateUtils.getCurrentTime());
                // The value from DateUtils.getOffsetTime(1) is taken before the arrival save and
                // becomes the dispatch record's scan, operation and upload time.
                final String dispatchTime = DateUtils.getOffsetTime(1);
                // A false result from saveOptInfo is reported as a duplicate arrival; no dispatch
                // record is attempted and a 500 event is posted.
                if (DbRecordUtils.saveOptInfo(DPjsmActivity.this, dbUtils, optItem)) {
                    //到件  保存派件记录
                    saveScan(optItem, dispatchTime);
                } else {
                    final String msg = "当前操作重复(到件)";
                    showToast(msg);
                    EventBus.getDefault().post(new SeriesScanBean(500, orderCode));
                }
            }
        }
        if (errMessage != null) {
            showToast(errMessage);
        }
    }

    /**
     * 保存派件记录
     *
     * @param item1    已保存的到件记录
     * @param dispatchTime 派件的扫描时间
     */
    private void saveScan(OptInfo item1, String dispatchTime) {
        // The arrival object is reused: its id moves to id2 and a fresh UUID becomes the dispatch
        // id, linking the two rows. The receiver becomes the chosen courier and preOrNext is
        // blanked for the stored record. Fields not reset here, such as bill code, scan site,
        // scanner, preOrNextCode and isupload, carry over from the arrival.
        final String backupPrep = item1.getPreOrNext();
        item1.setPreOrNext("");
        String billCode = item1.getBillCode();
        item1.setId2(item1.getId());
        item1.setId(UUID.randomUUID().toString());
        item1.setRecManCode(personSelector.getSelected().getCode());
        item1.setRecMan(personSelector.getSelected().getName());
        item1.setScanType("派件");
        item1.setScanDate(dispatchTime); //扫描时间
        item1.setOpTime(dispatchTime); //操作时间
        item1.setRemark(personSelector.getSelected().getName()); //备注为员工姓名
        item1.setOptDate(DateUtils.getCurrentDate());//操作日期
        item1.setUploadtime(dispatchTime);//上传时间
        // On success the input is cleared, the previous station name is restored for display, the
        // row is added at index 0 and a 200 event is posted. On failure the arrival row saved
        // earlier remains, and only a toast and a 500 event follow.
        if (DbRecordUtils.saveOptInfo(DPjsmActivity.this, dbUtils, item1)) {
            billCodeInput.getEditText().setText("");
            item1.setPreOrNext(backupPrep);
            item1.setPreOrNextCode(item1.getPreOrNextCode()); //上一站代码
            scanItems.add(0, item1);
            adapter.setItems(scanItems);
            EventBus.getDefault().post(new SeriesScanBean(200, billCode));
        } else {
            final String msg = "当前操作重复(派件)";
            showToast(msg);
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        }
    }

    /**
     * Lists scanItems rows showing bill code, previous station and receiver, each with a delete
     * button.
     */
    public class ScanAdapter extends BaseListAdapter {

        public ScanAdapter(Context context) {
            super(context);
        }

        public final class ViewHolder {

            @ViewInject(R.id.item_djsm_txt1)
            private TextView billCodeView;

            @ViewInject(R.id.item_djsm_txt2)
            private TextView preOrNextView;

            @ViewInject(R.id.item_djsm_txt3)
            private TextView recManView;

            @ViewInject(R.id.item_djsm_lydel)
            private LinearLayout deleteButton;

        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows are inflated and injected once, and the underline flag is set then;
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_dp_jsm,
                        null);
                ViewUtils.inject(holder, convertView);
                holder.preOrNextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // items is the same list as scanItems, set through setItems in initData and saveScan.
            OptInfo optItem = (OptInfo) items.get(position);
            holder.billCodeView.setText(optItem.getBillCode());
            holder.preOrNextView.setText(optItem.getPreOrNext());
            holder.recManView.setText(optItem.getRecMan());
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the dispatch record through DbRecordUtils, then the linked arrival
                    // record by id2. A DbException from the second delete is only printed, and the
                    // row is still removed from the list.
                    if (DbRecordUtils.deleteOptInfo(DPjsmActivity.this, dbUtils, scanItems.get(position))) {
                        try {
                            dbUtils.deleteById(OptInfo.class, scanItems.get(position).getId2());
                        } catch (DbException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        scanItems.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

    }

}
