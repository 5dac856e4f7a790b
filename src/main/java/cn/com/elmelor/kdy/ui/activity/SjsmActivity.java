/*
 * Receive-scan screen: each valid waybill code is saved as a "收件" OptInfo record for the chosen
 * receiver and shown at the top of a session list. Codes come either typed and confirmed with the
 * button, or as String events on the EventBus handled by onScanCall. Both paths end in
 * sendUploadMessage, which validates the code, builds the record, inserts it through
 * DbRecordUtils, and posts a SeriesScanBean with 200 on success or 500 on rejection. Deleting a
 * row removes the stored record first and then the list entry.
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

public class SjsmActivity extends BaseTitleActivity {

	@ViewInject(R.id.id_actionbar_theme1_title)
	private TextView titleView;

	@ViewInject(R.id.activity_sjsm_listview)
	private ListView listView;

	@ViewInject(R.id.view_edittext_erweima)
	private CustomEditText waybillInput;

	@ViewInject(R.id.activity_sjsm_cust_person)
	private CustomEditText custPerson;
	// 连续扫描集合清单
	private List<OptInfo> scanList;

	private ScanListAdapter listAdapter;
	/**
	 * Receiver picker bound to custPerson. Once validateInput passes, sendUploadMessage takes the
	 * receiver code and name from its current selection.
	 */
	private SuggestWatcher picker;

	@Override
	public int getLayoutId() {
		return R.layout.activity_sjsm;
	}

	@Override
	public void initData() {
		titleView.setText("收件扫描");

		listAdapter = new ScanListAdapter(this);

		listView.setAdapter(listAdapter);

		scanList = new ArrayList<>();

		listAdapter.setItems(scanList);

		picker = new SuggestWatcher(this, custPerson, 2);
		EditTextUtils.setNumericInputType(waybillInput.getEditText());
		// Without a receiver typed in, the scan icon only shows a toast. With one, it opens
		// SeriesScanActivity with request code 200.
		waybillInput.setOnClickImageView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waybillInput.requestEditFocus();
				if (TextUtils.isEmpty(custPerson.getText().toString())) {
					showToast("请输入收件员");
				}else {
					startActivityForResult(new Intent(SjsmActivity.this, SeriesScanActivity.class), 200);
				}
			}
		});

		// Registration lets onScanCall receive posted String events on the main thread. A failure
		// is reported as a toast.
		try {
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
			// Unregistering on destroy stops the bus from delivering events to this activity once
			// it is gone.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			showToast("onCreate register error" + e.getMessage());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScanCall(String code) {
		// An invalid code is reported back with status 500 and never reaches the input field. A
		// valid code is put in the field because sendUploadMessage reads the code from there and
		// checks it again.
		if (!CodeRuleMatcher.matchesAnyCodeRule(this, code)) {
			showToast("运单编号错误");
			EventBus.getDefault().post(new SeriesScanBean(500, code));
			return;
		}
		// 将其设置到编辑框
		waybillInput.setText(code);

		// 进行提交
		sendUploadMessage();
	}

	@Override
	@OnClick({R.id.id_actionbar_theme1_break, R.id.view_confirm_btn_sure})
	public void setViewOnClickListen(View v) {
		switch (v.getId()) {
			case R.id.id_actionbar_theme1_break:
				finish();
				break;
			case R.id.view_confirm_btn_sure:
				//隐藏输入键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(waybillInput.getEditText().getWindowToken(), 0);
				sendUploadMessage();
				break;
		}
	}

	private void sendUploadMessage() {
		String billCode = waybillInput.getEditText().getText().toString();
		// Checks run in order and stop at the first failure: empty code, code matching no rule,
		// empty receiver, then the picker's own validation. A record is built only after all of
		// them pass.
		if (StringUtils.isNullOrEmpty(billCode)) {
			showToast("请输入单号");
			return;
		} else if (!CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
			showToast("请输入正确的运单编号");
			return;
		}
		String person = custPerson.getText().toString();
		if (TextUtils.isEmpty(person)) {
			showToast("请输入收件员");
			return;
		}
		if (!picker.validateInput(custPerson, "收件员")) {
			return;
		}
		OptInfo entity = new OptInfo();
		// Each record gets a fresh random UUID as its id. Site and scanner fields come from stored
		// preferences.
		entity.setId(UUID.randomUUID().toString());
		entity.setScanSiteCode(PrefsHelper.getString(this, "sitecode"));
		entity.setScanSite(PrefsHelper.getString(this, "sitename"));
		entity.setRecManCode(picker.getSelected().getCode());
		entity.setRecMan(picker.getSelected().getName());
		entity.setBillCode(billCode);
		entity.setScanType("收件");
		entity.setScanDate(DateUtils.getCurrentTime());
		entity.setScanMan(PrefsHelper.getString(this, "empname"));
		entity.setScanCode(PrefsHelper.getString(this, "empcode"));
		entity.setOpTime(DateUtils.getCurrentTime());
		entity.setRemark(picker.getSelected().getName());
		
		//保存的日期
		entity.setOptDate(DateUtils.getCurrentDate());
		// 未被上传
		entity.setIsupload("0");
		entity.setUploadtime(DateUtils.getCurrentTime());
		// 运单号校验成功后进行入库
		if (DbRecordUtils.insertOptInfo(this, dbUtils, entity)) {
			waybillInput.getEditText().setText("");
			//添加到扫描列表
			scanList.add(0, entity);
			listAdapter.setItems(scanList);
			EventBus.getDefault().post(new SeriesScanBean(200, billCode));
		} else {
			showToast("当前操作重复");
			EventBus.getDefault().post(new SeriesScanBean(500, billCode));
		}
	}

	/**
	 * 列表扫描适配器
	 */
	public class ScanListAdapter extends BaseListAdapter {

		public ScanListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {

			// Holder reuse: a row view is inflated and injected once, and recycled views get their
			// holder back from the tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sjsm, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OptInfo entity = (OptInfo) items.get(position);
			holder.billCodeText.setText(entity.getBillCode());
			holder.recManText.setText(entity.getRecMan());

			// The listener captures this row's position. The list entry is removed only if the
			// database delete succeeds. notifyDataSetChanged then rebinds the rows, so later
			// clicks use the updated positions.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DbRecordUtils.deleteOptInfo(SjsmActivity.this, dbUtils, scanList.get(position))) {
						scanList.remove(position);
						ScanListAdapter.this.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			@ViewInject(R.id.item_sjsm_txt1)
			private TextView billCodeText;
			@ViewInject(R.id.item_sjsm_txt2)
			private TextView recManText;
			@ViewInject(R.id.item_sjsm_lyde1)
			private LinearLayout deleteLayout;
		}
	}

}
