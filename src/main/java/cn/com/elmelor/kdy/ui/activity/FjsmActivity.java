/*
 * Records dispatch scans. Each bill code, whether typed and confirmed or received as a String
 * event, goes through sendUploadMessage, which checks the next-station and transport-type
 * selectors and the code rules, builds an OptInfo and saves it through DbRecordUtils. A saved
 * record is inserted at the top of scanList, shown by ScanListAdapter and added to the total and
 * main counters, while a repeat is rejected. Once the checks pass and the save is attempted, a
 * SeriesScanBean with 200 (saved) or 500 (repeat) is posted on EventBus. Row delete buttons remove
 * the record from the database and the list, then decrement the counters. The EventBus
 * registration in initData is paired with the unregister in onDestroy.
 */
package cn.com.elmelor.kdy.ui.activity;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发件扫描
 */
public class FjsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText scanInput;   //单号输入框


    @ViewInject(R.id.activity_fjsm_custom_type)
    private CustomEditText typeInput;   //运输类型
    /**
     * Suggestion helper bound to typeInput; sendUploadMessage reads its selected entry's name into
     * the record's class and remark.
     */
    private SuggestWatcher typeSelector;


    @ViewInject(R.id.activity_fjsm_custom_station)
    private CustomEditText stationInput;    //下一站
    /**
     * Suggestion helper bound to stationInput; its selected entry supplies both the next-station
     * name and code of each record.
     */
    private SuggestWatcher stationSelector;

    @ViewInject(R.id.activity_fjsm_listview)
    private ListView listView;
    private ScanListAdapter scanAdapter;
    /**
     * Backing list shared with scanAdapter. New scans are inserted at index 0, so the newest
     * record is always first, which updateCount relies on.
     */
    private List<OptInfo> scanList;


    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;


    /**
     * Both counters live only as TextView text. updateCount parses and rewrites them, so they must
     * always hold integer text; resetCounts puts "0" in both.
     */
    @ViewInject(R.id.total_number)
    private TextView totalNumber;       //总计单量
    @ViewInject(R.id.main_number)
    private TextView mainNumber;        //主单量

    @Override
    public int getLayoutId() {
        return R.layout.activity_fjsm;
    }

    @Override
    public void initData() {

        titleText.setText("发件扫描");
        scanList = new ArrayList<>();

        /**
         * 初始化类型选择框
         */
        typeInput.setText("汽运");
        typeSelector = new SuggestWatcher(this, typeInput, 3);
        // The default type is pre-selected so scanning can start without the user picking a type.
        typeSelector.setSelectedBean(typeSelector.findMotByName("汽运"));

        /**
         * 初始化下一站
         */

        stationSelector = new SuggestWatcher(this, stationInput, 1);

        stationSelector.setFilterType("hsld");


        /**
         * 适配器
         */
        scanAdapter = new ScanListAdapter(this);
        listView.setAdapter(scanAdapter);
        scanAdapter.setItems(scanList);

        /**
         * 初始化单量
         */
        resetCounts();
        EditTextUtils.setNumericInputType(scanInput.getEditText());

        // Checks the same station and type fields that sendUploadMessage requires before opening
        // SeriesScanActivity.
        scanInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(stationInput.getText().toString())) {
                    showToast("请选择下一站");
                    return;
                }
                if (TextUtils.isEmpty(typeInput.getText().toString())) {
                    showToast("请选择类型");
                    return;
                }
                startActivityForResult(new Intent(FjsmActivity.this, SeriesScanActivity.class), 200);
            }
        });

        /**
         * 连续扫描
         */
        try {
            // Registration is what lets onScanCall receive posted Strings.
            EventBus.getDefault().register(FjsmActivity.this);
        } catch (Exception e) {
            e.printStackTrace();

            showToast("onCreate register error" + e.getMessage());
        }

        //初始化上传按钮

        initUploadButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops event delivery to this activity once it is destroyed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }

    }


    /**
     * Any String posted on the default EventBus arrives here on the main thread. A valid code is
     * written into scanInput first, because sendUploadMessage reads the bill code from that field,
     * not from the argument. An invalid code is answered at once with a 500 bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(final String codeStr) {
        if (CodeRuleMatcher.matchesAnyCodeRule(FjsmActivity.this, codeStr)) {
            scanInput.setText(codeStr);
            sendUploadMessage();
        } else {
            showToast("请输入正确的运单编号");
            EventBus.getDefault().post(new SeriesScanBean(500, codeStr));
            return;
        }
    }


    /**
     * 发送提交信息操作
     */
    private void sendUploadMessage() {
        // Checks run in order: station, type, empty code, code rule, then selector validation.
        // Each failure shows a toast and returns without posting any SeriesScanBean.
        if (TextUtils.isEmpty(stationInput.getText().toString())) {
            showToast("请选择下一站");
            return;
        }

        if (TextUtils.isEmpty(typeInput.getText().toString())) {
            showToast("请选择类型");
            return;
        }

        String billCode = scanInput.getEditText().getText().toString();
        if (StringUtils.isNullOrEmpty(billCode)) {
            showToast("请输入单号");
            return;
        }

        if (!CodeRuleMatcher.matchesAnyCodeRule(FjsmActivity.this, billCode)) {
            showToast("请输入正确的运单编号");
            return;
        }

        //验证输入
        if (!typeSelector.validateInput(typeInput, "运输类型")) {
            return;
        }



        if (!stationSelector.validateInput(stationInput, "下一站")) {
            return;
        }


        //创建数据实例
        OptInfo optInfo = new OptInfo();
        // A fresh random id is made on every attempt. A false return from
        // DbRecordUtils.saveOptInfo is what this method treats as a repeated operation.
        optInfo.setId(UUID.randomUUID().toString());
        optInfo.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));        //站点编号
        optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));             //站点名称
        optInfo.setRecMan(PrefsHelper.getString(this, "empname"));          //操作人
        optInfo.setRecManCode(PrefsHelper.getString(this, "empcode"));              //操作人编号
        optInfo.setBillCode(billCode);                      //运单号

        optInfo.setScanType("发件");
        optInfo.setScanDate(DateUtils.getCurrentTime());
        optInfo.setScanMan(PrefsHelper.getString(this, "empname"));
        optInfo.setScanCode(PrefsHelper.getString(this, "empcode"));
        optInfo.setOpTime(DateUtils.getCurrentTime());
        // Station and type names are joined with no separator; for example, station "A站" and type
        // "汽运" give "A站汽运".
        optInfo.setRemark(stationSelector.getSelected().getName() + typeSelector.getSelected().getName());
        optInfo.setPreOrNext(stationSelector.getSelected().getName());      //下一站
        optInfo.setPreOrNextCode(stationSelector.getSelected().getCode());
        optInfo.setClasss(typeSelector.getSelected().getName());
        optInfo.setOptDate(DateUtils.getCurrentDate());
        optInfo.setIsupload("0");
        optInfo.setUploadtime(DateUtils.getCurrentTime());


        //判断是否已经扫描
        if (DbRecordUtils.saveOptInfo(this, dbUtils, optInfo)) {
            scanInput.getEditText().setText("");

            scanList.add(0, optInfo);
            scanAdapter.setItems(scanList);

            // The record just added sits at index 0, so this is the new record.
            updateCount(false, scanList.get(0));

            //添加成功，继续
            EventBus.getDefault().post(new SeriesScanBean(200, billCode));
        } else {
            showToast("当前操作重复");

            //当前操作重复，继续扫描
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        }
    }

    /**
     * 更新单号变化
     */
    private void updateCount(final boolean reduce, final OptInfo optInfo) {
        // The counter changes write TextViews, so they are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanList != null) {
                    // Once the last row is deleted the counters are reset instead of decremented;
                    // for example, with total 1 and main 1, deleting that only record leaves both
                    // at "0".
                    if (scanList.size() == 0) {
                        resetCounts();
                        return;
                    }

                    OptInfo firstInfo = scanList.get(0);
                    if (firstInfo != null) {
                        // If the head record has an empty bill code, the counters are left
                        // unchanged.
                        if (TextUtils.isEmpty(firstInfo.getBillCode())) {
                            return;
                        }

                        //移除操作
                        if (reduce) {

                            // Classification uses the record passed in, not the list head; on
                            // removal, that is the deleted record.
                            if (isHBill(optInfo)) {
                                mainNumber.setText((Integer.parseInt(mainNumber.getText().toString()) - 1) + "");
                            }
                            //汇总单号
                            totalNumber.setText((Integer.parseInt(totalNumber.getText().toString()) - 1) + "");
                        } else {
                            if (isHBill(optInfo)) {
                                mainNumber.setText((Integer.parseInt(mainNumber.getText().toString()) + 1) + "");
                            }
                            //汇总单号
                            totalNumber.setText((Integer.parseInt(totalNumber.getText().toString()) + 1) + "");
                        }
                    }
                }
            }
        });

    }



    /**
     * 是否主单
     */
    private boolean isHBill(OptInfo optInfo) {
        // A code counts only if it is exactly 11 characters and contains "H": "H1234567890" gives
        // true, while "H123" and "12345678901" give false.
        return optInfo.getBillCode().contains("H") && optInfo.getBillCode().length() == 11;
    }

    /**
     * 初始化单量
     */
    private void resetCounts() {
        totalNumber.setText("0");
        mainNumber.setText("0");
    }

    @OnClick({R.id.view_confirm_btn_sure, R.id.id_actionbar_theme1_break})
    @Override
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                //隐藏输入法
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(scanInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    /**
     * Binds OptInfo rows to item_fjsm views and wires each row's delete control to the database
     * and to scanList.
     */
    public class ScanListAdapter extends BaseListAdapter {

        public ScanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            View view;
            ScanItemHolder holder;
            // View-holder pattern: a row is inflated and injected only when no recycled view is
            // given. Paint.setFlags replaces all paint flags, so it is done once, at inflation.
            if (convertView == null) {
                holder = new ScanItemHolder();
                view = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_fjsm, null);
                ViewUtils.inject(holder, view);
                holder.preOrNextText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.setTag(holder);
            } else {
                holder = (ScanItemHolder) convertView.getTag();
                view = convertView;
            }

            OptInfo optInfo = (OptInfo) items.get(position);

            holder.billCodeText.setText(optInfo.getBillCode());
            holder.classText.setText(optInfo.getClasss());
            holder.preOrNextText.setText(optInfo.getPreOrNext());

            //移除记录
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database delete runs first, and the list is changed only if it succeeds,
                    // which keeps the list and the stored records in step.
                    if (DbRecordUtils.deleteOptInfo(FjsmActivity.this, dbUtils, scanList.get(position))) {
                        // The record is read before removal so updateCount can still check isHBill
                        // on it.
                        OptInfo infoClone = scanList.get(position);

                        scanList.remove(position);
                        notifyDataSetChanged();

                        //更新单量
                        updateCount(true, infoClone);
                    }


                }
            });
            return view;
        }

        public final class ScanItemHolder {
            @ViewInject(R.id.item_fjsm_txt1)
            private TextView billCodeText;      //运单号
            @ViewInject(R.id.item_fjsm_txt2)
            private TextView classText;         //类型
            @ViewInject(R.id.item_fjsm_txt3)
            private TextView preOrNextText;     //下一站

            @ViewInject(R.id.item_fjsm_lydel)
            private LinearLayout deleteLayout;
        }
    }
}
