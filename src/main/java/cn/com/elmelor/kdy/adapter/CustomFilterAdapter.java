/*
 * Backs a list of CustomFilterBean rows that have a code column and a name column. Row views are
 * recycled through a holder kept in the view tag, and the tapped position goes to an optional
 * listener. The type and typeCode given at construction set the layout: types 4, 7 and 8 hide the
 * code column. Types 4 or 7 together with typeCode "06" put name, code and getBlAllowAgentMoney
 * into the name column.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.huisen.R;

import java.util.List;

public class CustomFilterAdapter extends BaseAdapter {
	private OnFilterItemClickListener listener;
	private List<CustomFilterBean> items;
	private Context context;
	/**
	 * Fixed for the adapter's life and compared against 4, 7 and 8 in getView.
	 */
	private int type;
	/**
	 * Only the value "06" changes rendering, and only when combined with type 4 or 7.
	 */
	private String typeCode;
	private LayoutInflater inflater;
	public CustomFilterAdapter(Context context, List<CustomFilterBean> items, int type,String typeCode) {
		this.context = context;
		this.items = items;
		this.type = type;
		this.typeCode = typeCode;
		this.inflater = LayoutInflater.from(context);
	}


	public void setOnFilterItemClickListener(OnFilterItemClickListener listener){
		this.listener = listener;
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


	//返回选中item的index的方法
	public interface OnFilterItemClickListener{
		void onItemSelected(int position);
	}
	class FilterViewHolder{
		public LinearLayout rowLayout;
		public TextView codeView;
		public TextView nameView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		FilterViewHolder filterViewHolder = null;
		if(convertView == null){
			filterViewHolder = new FilterViewHolder();
			view = inflater.inflate(R.layout.item_custom_filter,null);

			filterViewHolder.rowLayout = (LinearLayout) view.findViewById(R.id.id_item_ll);
			filterViewHolder.codeView = (TextView) view.findViewById(R.id.id_item_custom_filter_code);
			// Visibility is set only when a row is inflated. This is enough because type never
			// changes, so a recycled row already has the right visibility.
			if(type == 4 || type == 7 || type == 8){
				filterViewHolder.codeView.setVisibility(View.GONE);
			}
			filterViewHolder.nameView = (TextView) view.findViewById(R.id.id_item_custom_filter_name);
			view.setTag(filterViewHolder);
		}else{
			view = convertView;
			filterViewHolder = (FilterViewHolder) view.getTag();
		}
		// A recycled row may still carry the gray tint from an earlier tap, so every bind resets
		// it to white first.
		filterViewHolder.rowLayout.setBackgroundResource(R.color.white);
		// Final copy so the click handler can tint the layout of this particular row.
		final FilterViewHolder clicked = filterViewHolder;

		CustomFilterBean item = items.get(position);
		// Example: type 7 with typeCode "06" clears codeView, which is already hidden. nameView
		// then shows name, code and getBlAllowAgentMoney joined by five spaces.
		if((type==4 || type==7) && "06".equals(typeCode)){
			filterViewHolder.codeView.setText("");
			filterViewHolder.nameView.setText(item.getName()+"     "+item.getCode()+"     "+item.getBlAllowAgentMoney());
		}else{

			filterViewHolder.codeView.setText(item.getCode());

			filterViewHolder.nameView.setText(item.getName());
		}

		// A new handler is set on every bind so the captured position matches the item that the
		// recycled view now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap neither tints the row nor reports the position.
				if(listener != null){
					clicked.rowLayout.setBackgroundResource(R.color.gray);
					listener.onItemSelected(position);
				}
			}
		});
		return view;
	}
}
