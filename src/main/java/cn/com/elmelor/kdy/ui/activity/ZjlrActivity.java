/*
 * Records parcel transfers: the user picks a transfer-in company and destination from suggestion
 * pickers, enters a reason, a transfer number and a bill number (typed or scanned), and each
 * accepted entry is saved to the local database and added to the top of the on-screen list. Scan
 * results arrive through onActivityResult, or as String events on the EventBus, which the activity
 * joins in initData and leaves in onDestroy. Both onScanCall and the confirm button lead to
 * sendUploadMessage. That method checks the fields in a fixed order and posts a SeriesScanBean
 * with 200 when the entry is saved, or 500 when it is rejected. The list holds only entries saved
 * while this screen is open, and a row can be deleted only while its stored record is still marked
 * as not uploaded.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.db.ZjlrInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 转件录入
 */
public class ZjlrActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @ViewInject(R.id.activity_zjlr_custom_company)
    private CustomEditText companyEdit;

    @ViewInject(R.id.activity_zjlr_custom_site)
    private CustomEditText siteEdit;

    @ViewInject(R.id.activity_zjlr_remark)
    private EditText remarkEdit;

    @ViewInject(R.id.activity_zjlr_erweima)
    private CustomEditText barcodeEdit;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billCodeEdit;

    /**
     * The names saved with each record come from these pickers' getSelected(); sendUploadMessage
     * calls validateInput on each before it reads them.
     */
    private SuggestWatcher companyPicker;
    private SuggestWatcher sitePicker;

    @ViewInject(R.id.activity_zjlr_listview)
    private ListView listView;

    private ScanListAdapter adapter;

    /**
     * The newest entry is always at index 0, because sendUploadMessage inserts at the front; the
     * row numbering in the adapter depends on this order.
     */
    private List<ZjlrInfo> zjlrInfos;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zjlr;
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.zjlr_str));

        adapter = new ScanListAdapter(this);
        listView.setAdapter(adapter);

        zjlrInfos = new ArrayList<ZjlrInfo>();
        adapter.setItems(zjlrInfos);

        companyPicker =
                new SuggestWatcher(ZjlrActivity.this, companyEdit, 5);
        sitePicker = new SuggestWatcher(ZjlrActivity.this, siteEdit, 1);

        // 1001: 扫描转单号码
        barcodeEdit.setOnClickImageView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is focused before the scanner starts, so the edit has focus when the
                // screen returns.
                barcodeEdit.requestEditFocus();
                EditTextUtils.focusEditText(barcodeEdit.getEditText());
                Intent intent = new Intent(ZjlrActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

        // 1002: 扫描单号后直接录入
        EditTextUtils.setNumericInputType(billCodeEdit.getEditText());
        billCodeEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billCodeEdit.requestEditFocus();
                EditTextUtils.focusEditText(billCodeEdit.getEditText());
                Intent intent = new Intent(ZjlrActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 1002);
            }
        });

        // If registration fails, the error is shown as a toast and initData carries on, so the
        // upload button is still set up.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }

        initUploadButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; on any other result, such as a cancelled scan, the fields are
        // left as they were.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1001:
                    String result = data.getStringExtra("result");
                    barcodeEdit.setText(result);
                    break;
                case 1002:
                    // A bill number from the scanner goes through the same rule check and save
                    // path as a scan event from the EventBus, rather than only filling the field.
                    onScanCall(data.getStringExtra("result"));
                    break;
                default:
                    break;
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
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }

    /**
     * This runs on the main thread because it writes to views. A code that fails the rule check
     * never reaches the field; a 500 SeriesScanBean carrying the rejected code is posted instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String result) {
        if (!CodeRuleMatcher.matchesAnyCodeRule(ZjlrActivity.this, result)) {
            showToast("星海单号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, result));
            return;
        }
        billCodeEdit.setText(result);
        sendUploadMessage();
    }

    @OnClick({
            R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure
    })
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                // The keyboard is hidden first, so a toast from the check that follows is not
                // covered by it.
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        billCodeEdit.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in order and only the first failure counts. For example, if a company is
     * chosen but the destination is empty, only "请选择转入目的地" is shown. The two validateInput checks
     * return early and show no toast here. Only when every check passes is a record built, saved
     * and posted.
     */
    private void sendUploadMessage() {
        String billCode = billCodeEdit.getEditText().getText().toString();
        String remark = remarkEdit.getText().toString();
        String transferCode = barcodeEdit.getEditText().getText().toString();
        String msg = "";
        if (TextUtils.isEmpty(companyEdit.getText().toString()))
            msg = "请选择转入公司";
        else if (TextUtils.isEmpty(siteEdit.getText().toString()))
            msg = "请选择转入目的地";
        else if (!companyPicker.validateInput(companyEdit, "转入公司"))
            return;
        else if (!sitePicker.validateInput(siteEdit, "转入目的地"))
            return;
        else if (StrUtil.isEmpty(remark))
            msg = "请输入转件原因";
        else if (TextUtils.isEmpty(transferCode))
            msg = "请输入转单号码";
        else if (StrUtil.isEmpty(billCode))
            msg = "请输入星海单号";
        else if (!CodeRuleMatcher.matchesAnyCodeRule(ZjlrActivity.this, billCode))
            msg = "请输入正确的星海单号";
        else {
            final ZjlrInfo zjlrInfo = new ZjlrInfo();

            // Each save gets a fresh random id. Detecting duplicates is left to saveZjlrInfo: when
            // it returns false, the toast "当前操作重复" is shown and a 500 event is posted.
            zjlrInfo.setId(java.util.UUID.randomUUID().toString());
            zjlrInfo.setBillCode(billCode);
            zjlrInfo.setTransferCode(transferCode);
            zjlrInfo.setScanSite(PrefsHelper.getString(ZjlrActivity.this, "sitename"));
            zjlrInfo.setTransferSite(sitePicker.getSelected().getName());
            zjlrInfo.setRemark(remark);
            zjlrInfo.setExpressName(companyPicker.getSelected().getName());
            zjlrInfo.setScanDate(DateUtils.getCurrentTime());
            zjlrInfo.setScanMan(PrefsHelper.getString(ZjlrActivity.this, "empname"));
            // "0" marks the record as pending upload; the delete handler in the adapter queries
            // for exactly this value before it allows a row to be removed.
            zjlrInfo.setIsupload("0");
            zjlrInfo.setUploadtime(DateUtils.getCurrentTime());
            zjlrInfo.setScanType("转件");

            if (DbRecordUtils.saveZjlrInfo(ZjlrActivity.this, dbUtils, zjlrInfo)) {
                // Only the bill number is cleared. The company, destination, reason and transfer
                // number stay filled, so several bills can be entered one after another with the
                // same details.
                billCodeEdit.getEditText().setText("");
                zjlrInfos.add(0, zjlrInfo);
                adapter.setItems(zjlrInfos);
                EventBus.getDefault().post(new SeriesScanBean(200, billCode));

            } else {
                showToast("当前操作重复");
                EventBus.getDefault().post(new SeriesScanBean(500, billCode));
            }
            return;
        }
        showToast(msg);
    }

    public class ScanListAdapter extends BaseListAdapter {

        public ScanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView =
                        ((LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.item_sjsm, null);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // items is the list last passed to setItems; here that is zjlrInfos, newest first.
            ZjlrInfo item = (ZjlrInfo) items.get(position);

            viewHolder.billCodeText.setText(item.getBillCode());
            // Rows are numbered from the bottom. With 3 entries, position 0 shows 3 and position 2
            // shows 1, so the number matches the order in which entries were saved.
            viewHolder.indexText.setText((items.size() - position) + "");

            // 只有未上传的记录可以删除
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ZjlrInfo> datas;
                    try {
                        // The stored row is queried, not the in-memory item, so a record that is
                        // marked as uploaded in the database can't be deleted from here.
                        datas =
                                dbUtils.findAll(Selector.from(ZjlrInfo.class)
                                        .where("id", "=", zjlrInfos.get(position).getId())
                                        .and("isupload", "=", "0"));
                        if (datas != null && datas.size() > 0) {
                            // The database record is deleted before the list entry is removed; if
                            // delete throws, the list is left unchanged and "删除错误" is shown.
                            dbUtils.delete(zjlrInfos.get(position));
                            zjlrInfos.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "数据已上传，不能删除", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (DbException e) {
                        showToast("删除错误");
                    }

                }
            });

            return convertView;
        }

        /**
         * ViewUtils.inject fills these fields from the inflated item_sjsm row; the holder is
         * stored as the view's tag and reused when the row is recycled.
         */
        public final class ViewHolder {

            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteLayout;

            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;

            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;
        }
    }

}
