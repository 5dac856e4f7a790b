/*
 * Supplies DtpzBean rows to a BaseListAdapter from the inherited items list. Each row shows the
 * file name and, when the bean holds a bitmap, that bitmap stretched to fill its image view.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.DtpzBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;

public class DtpzAdapter extends BaseListAdapter<DtpzBean> {

	private LayoutInflater inflater;
	public DtpzAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so no image from
		// another row can carry over.
		View view = inflater.inflate(R.layout.item_dtpz, null);
		
		DtpzBean item = items.get(position);
		((TextView) view.findViewById(R.id.id_item_dtpz_title)).setText(item
				.getFileName());
		// Without a bitmap, the image view keeps whatever the layout defines.
		if (item.getBitmap() != null) {
			ImageView iv = ((ImageView) view.findViewById(R.id.id_item_dtpz_price));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageBitmap(item.getBitmap());
			
		}
		
		return view;
	}

}
