/*
 * Records seal-release scans for one vehicle. The user picks unloading persons, enters or scans a
 * vehicle tag number and a plate (a province character plus the rest), then scans or types a seal
 * barcode. Scanner and picker results come back through onActivityResult, keyed by request code: 1
 * for persons, 1001 for the plate, 1002 for the seal and 1003 for the tag. Seal barcodes can also
 * arrive over EventBus into onScanCall. submitScan rechecks every field against CodeRuleMatcher,
 * saves an OptInfo through DbRecordUtils, and posts a SeriesScanBean with 200 on success or 500 on
 * a failed save. The EventBus registration made in initData is undone in onDestroy.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.NameAndValue;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 解封车扫码
 */
public class JfcsmActivity extends BaseTitleActivity {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.id_jfcsm_person)
    private TextView personText;

    @ViewInject(R.id.id_select_plate_number)
    private TextView plateProvinceText;
    @ViewInject(R.id.id_plate_number)
    private CustomEditText plateNumberEdit;
    @ViewInject(R.id.id_car_number)
    private CustomEditText carNumberEdit;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText sealCodeEdit;

    @ViewInject(R.id.id_jcsm_listview)
    private ListView scanListView3;
    /**
     * The adapter is given optInfoList, and the row delete handler indexes optInfoList by row
     * position, so list order and row order must stay the same. It holds only the records saved
     * while this screen is open.
     */
    private ScanRecordAdapter listAdapter;
    private List<OptInfo> optInfoList;

    /**
     * Persons returned by FcsmPersonActivity; when non-empty they are sent back as the "person"
     * extra when the picker is reopened.
     */
    private ArrayList<NameAndValue> personList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jfcsm;
    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.jc_str));

        carNumberEdit.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        carNumberEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextUtils.focusEditText(carNumberEdit.getEditText());
                // 扫描条形码
                Intent intent = new Intent(JfcsmActivity.this, MipcaCaptureActivity.class);
                // Request 1003 makes onActivityResult check the scanned text against the tag rule
                // before putting it into carNumberEdit.
                startActivityForResult(intent, 1003);
            }
        });

        plateNumberEdit.getLinearLayout().setBackgroundColor(Color.WHITE);

        listAdapter = new ScanRecordAdapter(this);
        scanListView3.setAdapter(listAdapter);
        optInfoList = new ArrayList<>();
        listAdapter.setItems(optInfoList);

        personList = new ArrayList<>();

        plateNumberEdit.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        plateNumberEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextUtils.focusEditText(plateNumberEdit.getEditText());
                // 扫描条形码
                Intent intent = new Intent(JfcsmActivity.this, MipcaCaptureActivity.class);
                // Request 1001 makes onActivityResult split the scanned plate into the province
                // text and this field.
                startActivityForResult(intent, 1001);
            }
        });

        EditTextUtils.setNumericInputType(sealCodeEdit.getEditText());
        sealCodeEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seal scanner opens only after the persons, tag and plate pass the same
                // checks that submitScan runs, so a scan is not wasted on an incomplete header.
                sealCodeEdit.requestEditFocus();
                String carNumber = StrUtil.emptyIfNull(carNumberEdit.getText()
                        .toString()).toUpperCase();
                String plateNumber = StrUtil.emptyIfNull(plateNumberEdit
                        .getText().toString());
                String plateTxt = StrUtil.emptyIfNull(plateProvinceText
                        .getText().toString());
                String personName = personText.getText().toString();
                if (TextUtils.isEmpty(personName)) {
                    showToast("请选择卸车人");
                    return;
                }

                if (TextUtils.isEmpty(carNumber)) {
                    showToast("请输入车标号");
                    return;
                }
                if (!CodeRuleMatcher.matchesCustomerNameRule(JfcsmActivity.this, carNumber)) {
                    showToast("请输入正确车标号");
                    return;
                }
                if (StrUtil.isEmpty(plateNumber)) {
                    showToast("请输入车牌号");
                    return;
                }

                // The plate is checked as province plus number, e.g. "粤" + "b12345" becomes
                // "粤B12345". toUpperCase leaves the province character as it is.
                String carId = (plateTxt + plateNumber).toUpperCase();
                if (!CodeRuleMatcher.matchesPlateCarRule(JfcsmActivity.this, carId)) {
                    showToast("请输入正确的车牌号");
                    return;
                }
                // 扫描条形码
                EditTextUtils.focusEditText(sealCodeEdit.getEditText());
                Intent intent = new Intent(JfcsmActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 1002);

            }
        });

        // A failed registration is reported in a toast, but setup continues; seal barcodes posted
        // over EventBus are then not received.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }


        initUploadButton();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_select_plate_number, R.id.view_confirm_btn_sure,
            R.id.id_jfcsm_person})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_jfcsm_person:
                // Request code 1; the result is handled in onActivityResult, which rebuilds
                // personList and the displayed names.
                Intent goPerson = new Intent(this, FcsmPersonActivity.class);
                if (personList != null && personList.size() > 0) {
                    goPerson.putParcelableArrayListExtra("person", personList);
                }
                startActivityForResult(goPerson, 1);
                break;
            case R.id.id_select_plate_number:
                // Shows the province picker grid that fills plateProvinceText.
                sendUploadMessage();
                break;
            case R.id.view_confirm_btn_sure:
                // Hides the soft keyboard opened for a typed seal code before submitting it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sealCodeEdit.getEditText().getWindowToken(), 0);
                submitScan();

                break;
            default:
                break;
        }
    }

    /**
     * 扫描车标和车牌号
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers and scans are ignored, so existing field values stay as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        String txt;
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The old list is cleared before its reference is replaced by the returned
                    // list.
                    personList.clear();
                    personList = data.getParcelableArrayListExtra("person");
                    StringBuffer name = new StringBuffer("");
                    for (NameAndValue bean : personList) {
                        name.append(bean.getName() + ";");
                    }
                    // Names are joined with ";" and the trailing separator is cut: names A and B
                    // give "A;B;", which is shown as "A;B". An empty selection shows an empty
                    // text.
                    if (name.length() > 0) {
                        personText.setText(name.substring(0, name.length() - 1));
                    } else {
                        personText.setText(name);
                    }
                }

                break;
            case 1003:
                txt = data.getStringExtra("result");
                if (CodeRuleMatcher.matchesCustomerNameRule(this, txt)) {
                    carNumberEdit.setText(txt);
                } else {
                    showToast("车标号错误" + txt);
                }
                break;
            case 1001:// 扫描车牌
                // 显示扫描到的内容
                txt = data.getStringExtra("result");
                if (CodeRuleMatcher.matchesPlateCarRule(this, txt)) {
                    // The first character becomes the province and the rest the number: "粤B12345"
                    // gives "粤" and "B12345".
                    plateProvinceText.setText(txt.substring(0, 1));
                    plateNumberEdit.setText(txt.substring(1, txt.length()));
                } else {
                    showToast("车牌号不正确");
                }

                break;
            case 1002:
                // 显示扫描到的内容
                txt = data.getStringExtra("result");
                // Goes through the same path as barcodes posted over EventBus: validate, fill the
                // field, then submit.
                onScanCall(txt);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a dialog holding a grid of province abbreviations; tapping a cell sets
     * plateProvinceText and closes the dialog.
     */
    private void sendUploadMessage() {
        View outerView = LayoutInflater.from(JfcsmActivity.this).inflate(
                R.layout.dialog_grid, null);
        GridView areaGrid = (GridView) outerView
                .findViewById(R.id.id_dialog_grid);
        // 准备一个Data,是一个List<T>接口的结构,里面放的是一个个Map(HashMap)
        final String[] txt = {"浙", "云", "粤", "豫", "渝", "新", "湘", "皖", "台",
                "苏", "陕", "琼", "青", "宁", "闽", "蒙", "鲁", "辽", "京", "晋",
                "津", "冀", "吉", "沪", "黑", "贵", "桂", "港", "赣", "甘", "鄂",
                "川", "藏", "澳"
        };

        // Each abbreviation becomes one map under the key "plateTxt", added in array order, so a
        // grid position equals the index into txt.
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < txt.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("plateTxt", txt[i]);
            data.add(map);
        }

        // 准备一个适配器用于把data中的数据映射到界面上
        SimpleAdapter adapter = new SimpleAdapter(JfcsmActivity.this, data,
                android.R.layout.simple_list_item_1, new String[]{"plateTxt"},
                new int[]{android.R.id.text1});
        areaGrid.setAdapter(adapter);
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(
                JfcsmActivity.this);
        dialog1.setView(outerView);
        // The dialog is shown before the click listener is attached, and the listener captures the
        // returned handle so it can dismiss the dialog.
        final DialogInterface dialog = dialog1.show();
        areaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                plateProvinceText.setText(txt[position]);
                dialog.dismiss();
            }
        });
    }

    // 处理扫描到的封车条码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String barcode) {
        // A null barcode is tested as an empty string. The original value, possibly null, is still
        // posted back with status 500.
        if (!CodeRuleMatcher.matchesFengCheRule(this, StrUtil.emptyIfNull(barcode))) {
            showToast("封车条码错误");

            EventBus.getDefault().post(new SeriesScanBean(500, barcode));
        } else {
            sealCodeEdit.setText(barcode);
            submitScan();
        }
    }

    /**
     * Checks the fields in a fixed order: persons, tag presence, tag rule, plate presence, plate
     * rule, seal presence, seal rule. The first failure shows a toast and stops, and nothing is
     * saved.
     */
    private void submitScan() {
        String code = sealCodeEdit.getEditText().getText().toString();

        String licensePlateName = StrUtil.emptyIfNull(carNumberEdit.getText()
                .toString()).toUpperCase();
        String plateNumber = StrUtil.emptyIfNull(plateNumberEdit.getText()
                .toString());
        String plateTxt = StrUtil.emptyIfNull(plateProvinceText.getText().toString());
        String personName = personText.getText().toString();

        if (TextUtils.isEmpty(personName)) {
            showToast("请选择卸车人");
            return;
        }

        if (TextUtils.isEmpty(licensePlateName)) {
            showToast("请输入车标号");
            return;
        }
        if (!CodeRuleMatcher.matchesCustomerNameRule(this, licensePlateName)) {
            showToast("请输入正确车标号");
            return;
        }
        if (StrUtil.isEmpty(plateNumber)) {
            showToast("请输入车牌号");
            return;
        }

        String licensePlateNumber = (plateTxt + plateNumber).toUpperCase();
        if (!CodeRuleMatcher.matchesPlateCarRule(this, licensePlateNumber)) {
            showToast("请输入正确的车牌号");
            return;
        }
        if (StrUtil.isEmpty(code)) {
            showToast("请输入封车条码");
            return;
        }

        if (CodeRuleMatcher.matchesFengCheRule(this, code)) {

            OptInfo optInfo = new OptInfo();

            // Each saved record gets a new random id, so the record id never comes from the seal
            // code itself.
            String uuid = UUID.randomUUID().toString();
            optInfo.setId(uuid);
            optInfo.setScanSite(PrefsHelper.getString(this, "sitename"));
            optInfo.setBillCode(code);
            optInfo.setScanType("解封车");
            String nowTime = DateUtils.getCurrentTime();
            optInfo.setScanDate(nowTime);
            optInfo.setScanMan(PrefsHelper.getString(this,
                    "empname"));
            optInfo.setScanCode(PrefsHelper.getString(this,
                    "empcode"));
            // The upload flag starts at "0". column4 holds the full plate and column5 the tag
            // number.
            optInfo.setIsupload("0");
            optInfo.setColumn4(licensePlateNumber);
            optInfo.setColumn5(licensePlateName);
            optInfo.setRecMan(personText.getText().toString());
            optInfo.setColumn3("");
            optInfo.setPreOrNext("");
            optInfo.setRemark("");
            optInfo.setWeight("0");
            optInfo.setOpTime(DateUtils.getCurrentTime());
            optInfo.setUploadtime(DateUtils.getCurrentTime());
            optInfo.setOptDate(DateUtils.getCurrentDate());

            // dbUtils is inherited; no field of that name is declared in this class.
            boolean isSuccess = DbRecordUtils.saveOptInfo(this, dbUtils, optInfo);
            if (isSuccess) {
                // Clears the seal field for the next scan and inserts the record at index 0, so
                // the newest row is listed first.
                sealCodeEdit.getEditText().setText("");
                optInfoList.add(0, optInfo);
                listAdapter.setItems(optInfoList);
                EventBus.getDefault().post(new SeriesScanBean(200, code));
            } else {
                // A failed save shows a repeated-operation toast and posts status 500 with the
                // code. The field keeps its text and nothing is added to the list.
                showToast("当前操作重复");
                EventBus.getDefault().post(new SeriesScanBean(500, code));
            }

        } else {
            showToast("请输入正确的封车条码");
        }
    }

    /**
     * Shows each saved seal code with a descending row number and a delete control that removes
     * the record from the database and from optInfoList.
     */
    public class ScanRecordAdapter extends BaseListAdapter {
        public ScanRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and injects a holder only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sjsm, null);

                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OptInfo item = (OptInfo) items.get(position);

            holder.billCodeText.setText(item.getBillCode());
            // Rows count down from the top: with 3 items, positions 0, 1 and 2 show 3, 2 and 1, so
            // the newest record carries the highest number.
            holder.indexText.setText((items.size() - position) + "");

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound. The in-memory entry is
                    // removed only if the database delete succeeds, and the list is then redrawn.
                    boolean deleteSuccess = DbRecordUtils.deleteOptInfo(JfcsmActivity.this,
                            dbUtils, optInfoList.get(position));
                    if (deleteSuccess) {
                        optInfoList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteLayout;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration from initData so EventBus holds no reference to the finished
            // activity.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onDestroy unregister error" + e.getMessage());
        }
    }
}
