/*
 * Shows DtpzBean items as checkbox rows, and each row writes its checked state straight back to
 * the bean's selection flag, so callers read selections from the beans. Rows missing a file code
 * or a file name are drawn as blank white rows with a hidden checkbox and no click handling.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.com.elmelor.kdy.bean.DtpzBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;

public class DtpzRadioAdapter extends BaseListAdapter<DtpzBean> {

	private LayoutInflater inflater;

	public DtpzRadioAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Final so the checkbox listener can update this bean.
		final DtpzBean item = items.get(position);
		// A new row is inflated each time instead of being recycled, so listeners bound for other
		// positions never linger.
		View view = inflater.inflate(R.layout.dialog_item_dtpz_radio,
				null);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.item_dtpz_radio);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.item_dtpz_layout);
		if (!TextUtils.isEmpty(item.getFileCode()) && !TextUtils.isEmpty(item.getFileName())) {
			layout.setBackgroundResource(R.drawable.click_white_ripple);
			checkBox.setText(item.getFileName());
			// The saved state is restored before the change listener is attached, so restoring it
			// does not write back to the bean.
			checkBox.setChecked(item.isSelection());
			// A tap anywhere in the row toggles the checkbox, which then fires the change listener
			// below to update the bean.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(checkBox.isChecked() ? false : true);
				}
			});
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					item.setSelection(isChecked ? true : false);
				}
			});
		} else {
			layout.setBackgroundResource(R.color.white);
			checkBox.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
