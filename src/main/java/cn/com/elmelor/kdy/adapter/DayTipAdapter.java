/*
 * Binds DayTipBean entries to rows that show title, description, preview image, issueDep, date and
 * read count, and passes row taps to an optional listener by position. On first inflation, xUtils
 * annotation injection fills the holder's views, and the holder is then kept in the view tag for
 * reuse. setItems swaps the whole backing list and triggers a redraw.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.DayTipBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DayTipAdapter extends BaseAdapter {

	private List<DayTipBean> items;
	private Context context;
	private LayoutInflater inflater;
	private OnDayTipClickListener listener;

	public DayTipAdapter(Context context,List<DayTipBean> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setOnDayTipClickListener(OnDayTipClickListener listener){
		this.listener = listener;
	}

	/**
	 * The passed list itself becomes the backing list, so later outside changes to it appear after
	 * the next notify.
	 */
	public void setItems(List<DayTipBean> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class DayTipViewHolder{
		@ViewInject(R.id.id_daytip_third_title)
		private TextView titleView;
		@ViewInject(R.id.id_daytip_third_titleDescribe)
		private TextView describeView;
		@ViewInject(R.id.id_daytip_third_previewPic)
		private ImageView previewImage;
		@ViewInject(R.id.id_daytip_third_issueDep)
		private TextView issueDepView;
		@ViewInject(R.id.id_daytip_third_time)
		private TextView dateView;
		@ViewInject(R.id.id_daytip_third_readCounts)
		private TextView readCountView;
	}

	public interface OnDayTipClickListener{
		void onItemSelected(int position);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		DayTipViewHolder dayTipViewHolder = null;
		if(convertView == null){
			dayTipViewHolder = new DayTipViewHolder();
			view = inflater.inflate(R.layout.item_daytip_third,null);
			// Injection must come before setTag and any binding, because the holder fields are
			// null until it runs.
			ViewUtils.inject(dayTipViewHolder,view);
			view.setTag(dayTipViewHolder);
		}else{
			view = convertView;
			dayTipViewHolder = (DayTipViewHolder) view.getTag();
		}
		DayTipBean bean = items.get(position);
		dayTipViewHolder.titleView.setText(bean.getTitleName());
		dayTipViewHolder.describeView.setText(bean.getTitleDescribe());
		// An empty picture URL shows the placeholder icon. This branch also replaces any image
		// left behind in a recycled row.
		if (StrUtil.isEmpty(bean.getPreviewPic())) {
			dayTipViewHolder.previewImage.setImageResource(R.mipmap.icon_picture);
		} else {
			// A new BitmapUtils is created on every bind that has a picture, and it loads the URL
			// into the image view.
			new BitmapUtils(context).display(
					dayTipViewHolder.previewImage,bean.getPreviewPic());
		}
		dayTipViewHolder.issueDepView.setText(bean.getIssueDep());
		dayTipViewHolder.dateView.setText(bean.getShowDate());
		dayTipViewHolder.readCountView.setText(bean.getReadCounts());
		// Set again on each bind so the captured position follows the item now shown in the
		// recycled row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onItemSelected(position);
			}
		});
		return view;
	}
}
