/*
 * Renders a spinner's drop-down rows from a string array, with an optional text size and color,
 * and marks one chosen position in a highlight color. The closed spinner uses the layout passed to
 * ArrayAdapter, while each drop-down row is inflated from a separate item layout.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;

public class ColorSpinnerAdapter extends ArrayAdapter<String> {
	private String[] items;

	/**
	 * Zero means unset, so getDropDownView applies size and color only when they are nonzero.
	 */
	private int textSize = 0;
	private int textColor = 0;
	private int highlightPosition = 0;
	private String highlightColor = "#009A44";
	private LayoutInflater inflater;

	public ColorSpinnerAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public ColorSpinnerAdapter(Context context, String[] items) {
		this(context, R.layout.spinner_checked_text, items);
	}

	public void setTextSize(int val) {
		textSize = val;
	}

	/**
	 * The string is parsed by Color.parseColor only when the highlighted row is drawn, so a
	 * malformed value fails at that point.
	 */
	public void setHighlightColor(String val) {
		highlightColor = val;
	}

	/**
	 * 设置要高亮的位置
	 */
	public void setHighlightPosition(int val) {
		highlightPosition = val;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused here.
		convertView = inflater.inflate(R.layout.spinner_item_layout, null);
		TextView textview=(TextView) convertView.findViewById(R.id.spinner_item_label);
		textview.setText(items[position]);
		
		if(textSize!=0){
			textview.setTextSize(textSize);
		}
		if(textColor!=0){
			textview.setTextColor(textColor);
		}
		// This check runs after textColor is applied, so the highlighted row always shows the
		// highlight color. With the default of 0, the first row is highlighted until
		// setHighlightPosition changes it.
		if(position==highlightPosition){
			textview.setTextColor(Color.parseColor(highlightColor));
		}
		
		return convertView;
	}
}
