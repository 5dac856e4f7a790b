/*
 * Runs the load-scan screen. The operator confirms a transport type, prefilled with 汽运, picks a
 * next site, then types or scans a car number and a bill code; bill codes can also be posted as
 * Strings on the EventBus. sendUploadMessage checks the inputs and saves a loading OptInfo row
 * holding the next site, the transport type and the car number. saveRecord then reuses the same
 * object to save a dispatch row with a new id and a DateUtils.getDateTime(1) stamp. records keeps
 * that object newest first for ZcsmAdapter, whose tap handler deletes both rows. initData
 * registers with the EventBus and onDestroy unregisters.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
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
 * 装车扫描页面
 */

public class ZcsmActivity extends BaseTitleActivity {

    // 下一站输入框
    @ViewInject(R.id.activity_zcsm_next_site)
    private CustomEditText nextSiteInput;
    /**
     * Built with the argument 1 for the next-site field. Its selected name and code go into
     * preOrNext, preOrNextCode and remark.
     */
    private SuggestWatcher nextSiteSelector;
    /**
     * Built with the argument 3 for the transport-type field. Its selected name goes into remark
     * and classs.
     */
    private SuggestWatcher typeSelector;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    private ZcsmAdapter adapter;

    /**
     * Saved records, newest first. sendUploadMessage inserts at index 0 and the adapter's tap
     * handler removes by position.
     */
    private List<OptInfo> records;

    // 运输种类
    @ViewInject(R.id.activity_zcsm_custom_type)
    private CustomEditText transportTypeInput;

    // 车标号输入框
    @ViewInject(R.id.id_car_number)
    private CustomEditText carNumberInput;

    // 运送单号输入框
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText qrCodeInput;

    // 记录视图
    @ViewInject(R.id.activity_zcsm_listview)
    private ListView listView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_zcsm;
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.zc_str));

        // Setup the record list panel
        adapter = new ZcsmAdapter(this);
        listView.setAdapter(adapter);
        records = new ArrayList<OptInfo>();
        adapter.setItems(records);

        // 运输类型辅助输入
        transportTypeInput.setText("汽运");
        // The field text is set before the watcher is built. The matching bean is then selected
        // explicitly, so a selection exists even if the operator never touches this field.
        typeSelector = new SuggestWatcher(
                this, transportTypeInput, 3);
        typeSelector.setSelectedBean(typeSelector.findMotByName("汽运"));

        // The masks change only display; getText still returns the real characters used for
        // checking and saving.
        carNumberInput.getEditText().setTransformationMethod(
                new PasswordMaskTransformation());

        qrCodeInput.getEditText().setTransformationMethod(
                new PasswordMaskTransformation());

        // The camera image opens the capture screen with request 1001, and onActivityResult checks
        // the returned car number before filling the field.
        carNumberInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextUtils.focusEditText(carNumberInput.getEditText());

                Intent intent = new Intent(
                        ZcsmActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

        // 下一站输入框
        nextSiteSelector = new SuggestWatcher(
                this, nextSiteInput, 1);

        // The bill-code field is switched to numeric input before its image listener is attached.
        EditTextUtils.setNumericInputType(qrCodeInput.getEditText());
        // This listener saves nothing. It checks transport-type text, car number, next-site text,
        // then the transport-type and next-site selections, and only then opens SeriesScanActivity
        // with request 200.
        qrCodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String carNumber = StrUtil.emptyIfNull(
                        carNumberInput.getText().toString()).toUpperCase();

                qrCodeInput.requestEditFocus();

                // 验证空字符串
                if (TextUtils.isEmpty(transportTypeInput.getText().toString())) {
                    showToast("请选择运输类型");

                    return;
                }

                if (TextUtils.isEmpty(carNumber)) {
                    showToast("请输入车标号");

                    return;
                }

                if (!CodeRuleMatcher.matchesCustomerNameRule(
                        ZcsmActivity.this, carNumber)) {

                    showToast("请输入正确车标号");

                    return;
                }

                // 验证下一站是否有正确选择
                if (TextUtils.isEmpty(nextSiteInput.getText().toString())) {
                    showToast("请选择下一站");

                    return;
                }

                // The two selection checks run only after all text checks pass. Either failure
                // returns without a toast from here.
                if (!typeSelector.validateInput(transportTypeInput, "运输类型")) {
                    return;
                }

                if (!nextSiteSelector.validateInput(nextSiteInput, "下一站")) {
                    return;
                }

                EditTextUtils.focusEditText(qrCodeInput.getEditText());

                Intent intent = new Intent(
                        ZcsmActivity.this, SeriesScanActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        // Without this registration onScanCall never runs. A failure is printed and toasted, and
        // setup continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }


        // 同步按钮初步化
        initUploadButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK with request 1001 is handled. Request 200 and any other code fall through
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            String result;
            switch (requestCode) {
                case 1001:
                    // A scan that fails the car-number rule is shown in the toast and does not
                    // replace the field text.
                    result = intent.getStringExtra("result");

                    // validate first
                    if (!CodeRuleMatcher.matchesCustomerNameRule(this, result)) {
                        showToast("车标号错误" + result);

                        break;
                    }

                    carNumberInput.setText(result);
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
            ThrowableExtension.printStackTrace(e);
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }

    // Called when a scanned bill code is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String result) {
        // Matching uses the upper-cased code, while the field receives the raw one;
        // sendUploadMessage upper-cases it again when it reads the field. An invalid code is
        // answered with a SeriesScanBean of 500.
        if (!CodeRuleMatcher.matchesAnyCodeRuleWithDai(this, result.toUpperCase())) {
            showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, result));

            return;
        }

        qrCodeInput.setText(result);

        sendUploadMessage();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();

                break;
            case R.id.view_confirm_btn_sure:
                // The keyboard is closed before the save runs on a confirm tap.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qrCodeInput.getEditText().getWindowToken(), 0);
                sendUploadMessage();
                break;
        }
    }

    /**
     * Text checks run first: transport type, car number present, car number rule, next site, bill
     * code present, bill code rule. Each failure sets msg for the single toast at the end. Only a
     * valid bill code reaches the transport-type and next-site selection checks, which return
     * silently on failure. So a valid bill code with an unaccepted next-site selection saves
     * nothing and shows nothing from here.
     */
    private void sendUploadMessage() {
        // str is the bill code and str2 the car number, both upper-cased before matching and
        // storage.
        String str = StrUtil.emptyIfNull(qrCodeInput.getText().toString()).toUpperCase();
        String str2 = StrUtil.emptyIfNull(carNumberInput.getText().toString()).toUpperCase();

        String msg = null;

        if (TextUtils.isEmpty(transportTypeInput.getText().toString())) {
            msg = "请选择运输类型";
        } else if (TextUtils.isEmpty(str2)) {
            msg = "请输入车标号";
        } else if (!CodeRuleMatcher.matchesCustomerNameRule(this, str2)) {
            msg = "请输入正确车标号";
        } else if (TextUtils.isEmpty(nextSiteInput.getText().toString())) {
            msg = "请选择下一站";
        } else {
            if (StrUtil.isEmpty(str)) {
                msg = "请输入单号";
            } else {
                // From here every path returns before the final toast, except an invalid bill
                // code, which sets msg.
                if (CodeRuleMatcher.matchesAnyCodeRuleWithDai(this, str)) {
                    // 先验证运输类型
                    if (!typeSelector.validateInput(transportTypeInput, "运输类型")) {
                        return;
                    }

                    if (!nextSiteSelector.validateInput(nextSiteInput, "下一站")) {
                        return;
                    }

                    // The record's id is a random UUID. saveRecord later moves it to id2 and gives
                    // the object a new one.
                    OptInfo optInfo = new OptInfo();
                    optInfo.setId(UUID.randomUUID().toString());
                    optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
                    optInfo.setBillCode(str);

                    // 扫描类型
                    optInfo.setScanType("装车");
                    // 操作时间
                    optInfo.setScanDate(DateUtils.getNowDateTime());
                    // This is taken before either save, so the dispatch row gets a different stamp
                    // from the loading row's current time.
                    String nextSecondTime = DateUtils.getDateTime(1);
                    optInfo.setScanMan(PrefsHelper.getString(this, "empname"));
                    optInfo.setScanCode(PrefsHelper.getString(this, "empcode"));
                    // 未上传
                    optInfo.setIsupload("0");

                    // 存放车标号
                    optInfo.setColumn5(str2);

                    // 备注：下一站 + 运输类型
                    optInfo.setRemark(nextSiteSelector.getSelected().getName()
                            + typeSelector.getSelected().getName());
                    // The next-site selection supplies the name for preOrNext and the code for
                    // preOrNextCode; validateInput has already passed above, so getSelected is
                    // read only after that check.
                    optInfo.setPreOrNext(nextSiteSelector.getSelected().getName());
                    optInfo.setPreOrNextCode(nextSiteSelector.getSelected().getCode());
                    optInfo.setRecMan(PrefsHelper.getString(this, "empname"));
                    optInfo.setColumn3("");
                    optInfo.setColumn4("");
                    optInfo.setWeight("0");
                    optInfo.setOpTime(DateUtils.getNowDateTime());
                    optInfo.setUploadtime(DateUtils.getNowDateTime());
                    optInfo.setOptDate(DateUtils.getNowDate());
                    // The transport type name is stored in classs on its own, as well as being
                    // joined into remark.
                    optInfo.setClasss(typeSelector.getSelected().getName());

                    // A false result is treated as a duplicate and answered with 500. On success
                    // the field is cleared, the record goes to index 0 and the dispatch row is
                    // saved.
                    if (DbRecordUtils.saveOptInfo(this, dbUtils, optInfo)) {
                        qrCodeInput.getEditText().setText("");
                        records.add(0, optInfo);
                        adapter.setItems(records);

                        // This call changes the object already held in records. Afterwards the
                        // list entry carries the dispatch row's id, with the loading row's id in
                        // id2 for the delete tap.
                        saveRecord(optInfo, nextSecondTime);

                        // 200 with the saved bill code tells bus subscribers that this code was
                        // stored.
                        EventBus.getDefault().post(new SeriesScanBean(200, str));
                    } else {
                        showToast("当前操作重复");
                        EventBus.getDefault().post(new SeriesScanBean(500, str));
                    }

                    return;
                } else {
                    msg = "请输入正确的运单编号";
                }
            }
        }

        showToast(msg);
    }

    /**
     * Reuses the saved loading record as a dispatch record, so fields not set here keep their
     * loading values, including billCode, column5, remark and classs.
     */
    private void saveRecord(OptInfo record, String date) {
        // 方便列表删除输入需要的ID字段
        record.setId2(record.getId());
        // The new UUID keeps the dispatch row's key apart from the loading row, now held in id2.
        record.setId(UUID.randomUUID().toString());
        record.setRecMan(PrefsHelper.getString(this, "empname"));
        record.setRecManCode(PrefsHelper.getString(this, "empcode"));
        // Receiver name and code come from the same preference keys used for the scanning
        // employee.
        record.setScanType("发件");

        // Assign same date to scan date and operation time
        record.setScanDate(date);
        // Opt date below takes the first ten characters of date; a shorter string would throw
        // StringIndexOutOfBoundsException before anything is saved.
        record.setOpTime(date);

        // Date part of the given time
        record.setOptDate(date.substring(0, 10));

        // Upload
        record.setIsupload("0");
        record.setUploadtime(date);

        // A failed save only toasts. The loading row stays saved and listed.
        if (!DbRecordUtils.saveOptInfo(this, dbUtils, record)) {
            showToast("当前操作重复（发件）");
        }
    }

    /**
     * Uses the same item_sjsm row layout as the unload screen, caching the injected holder in each
     * recycled view's tag.
     */
    public class ZcsmAdapter extends BaseListAdapter {
        public ZcsmAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            View localView = convertView;
            ZcsmItemHolder holder;

            if (localView == null) {
                localView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sjsm, null);
                holder = new ZcsmItemHolder();

                ViewUtils.inject(holder, localView);
                localView.setTag(holder);
            } else {
                holder = (ZcsmItemHolder) localView.getTag();
            }


            // The object here is the same one sendUploadMessage put into records, so its billCode
            // is the upper-cased code.
            OptInfo td = (OptInfo) items.get(position);

            holder.billCodeText.setText(td.getBillCode());
            // Counts down from the size, so with four records the newest, at position 0, shows 4
            // and the oldest shows 1.
            holder.indexText.setText((items.size() - position) + "");
            // The dispatch row, named by id, is deleted first, then the loading row by id2. A
            // DbException on the second delete is only printed, and the entry is still removed
            // from records and the list redrawn.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 本地删除
                    if (DbRecordUtils.deleteOptInfo(ZcsmActivity.this, dbUtils, records.get(position))) {
                        try {
                            // 删除关联的记录
                            dbUtils.deleteById(OptInfo.class, records.get(position).getId2());
                        } catch (DbException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        // 列表删除
                        records.remove(position);

                        notifyDataSetChanged();
                    }
                }
            });

            return localView;
        }

        /**
         * These fields are filled by ViewUtils.inject from the row's view ids.
         */
        public final class ZcsmItemHolder {
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout container;

            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;

            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;
        }
    }
}
