/*
 * Renders each CommonScanBean as a 50 dp horizontal row built in code. Each entry of the bean's
 * scanItemInfo gets its own weighted cell, with 1 dp gray dividers between cells. The first cell
 * sits inside a clickable wrapper with a delete icon, and a tap removes the record from the
 * OptInfo table and from the list. When the bean is marked isupload, that cell shows a fixed label
 * instead and cannot be clicked. The weights array sets each column's horizontal weight.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.CommonScanBean;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.DensityUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter {


	/**
	 * This is the caller's own list, and a delete removes entries from it directly.
	 */
	private List<CommonScanBean> items;
	/**
	 * Indexed by column, so it needs at least as many entries as the longest scanItemInfo array.
	 */
	private float[] weights;
	private Context context;

	public ScanResultAdapter(Context context, List<CommonScanBean> items, float[] weights) {
		this.context = context;
		this.items = items;
		this.weights = weights;
	}

	private void fillScanRow(int position,LinearLayout layout){
		final CommonScanBean scanItem=items.get(position);
		String[] scanItemInfo=scanItem.scanItemInfo;
		// Example: three entries give cells 0, 1 and 2 with dividers only after cells 0 and 1. The
		// row ends with five children: the wrapper, a divider, a cell, a divider and a cell.
		for(int i=0;i<scanItemInfo.length;i++){
			TextView textView=new TextView(context);
			textView.setText(scanItemInfo[i]);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			// addView gives the child LinearLayout params, which is why the cast below works and
			// the params can be changed after adding.
			layout.addView(textView);
			LinearLayout.LayoutParams itemParams=(LinearLayout.LayoutParams)textView.getLayoutParams();
			itemParams.width=0;
			itemParams.height=DensityUtils.dip2px(context,50);
			itemParams.weight=weights[i];
			// The first column moves into a centered wrapper that takes its weight, so the wrapper
			// fills the cell width instead of the text.
			if(i==0){
				LinearLayout deleteLayout=new LinearLayout(context);
				deleteLayout.setGravity(Gravity.CENTER);
				layout.addView(deleteLayout);
				LinearLayout.LayoutParams deleteParams=(LinearLayout.LayoutParams)deleteLayout.getLayoutParams();
				deleteParams.width=0;
				deleteParams.height=DensityUtils.dip2px(context,50);
				deleteParams.weight=weights[i];
				Drawable delete=context.getResources().getDrawable(R.mipmap.icon_delete);
				delete.setBounds(0,0,delete.getMinimumWidth(),delete.getMinimumHeight());

				textView.setCompoundDrawables(delete, null, null, null);

				textView.setTextColor(Color.parseColor("#50B842"));


				// Wrap-content width lets the text and its icon sit centered inside the wrapper.
				LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(context,50));
				textView.setLayoutParams(textParams);
				// Moving the text out of the row leaves the wrapper in the first cell's place.
				layout.removeView(textView);
				deleteLayout.addView(textView);
				deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The database row is deleted first. The list entry is removed and the
							// view refreshed only if that delete succeeds, so a DbException leaves
							// both unchanged.
							DbUtilsHelper.getDbUtils(context).deleteById(OptInfo.class,scanItem.id);
							items.remove(scanItem);
							ScanResultAdapter.this.notifyDataSetChanged();
						} catch (DbException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});
				// Uploaded records lose the icon and the click handler, so they cannot be deleted
				// from this row.
				if(scanItem.isupload){
					textView.setText("已上传");
					textView.setCompoundDrawables(null,null,null,null);
					deleteLayout.setOnClickListener(null);
				}


			}
			if(i+1<scanItemInfo.length){
				View blank=new View(context);
				blank.setBackgroundColor(context.getResources().getColor(R.color.grayf));
				layout.addView(blank);
				LinearLayout.LayoutParams blankParams=(LinearLayout.LayoutParams)blank.getLayoutParams();
				blankParams.width= DensityUtils.dip2px(context,1);
				blankParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
			}

		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored, so rows with different cell
		// counts never reuse the wrong structure.
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this.context,50));
		LinearLayout layout=new LinearLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);
		fillScanRow(position,layout);
		return layout;
	}

}
