/*
 * Records delivery scans. A waybill code is either typed into the scan field or arrives from the
 * continuous-scan screen through EventBus, and it is checked against the code rules. It is then
 * stamped with the courier picked in the person field and the site and employee read from
 * preferences, and saved as an OptInfo. Each saved record goes to the front of the list shown by
 * the inner adapter, and the two counters move by one on every add or delete. The activity is
 * registered with EventBus from initData until onDestroy so that onScanCall receives codes. Save
 * outcomes are posted back as a SeriesScanBean: 200 when saved, 500 when the code is a duplicate
 * or onScanCall rejects it.
 */
package cn.com.elmelor.kdy.ui.activity;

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

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
 * 描述:  派件扫描
 */
public class PjsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText scanEditText;

    @ViewInject(R.id.activity_pjsm_custom_person)
    private CustomEditText personEdit; // 输入派件员

    /**
     * Created in initData on the person field. Its selection supplies the courier code and name
     * for every record, so validateInput must pass before getSelected is read.
     */
    private SuggestWatcher personSelector; // 派件员自动填充

    /**
     * Counters live only as TextView text and are read back with Integer.parseInt in updateCounts,
     * so they must always hold an integer string, starting from the "0" that resetCounts writes.
     */
    @ViewInject(R.id.total_number)
    private TextView totalNumberText; // 总票数

    @ViewInject(R.id.main_number)
    private TextView mainNumberText; // 母单票数

    @ViewInject(R.id.activity_pjsm_listview)
    private ListView listView;        // 运单列表
    private OptInfoAdapter adapter;
    /**
     * Newest-first list of the records saved on this screen. The adapter is given this same list,
     * so the delete handler and updateCounts read and change it directly.
     */
    private List<OptInfo> optInfos;         // 提交的数据列表


    @Override
    public int getLayoutId() {
        return R.layout.activity_pjsm;
    }

    @Override
    public void initData() {
        titleText.setText("派件扫描");

        optInfos = new ArrayList<>();
        // 派件员自动填充
        personSelector = new SuggestWatcher(this, personEdit, 2);

        adapter = new OptInfoAdapter(this);
        listView.setAdapter(adapter);

        // The adapter gets the same list instance that sendUploadMessage later prepends to.
        adapter.setItems(optInfos);

        // Sets both counters to "0" before any parse can happen.
        resetCounts();

        EditTextUtils.setNumericInputType(scanEditText.getEditText());

        // 设置点击摄像头事件
        scanEditText.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanEditText.requestEditFocus();

                // 检查数据
                String receiveMan = personEdit.getText().toString();
                // The courier is checked here as well as in sendUploadMessage, so the scanner is
                // not opened while every code it returns would be refused.
                if (TextUtils.isEmpty(receiveMan)) {
                    showToast("请输入派件员");
                    return;
                }

                // 进入连续扫描
                Intent intent = new Intent(PjsmActivity.this, SeriesScanActivity.class);
                // Scanned codes do not come back through this request code; they arrive in
                // onScanCall as EventBus posts.
                startActivityForResult(intent, 200);
            }
        });

        // 注册订阅者
        try {
            // Without this registration onScanCall is never called; the matching unregister is in
            // onDestroy.
            EventBus.getDefault().register(this);
        } catch (Exception error) {
            ThrowableExtension.printStackTrace(error);
            showToast("onCreate register error" + error.getMessage());
        }

        initUploadButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销订阅者
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception error) {
            ThrowableExtension.printStackTrace(error);
            showToast("onCreate register error" + error.getMessage());
        }

    }

    @Override
    @OnClick(value = {R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                // 隐藏输入键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before the same submit path that scanner results use.
                imm.hideSoftInputFromWindow(scanEditText.getEditText().getWindowToken(), 0);

                // 提交数据
                sendUploadMessage();
                break;
            default:
                break;
        }
    }

    /**
     * 连续扫描结束后事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String scanCode) {
        // The code is validated before it is written into the field; a rejected code is answered
        // with a status 500 bean carrying that code.
        Boolean isLegal = CodeRuleMatcher.matchesAnyCodeRule(this, scanCode);
        if (!isLegal) {
            showToast("请输入正确的运单编号");
            EventBus.getDefault().post(new SeriesScanBean(500, scanCode));
            return;
        }

        // sendUploadMessage reads its input from this field, so the scanned code has to be placed
        // here first.
        scanEditText.setText(scanCode);

        // 提交数据
        sendUploadMessage();
    }

    /**
     * 上传消息
     */
    private void sendUploadMessage() {
        // The checks run in order: empty code, code rule, empty courier, then courier selection.
        // Each failure only shows a toast and returns, with nothing posted on EventBus.
        String message = scanEditText.getEditText().getText().toString();
        if (StringUtils.isNullOrEmpty(message)) {
            showToast("请输入运单编号");
            return;
        }

        if (!CodeRuleMatcher.matchesAnyCodeRule(this, message)) {
            showToast("请输入正确的运单编号");
            return;
        }

        // 检查数据
        String receiveMan = personEdit.getText().toString();
        if (TextUtils.isEmpty(receiveMan)) {
            showToast("请输入派件员");
            return;
        }

        if (!personSelector.validateInput(personEdit, "派件员")) {
            return;
        }

        // 需要插入数据库
        final OptInfo optInfo = new OptInfo();
        // Each record gets a random UUID as its id. Repeats are detected by saveOptInfo, not by
        // this id.
        optInfo.setId(UUID.randomUUID().toString());
        optInfo.setScanSiteCode(PrefsHelper.getString(PjsmActivity.this, "sitecode"));    // 扫描网点代码
        optInfo.setScanSite(PrefsHelper.getString(PjsmActivity.this, "sitename"));        // 扫描网点
        optInfo.setRecManCode(personSelector.getSelected().getCode());                    // 接收人代号(派件员)
        optInfo.setRecMan(personSelector.getSelected().getName());                        // 接收人名称(派件员)
        optInfo.setBillCode(message);                                                    // 运单编号
        optInfo.setScanType("派件");                                                        // 操作类型
        optInfo.setScanDate(DateUtils.getCurrentTime());                                 // 扫描日期
        optInfo.setScanMan(PrefsHelper.getString(PjsmActivity.this, "empname"));        //  扫描人名称(员工名称)
        optInfo.setScanCode(PrefsHelper.getString(PjsmActivity.this, "empcode"));        // 扫描人代号(员工代号)
        optInfo.setOpTime(DateUtils.getCurrentTime());                                                // 操作时间
        optInfo.setRemark(personSelector.getSelected().getName());                                         // 备注
        optInfo.setOptDate(DateUtils.getCurrentDate());                                        // 操作日期
        optInfo.setIsupload("0");
        optInfo.setUploadtime(DateUtils.getCurrentTime());


        /**
         * 保存到数据库，重复记录不保存
         */
        if (DbRecordUtils.saveOptInfo(PjsmActivity.this, dbUtils, optInfo)) {
            scanEditText.getEditText().setText("");

            // 追加到数据进行显示
            optInfos.add(0, optInfo);
            adapter.setItems(optInfos);
            // Index 0 is the record just inserted, so the counters are adjusted for it.
            updateCounts(false, optInfos.get(0));
            EventBus.getDefault().post(new SeriesScanBean(200, message));
        } else {
            showToast("当前操作重复");
            EventBus.getDefault().post(new SeriesScanBean(500, message));
        }
    }


    /**
     * 适配器
     */
    public class OptInfoAdapter extends BaseListAdapter<OptInfo> {

        public OptInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A new row is inflated and its view holder is stored as the tag; recycled rows reuse
            // the holder from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_pjsm, null);
                ViewUtils.inject(viewHolder, view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // items is the same list as optInfos, so the position indexes both.
            final OptInfo optInfo = items.get(position);
            viewHolder.billCodeText.setText(optInfo.getBillCode());

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除数据
                    if (DbRecordUtils.deleteOptInfo(PjsmActivity.this, dbUtils, optInfos.get(position))) {
                        OptInfo optInfo = optInfos.get(position);
                        optInfos.remove(position);
                        notifyDataSetChanged();

                        updateCounts(true, optInfo);
                    }
                }
            });

            return view;
        }

        // 内部类
        public final class ViewHolder {
            @ViewInject(R.id.item_pjsm_txt1)
            private TextView billCodeText;

            @ViewInject(R.id.item_pjsm_lydel)
            private LinearLayout deleteButton;
        }
    }


    /**
     * 刷新运单数量
     */
    private void updateCounts(final boolean isDelete, final OptInfo updateItem) {
        // Posts the counter change to the UI thread, since it touches TextViews.
        runOnUiThread(new Runnable() {
            public void run() {
                if (optInfos == null) {
                    return;
                }

                // An empty list resets both counters to zero instead of subtracting, so removing
                // the last record always shows 0 and 0.
                if (optInfos.size() == 0) {
                    resetCounts();
                    return;
                }

                OptInfo optInfo = optInfos.get(0);

                if (optInfo == null) {
                    return;
                }

                if (TextUtils.isEmpty(optInfo.getBillCode())) {
                    return;
                }

                // Moves each counter by exactly one. For example, with total "3" and main "1",
                // deleting "H1234567890" sets them to "2" and "0".
                if (isDelete) {
                    // 如果是删除
                    if (isHBill(updateItem)) {
                        mainNumberText.setText(Integer.parseInt(mainNumberText.getText().toString()) - 1 + "");
                    }
                    totalNumberText.setText(Integer.parseInt(totalNumberText.getText().toString()) - 1 + "");
                } else {
                    // 添加记录
                    if (isHBill(updateItem)) {
                        mainNumberText.setText(Integer.parseInt(mainNumberText.getText().toString()) + 1 + "");
                    }
                    totalNumberText.setText(Integer.parseInt(totalNumberText.getText().toString()) + 1 + "");
                }
            }
        });
    }

    /**
     * 是否是主单号
     */
    private boolean isHBill(OptInfo updateItem) {
        // A code counts as a main bill only when it contains "H" and is exactly 11 characters
        // long. "H1234567890" qualifies; "H123" does not.
        return updateItem.getBillCode().contains("H") && updateItem.getBillCode().length() == 11;
    }

    /**
     * 重置运单数量
     */
    private void resetCounts() {
        totalNumberText.setText("0");
        mainNumberText.setText("0");
    }
}
