/*
 * Adapts EmpInfo records for a filterable list and shows each employee's code and name. The filter
 * narrows the rows by a case-insensitive substring match on either field. It keeps the full source
 * list in originalItems and replaces items with each result, so items always holds the rows
 * currently shown. setItems raises dataChanged so the next filtering pass takes the new list as
 * its source instead of the old snapshot.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.elmelor.kdy.db.EmpInfo;
import cn.com.elmelor.kdy.huisen.R;

import java.util.ArrayList;
import java.util.List;

public class EmpFilterAdapter extends BaseAdapter implements Filterable{

	private List<EmpInfo> items;
	private Context context;
	public EmpFilterAdapter(List<EmpInfo> items, Context context){
		this.items = items;
		this.context = context;
	}
	/** 表明数据源是否已改变 */
	private boolean dataChanged = false;

	public void setItems(List<EmpInfo> items){
		this.items = items;
		notifyDataSetChanged();
		dataChanged = true;
	}
	@Override 
	public int getCount() { 
	    // A null list counts as zero rows.
	    return items==null?0:items.size(); 
	}

	@Override 
	public Filter getFilter() { 
	    // Created on the first request and reused for every later query.
	    if (filter == null) 
	        filter = new EmpFilter(); 
	    return filter; 
	} 

	@Override 
	public Object getItem(int position) { 
	    return items.get(position); 
	} 

	@Override 
	public long getItemId(int position) { 
	    return position; 
	} 

	static  class EmpViewHolder{
		public TextView codeView;
		public TextView nameView;
	}
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = null;
		EmpViewHolder empViewHolder = null;
		if(convertView == null){
			view = View.inflate(context,R.layout.item_custom_filter,null);
			empViewHolder = new EmpViewHolder();
			empViewHolder.codeView = (TextView) view.findViewById(R.id.id_item_custom_filter_code);
			empViewHolder.nameView = (TextView) view.findViewById(R.id.id_item_custom_filter_name);
			view.setTag(empViewHolder);
		}else{
			view = convertView;
			empViewHolder = (EmpViewHolder) view.getTag();
		}

		EmpInfo info = items.get(position);
		empViewHolder.codeView.setText(info.getEmployeeCode());
		empViewHolder.nameView.setText(info.getEmployeeName());
		return view; 
	} 

	private EmpFilter filter; 

	// 过滤
	private class EmpFilter extends Filter { 

	    @Override 
	    protected FilterResults performFiltering(CharSequence prefix) { 
	        FilterResults results = new FilterResults(); 

	        // The first pass copies the current items. Later publishResults calls replace items
	        // with filtered lists, but they cannot shrink this source.
	        if (originalItems == null) { 
	        	originalItems = new ArrayList<EmpInfo>(items); 
	        	dataChanged = false;
	        } else if (dataChanged) {
	        	dataChanged = false;
	        	originalItems = (ArrayList<EmpInfo>) items;
	        }

	        // A null or empty prefix restores the whole source list.
	        if (prefix == null || prefix.length() == 0) { 
	            results.values = originalItems; 
	            results.count = originalItems.size(); 
	        } else { 

	            // Both sides are lower-cased, so the match ignores case. Example: "AB" becomes
	            // "ab" and matches code "xab12", because contains finds the text anywhere, not
	            // just at the start.
	            prefix = prefix.toString().toLowerCase(); 

	            List<EmpInfo> origin = originalItems; 

	            int count = origin.size(); 
	            ArrayList<EmpInfo> newValues = new ArrayList<EmpInfo>(count); 
	            for (int i=0; i<count; i++) { 
	            	EmpInfo info = origin.get(i); 
	                // Null entries never match, and a null code or name is skipped while the other
	                // field is still tested.
	                if (info != null && ((info.getEmployeeCode() != null && info.getEmployeeCode().toLowerCase().contains(prefix)) 
	                		||(info.getEmployeeName() != null && info.getEmployeeName().toLowerCase().contains(prefix)))) { 
	                    newValues.add(info);
	                } 
	            } 

	            results.values = newValues; 
	            results.count = newValues.size(); 
	        } 

	        return results; 
	    } 

	    @SuppressWarnings("unchecked")
		@Override 
	    protected void publishResults(CharSequence constraint, FilterResults results) { 
	        // items now points at the result list, which getCount, getItem and getView read from.
	        items = (List<EmpInfo>) results.values; 
	        // A non-empty result reports a change, and an empty one invalidates the data set
	        // instead.
	        if (results.count > 0) { 
	            notifyDataSetChanged(); 
	        } else { 
	            notifyDataSetInvalidated(); 
	        } 
	    } 

	} 
	private ArrayList<EmpInfo> originalItems;

}
