/*
 * Records vehicle-seal scans. The user first picks loaders in FcsmPersonActivity (request 1) and a
 * plate province from a grid. They then type or scan a vehicle code (request 1003), a plate number
 * (request 1001) and a seal barcode (request 1002). submitScan() validates these in a fixed order,
 * builds an OptInfo, saves it through DbRecordUtils, puts it at the front of scannedList and posts
 * a SeriesScanBean with 200 on save or 500 otherwise. Barcodes also arrive as Strings on EventBus
 * into onScanCall, which is registered in initData() and unregistered in onDestroy();
 * OptInfoAdapter lists the saved records and can delete them.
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

public class FcsmActivity extends BaseTitleActivity {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.id_fcsm_person)
    private TextView personText;
    @ViewInject(R.id.id_select_plate_number)
    private TextView plateProvinceText;
    @ViewInject(R.id.id_plate_number)
    private CustomEditText plateNumberInput;
    @ViewInject(R.id.id_car_number)
    private CustomEditText carNumberInput;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText barcodeInput;

    @ViewInject(R.id.id_fcsm_listview)
    private ListView listView;

    /**
     * Holds the same list instance as scannedList once initData() runs, so changing scannedList
     * and then calling setItems or notifyDataSetChanged refreshes the ListView.
     */
    private OptInfoAdapter scanAdapter;
    /**
     * Kept newest first, because submitScan() inserts each saved record at index 0.
     */
    private List<OptInfo> scannedList;

    /**
     * Loaders chosen in FcsmPersonActivity. They are sent back to it under "person" so it opens
     * with the current choice, and they are replaced by the list it returns for request code 1.
     */
    private ArrayList<NameAndValue> selectedPersons;

    /**
     * Shows a grid of plate province abbreviations. The one tapped goes into plateProvinceText,
     * and submitScan() puts it in front of the typed plate number.
     */
    private void showPlateProvincePicker() {
        final String[] plateProvinces = new String[]{"浙", "云", "粤", "豫", "渝", "新", "湘", "皖", "台", "苏",
                "陕", "琼", "青", "宁", "闽", "蒙", "鲁", "辽", "京", "晋",
                "津", "冀", "吉", "沪", "黑", "贵", "桂", "港", "赣", "甘",
                "鄂", "川", "藏", "澳"};
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_grid, null);
        GridView gridView = view.findViewById(R.id.id_dialog_grid);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < plateProvinces.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("plateTxt", plateProvinces[i]);
            items.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, items,
                //文字样式
                android.R.layout.simple_list_item_1,
                //对应map的key
                new String[]{"plateTxt"},
                //map值对应的属性
                new int[]{android.R.id.text1});
        gridView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final DialogInterface dialog = builder.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes plateProvinces directly because items was built from it one
                // entry per cell, in the same order.
                plateProvinceText.setText(plateProvinces[position]);
                dialog.dismiss();
            }
        });
    }

    @Override
    @OnClick({R.id.view_confirm_btn_sure, R.id.id_actionbar_theme1_break, R.id.id_select_plate_number, R.id.id_fcsm_person})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.view_confirm_btn_sure:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(barcodeInput.getEditText().getWindowToken(), 0); //强制隐藏键盘
                submitScan();

                break;
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_select_plate_number:
                showPlateProvincePicker();
                break;
            case R.id.id_fcsm_person:

                Intent personActivityIntent = new Intent(FcsmActivity.this, FcsmPersonActivity.class);
                // Only a non-empty selection is passed, so the picker starts empty the first time.
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    personActivityIntent.putParcelableArrayListExtra("person", selectedPersons);
                }
                startActivityForResult(personActivityIntent, 1);
                break;
        }
    }

    /**
     * Checks run in this order and only the first failure is shown: loader chosen, vehicle code
     * present, vehicle code rule, plate present, full plate rule, barcode present, barcode rule. A
     * record is built and saved only when every check passes.
     */
    private void submitScan() {
        String barcode = barcodeInput.getEditText().getText().toString();
        // Upper-cased before validation, so the rule check and the stored column5 both see the
        // same text.
        String carNumber = StrUtil.emptyIfNull(carNumberInput.getText().toString()).toUpperCase();// 车标号

        String plateNumber = StrUtil.emptyIfNull(plateNumberInput.getText().toString()); // 车牌号
        String plateShort = StrUtil.emptyIfNull(plateProvinceText.getText().toString()); // 车牌号简称


        // An empty errMsg means no error. Each branch sets at most one message, and it is shown
        // once at the end.
        String errMsg = "";

        if (TextUtils.isEmpty(personText.getText().toString())) {
            errMsg = "请选择装车人";
        } else if (TextUtils.isEmpty(carNumber)) {
            errMsg = "请输入车标号";
        } else if (!CodeRuleMatcher.matchesCustomerNameRule(this, carNumber)) {
            errMsg = "请输入正确车标号";
        } else if (StrUtil.isEmpty(plateNumber)) {
            errMsg = "请输入车牌号";
        } else {
            // Province abbreviation plus typed number, upper-cased: "浙" and "a12345" give
            // "浙A12345", which is both checked and stored in column4.
            String plateFullNumber = (plateShort + plateNumber).toUpperCase();
            if (!CodeRuleMatcher.matchesPlateCarRule(this, plateFullNumber)) {
                errMsg = "请输入正确的车牌号";
            } else if (StrUtil.isEmpty(barcode)) {
                errMsg = "请输入封车条码";
            } else if (!CodeRuleMatcher.matchesFengCheRule(this, barcode)) {
                errMsg = "请输入正确的封车条码";
            } else {
                OptInfo optInfo = new OptInfo();
                // A fresh random UUID is used for every save. When saveOptInfo returns false, the
                // user is told the operation is a repeat.
                optInfo.setId(UUID.randomUUID().toString());
                optInfo.setScanSite(PrefsHelper.getString(FcsmActivity.this, "sitename"));
                optInfo.setBillCode(barcode);

                optInfo.setScanType("封车");
                optInfo.setScanDate(DateUtils.getCurrentDateTime());
                optInfo.setScanMan(PrefsHelper.getString(FcsmActivity.this, "empname"));
                optInfo.setScanCode(PrefsHelper.getString(FcsmActivity.this, "empcode"));
                optInfo.setIsupload("0");

                // column4 gets the full plate and column5 the vehicle code. recMan gets the loader
                // names exactly as personText shows them, joined with ";".
                optInfo.setColumn4(plateFullNumber);
                optInfo.setColumn5(carNumber);
                optInfo.setRecMan(personText.getText().toString());
                optInfo.setColumn3("");
                optInfo.setPreOrNext("");
                optInfo.setRemark("");
                optInfo.setWeight("0");
                // Each getCurrentDateTime call is separate, so these timestamps can differ if the
                // clock moves between calls.
                optInfo.setOpTime(DateUtils.getCurrentDateTime());
                optInfo.setUploadtime(DateUtils.getCurrentDateTime());
                optInfo.setOptDate(DateUtils.getCurrentDate());

                // On success the barcode field is cleared for the next scan, the record is put
                // first, the adapter is refreshed and 200 is posted with the barcode. On failure
                // 500 is posted with the same barcode.
                if (DbRecordUtils.saveOptInfo(FcsmActivity.this, dbUtils, optInfo)) {
                    barcodeInput.getEditText().setText("");
                    scannedList.add(0, optInfo);
                    scanAdapter.setItems(scannedList);
                    EventBus.getDefault().post(new SeriesScanBean(200, barcode));

                } else {
                    showToast("当前操作重复");
                    EventBus.getDefault().post(new SeriesScanBean(500, barcode));
                }

            }
        }
        if (!"".equals(errMsg)) {
            showToast(errMsg);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_fcsm;
    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.fc_str));

        plateNumberInput.getLinearLayout().setBackgroundColor(Color.WHITE);

        scanAdapter = new OptInfoAdapter(FcsmActivity.this);
        listView.setAdapter(scanAdapter);
        // The adapter receives this very list, so the later add(0, …) and remove(position) calls
        // act on its items.
        scannedList = new ArrayList<>();
        scanAdapter.setItems(scannedList);

        // Starts non-null so that the size check in the click handler and clear() in
        // onActivityResult can run before any pick.
        selectedPersons = new ArrayList<NameAndValue>();

        //车标号
        carNumberInput.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        carNumberInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focuses the field first, so the scanned value written back in onActivityResult
                // lands in the field the user was on.
                EditTextUtils.focusEditText(carNumberInput.getEditText());
                startActivityForResult(new Intent(FcsmActivity.this,
                        MipcaCaptureActivity.class), 1003);
            }
        });


        // 车牌号
        plateNumberInput.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        plateNumberInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextUtils.focusEditText(plateNumberInput.getEditText());
                startActivityForResult(new Intent(FcsmActivity.this,
                        MipcaCaptureActivity.class), 1001);
            }
        });

        // 封车批次号
        EditTextUtils.setNumericInputType(barcodeInput.getEditText());
        // Same checks as submitScan(), except the barcode, before the scanner opens (request 1002).
        // This way no scan is wasted on a record that would be rejected. The barcode itself is
        // checked in onScanCall.
        barcodeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫描前验证车标号和车牌号
                barcodeInput.requestEditFocus();

                String carNumber = StrUtil.emptyIfNull(carNumberInput.getText().toString()).toUpperCase();// 车标号
                String plateNumber = StrUtil.emptyIfNull(plateNumberInput.getText().toString()); // 车牌号
                String plateShort = StrUtil.emptyIfNull(plateProvinceText.getText().toString()); // 车牌号简称
                if (TextUtils.isEmpty(personText.getText().toString())) {
                    showToast("请选择装车人");
                    return;
                }

                if (TextUtils.isEmpty(carNumber)) {
                    showToast("请输入车标号");
                    return;
                }
                if (!CodeRuleMatcher.matchesCustomerNameRule(FcsmActivity.this, carNumber)) {
                    showToast("请输入正确车标号");
                    return;
                }

                if (StrUtil.isEmpty(plateNumber)) {
                    showToast("请输入车牌号");
                    return;
                }
                // This copy is upper-cased only for the rule check, while submitScan() stores the
                // upper-cased form.
                String plateFullNumber = plateShort + plateNumber;
                if (!CodeRuleMatcher.matchesPlateCarRule(FcsmActivity.this, plateFullNumber.toUpperCase())) {
                    showToast("请输入正确的车牌号");
                    return;
                }
                EditTextUtils.focusEditText(barcodeInput.getEditText());
                startActivityForResult(new Intent(FcsmActivity.this,
                        MipcaCaptureActivity.class), 1002);
            }
        });

        try {
            // Paired with unregister in onDestroy(). A failure shows a toast instead of crashing,
            // and in that case the activity gets no EventBus Strings.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showToast("onCreate register error" + e.getMessage());
        }

        initUploadButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //获取扫描结果
                case 1001: {
                    String text = data.getStringExtra("result");
                    // The scanned plate must pass the plate rule before it is split: "浙A12345"
                    // puts "浙" in the province text and "A12345" in the plate number.
                    if (!CodeRuleMatcher.matchesPlateCarRule(this, text)) {
                        showToast("车牌号不正确");
                    } else {
                        plateProvinceText.setText(text.substring(0, 1));
                        plateNumberInput.setText(text.substring(1, text.length()));
                    }
                }
                break;
                case 1002:
                    // Scanned barcodes take the same path as Strings posted on EventBus, including
                    // full validation and the save.
                    onScanCall(data.getStringExtra("result"));
                    break;
                case 1003:
                    String barcode = data.getStringExtra("result");
                    // A vehicle code from the scanner is checked with the same customer-name rule
                    // as typed input before it fills the field.
                    if (!CodeRuleMatcher.matchesCustomerNameRule(this, barcode)) {
                        showToast("车标号错误" + barcode);
                    } else {
                        carNumberInput.setText(barcode);
                    }
                    break;
                case 1:
                    // The result list replaces selectedPersons, and the names are joined with ";"
                    // minus the trailing one: names A and B build "A;B;" and show "A;B". An empty
                    // list shows empty text, which later blocks submitScan().
                    if (data != null) {
                        selectedPersons.clear();
                        selectedPersons = data.getParcelableArrayListExtra("person");
                        StringBuffer sb = new StringBuffer("");
                        for (NameAndValue nv : selectedPersons) {
                            sb.append(nv.getName() + ";");
                        }
                        if (sb.length() > 0) {
                            personText.setText(sb.substring(0, sb.length() - 1));
                        } else {
                            personText.setText(sb);
                        }
                    }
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


    /**
     * Receives every String posted on EventBus, on the main thread, as well as scanner results. An
     * invalid barcode posts 500 and leaves the input alone. A valid one fills the input and reruns
     * submitScan() with full validation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String evt) {
        // A null event is checked as an empty string. The 500 post still carries the original evt,
        // and the barcode field keeps its previous text.
        if (!CodeRuleMatcher.matchesFengCheRule(this, StrUtil.emptyIfNull(evt))) {
            showToast("封车条码错误");
            EventBus.getDefault().post(new SeriesScanBean(500, evt));
            return;
        }

        // submitScan() reads the barcode back from this input, so it must be set before the call.
        barcodeInput.setText(evt);
        submitScan();
    }

    /**
     * Binds each OptInfo to an item_sjsm row, with the bill code, a countdown index and a delete
     * button.
     */
    public class OptInfoAdapter extends BaseListAdapter<OptInfo> {


        public OptInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and injects a row only the first time. Recycled rows reuse the ViewHolder
            // stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sjsm, null);

                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            OptInfo info = items.get(position);

            viewHolder.billCodeText.setText(info.getBillCode());
            // The index counts down from the top: with 3 records, position 0 (the newest) shows 3
            // and position 2 shows 1, so the oldest scan is number 1.
            viewHolder.indexText.setText(items.size() - position + "");
            // The listener is set again on every bind, so it captures the position the row
            // currently shows.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from the list only if the database delete reports
                    // success, so the list and the stored records stay in step.
                    if (DbRecordUtils.deleteOptInfo(FcsmActivity.this, dbUtils, scannedList.get(position))) {
                        scannedList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }


        /**
         * Fields are filled by ViewUtils.inject from the ids in the annotations.
         */
        public final class ViewHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteButton;
        }
    }
}
