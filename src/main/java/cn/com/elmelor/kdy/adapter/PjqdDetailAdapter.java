/*
 * Shows the name/value pairs of a bill's details. The receiver-phone and sender-phone rows are
 * highlighted and open the dialer with that number when tapped. The pairs come from the base
 * class's items list, and inflation uses its context field.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 快递详情适配器
 */
public class PjqdDetailAdapter extends BaseListAdapter {

	private Context context3;

	public PjqdDetailAdapter(Context context) {
		super(context);
		context3 = context;
	}

	@Override
	public View getItemView(int index, View view, ViewGroup viewgroup) {
		PjqdDetailHolder holder;
		if (view == null) {
			holder = new PjqdDetailHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_pjqd_detail, null);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (PjqdDetailHolder) view.getTag();
		}
		NameAndValue value = (NameAndValue) items.get(index);
		final String name = value.getName();
		final String content=value.getContent();
		holder.nameText.setText(name);
		holder.valueText.setText(content);
		// Colour and click handler are reset on every bind, because a recycled row may have been a
		// phone row before.
		holder.valueText.setTextColor(ContextCompat.getColor(context,R.color.black));
		holder.valueText.setOnClickListener(null);
		// The row becomes tappable only when StringUtils accepts the content as a valid string, so
		// an empty phone stays as plain black text.
		if ("收件人电话".equals(name)&&StringUtils.isValidString(content)){
			holder.valueText.setTextColor(ContextCompat.getColor(context,R.color.took_turn));
			holder.valueText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+content));
					context3.startActivity(intent);
				}
			});

		}
		if ("寄件人电话".equals(name)&&StringUtils.isValidString(content)){
			holder.valueText.setTextColor(ContextCompat.getColor(context,R.color.took_turn));
			holder.valueText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+content));
					context3.startActivity(intent);
				}
			});

		}
		return view;
	}

	public final class PjqdDetailHolder {
		@ViewInject(R.id.item_pjqd_name)
		private TextView nameText;
		@ViewInject(R.id.item_pjqd_value)
		private TextView valueText;

	}
}
