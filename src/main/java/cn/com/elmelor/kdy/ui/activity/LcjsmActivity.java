/*
 * Records held-in-warehouse parcel scans: each accepted waybill number becomes an LcjInto row
 * saved locally with isupload "0" and is put at the top of the on-screen list. Numbers come from
 * typing and pressing confirm, or from String events on the default EventBus. Both paths go
 * through sendUploadMessage, which validates the number, requires a storage type, then saves. The
 * outcome is posted back as a SeriesScanBean event: 200 when saved, 500 when rejected or a
 * duplicate. The EventBus registration made in initData is released in onDestroy, and the list
 * adapter lets the user delete rows the database still shows as not uploaded.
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
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.db.LcjInto;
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 留仓件扫码
 */
public class LcjsmActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView mTitle; //标题
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText mWaybillNumber; //运单编号
    @ViewInject(R.id.activity_lcjsm_type)
    private CustomEditText mStorageType; //类型
    @ViewInject(R.id.activity_lcjsm_listview)
    private ListView mListView; //多运单列表视图

    /**
     * Scanned records, newest first; the adapter is given this list and its delete handler removes
     * entries from it by position.
     */
    private List<LcjInto> mShowList;
    private ScanListAdapter mScanListAdapter;
    private SuggestWatcher mKeyWatcher;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lcjsm;
    }

    @Override
    public void initData() {
        mTitle.setText(getResources().getString(R.string.lqj_str));

        mScanListAdapter = new ScanListAdapter(this);
        mListView.setAdapter(mScanListAdapter);
        mShowList = new ArrayList<LcjInto>();
        mScanListAdapter.setItems(mShowList);

        mKeyWatcher = new SuggestWatcher(this, mStorageType, 6);
        EditTextUtils.setNumericInputType(mWaybillNumber.getEditText());
        mWaybillNumber.getEditText().setTransformationMethod(new PasswordMaskTransformation());

        //点击图标跳转扫描多运单
        mWaybillNumber.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWaybillNumber.requestEditFocus();
                // The type is checked before the scan screen opens so that scans arriving from it
                // can be saved with a type; sendUploadMessage repeats the same check.
                if(TextUtils.isEmpty(mStorageType.getText().toString())){
                    showToast("请选择留仓件类型");
                    return;
                }
                Intent intent = new Intent(LcjsmActivity.this, SeriesScanActivity.class);
                // The scan screen is opened with request code 200.
                startActivityForResult(intent, 200);
            }
        });

        try{
            // If registration fails, only a toast is shown and the screen stays usable, but String
            // scan events will not reach onScanCall.
            EventBus.getDefault().register(this);
        }catch(Exception ex){ThrowableExtension.printStackTrace(ex);
            showToast("onCreate register error" + ex.getMessage());
        }

        initUploadButton();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.view_confirm_btn_sure:
                // Hides the soft keyboard before the typed number is processed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mWaybillNumber.getEditText()
                                .getWindowToken(),
                        0);
                sendUploadMessage();
                break;
        }
    }

    private void sendUploadMessage(){
        String billCode = mWaybillNumber.getEditText().getText().toString();
        if(StrUtil.isEmpty(billCode)){
            showToast("请输入单号");
            return;
        }
        // The code is upper-cased before matching and saving, so "ab123" is checked and stored as
        // "AB123".
        billCode = billCode.toUpperCase();
        if(!CodeRuleMatcher.matchesAnyCodeRuleWithDai(this,billCode)){
            showToast("请输入正确的运单编号");
            return;
        }
        if (TextUtils.isEmpty(mStorageType.getText().toString())) {
            showToast("请选择留仓件类型");
            return;
        }
        LcjInto model = new LcjInto();
        // A random UUID becomes the row id; the delete handler looks the row up by this id.
        model.setId(UUID.randomUUID().toString());
        model.setBillCode(billCode);
        model.setOpTime(DateUtils.getCurrentTime());
        model.setOptDate(DateUtils.getCurrentDate());
        // Receiver, scanner name, scanner code and site come from the stored preferences
        // "empname", "empcode" and "sitename".
        model.setRecMan(PrefsHelper.getString(this, "empname"));
        model.setScanMan(PrefsHelper.getString(this, "empname"));
        model.setScanCode(PrefsHelper.getString(this, "empcode"));
        model.setScanSite(PrefsHelper.getString(this, "sitename"));
        model.setScanDate(DateUtils.getCurrentTime());
        model.setRemark(StrUtil.emptyIfNull(mStorageType.getText()));//备注为留仓件类型
        model.setScanType("留仓件");
        // "0" means not uploaded; the adapter only allows deleting rows that still have this value
        // in the database.
        model.setIsupload("0");
        model.setUploadtime(DateUtils.getCurrentTime());
        model.setWeight("0");//无重量
        model.setClasstype("");
        model.setCustomerName("");
        model.setOwnerBagNo("");
        model.setPreOrNext("");
        model.setDispatchOrSendMan("");

        // A false save is reported as a duplicate. The input is kept and 500 is posted. On success
        // the input is cleared, the record is prepended and 200 is posted with the upper-cased
        // code.
        if (DbRecordUtils.saveLcjInto(LcjsmActivity.this, dbUtils, model)) {
            mWaybillNumber.getEditText().setText("");
            mShowList.add(0,model);
            mScanListAdapter.setItems(mShowList);
            EventBus.getDefault().post(new SeriesScanBean(200, billCode));
        } else {
            showToast("当前操作重复");
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
        }
    }

    /**
     * Runs on the main thread. It validates the upper-cased code but writes the code as received
     * into the field; sendUploadMessage upper-cases it again before saving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String billCode) {
        if (CodeRuleMatcher.matchesAnyCodeRuleWithDai(this,billCode.toUpperCase())) {
            mWaybillNumber.setText(billCode);
            sendUploadMessage();
        } else {
            showToast("运单编号错误");
            // An invalid scanned code gets its own toast and a 500 event carrying the raw code,
            // without reaching sendUploadMessage.
            EventBus.getDefault().post(new SeriesScanBean(500, billCode));
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Pairs with the registration in initData; a failure here is only shown as a toast.
            EventBus.getDefault().unregister(this);
        }catch(Exception ex){ThrowableExtension.printStackTrace(ex);
            showToast("onCreate register error" + ex.getMessage());
        }
    }

    /**
     * 已扫运单列表的adapter
     */
    public class ScanListAdapter extends BaseListAdapter {

        public ScanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ScanItemViewHolder holder;
            if (convertView == null) {
                holder = new ScanItemViewHolder();
                // The layout is inflated and its views injected into the holder only when no
                // recycled view is supplied.
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sjsm, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ScanItemViewHolder) convertView.getTag();
            }

            LcjInto model = (LcjInto) items.get(position);
            holder.billCodeText.setText(model.getBillCode());
            // The index counts down: with 3 items, position 0 shows "3" and position 2 shows "1",
            // so the newest scan carries the highest number.
            holder.indexText.setText((items.size() - position) + "");
            // The listener keeps the position from bind time. On click it checks the database for
            // a row with that record's id and isupload "0". If one is found, the row is deleted,
            // the entry is removed from mShowList and the list is refreshed; otherwise the user is
            // told the data was already uploaded.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The record is taken from mShowList, not from items, so this relies on
                        // the adapter items keeping mShowList's order.
                        List<LcjInto> list = dbUtils.findAll(Selector.from(LcjInto.class).where("id", "=", mShowList.get(position).getId()).and("isupload", "=", "0"));
                        if(list!=null&&list.size()>0){
                            dbUtils.delete(mShowList.get(position));
                            mShowList.remove(position);
                            ScanListAdapter.this.notifyDataSetChanged();
                        }else{
                            Toast.makeText(context, "数据已上传，不能删除", Toast.LENGTH_SHORT).show();
                        }
                    } catch (DbException e) {
                        showToast("删除错误");
                    }
                }
            });
            return convertView;
        }

        public final class ScanItemViewHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView billCodeText;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView indexText;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteLayout;
        }
    }

}
