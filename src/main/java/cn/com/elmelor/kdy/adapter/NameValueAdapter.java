/*
 * Shows label and text pairs in a list, one recycled row per NameAndValue, with the name in one
 * text view and the content in the other.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 名称-内容列表适配器: one row per NameAndValue, the label on the left and its text on the right.
 */
public class NameValueAdapter extends BaseListAdapter<NameAndValue> {

    /**
     * No items are passed here, so rows come from whatever list the caller later gives the base
     * adapter.
     */
    public NameValueAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        NameValueHolder holder;
        // Rows are inflated and injected only when nothing is recycled. The holder is stored as
        // the tag so a reused row finds its two text views without another lookup.
        if (convertView == null) {
            holder = new NameValueHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_pjqd_detail, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (NameValueHolder) convertView.getTag();
        }
        NameAndValue value = items.get(position);
        holder.nameText.setText(value.getName());
        holder.valueText.setText(value.getContent());
        return convertView;
    }

    public final class NameValueHolder {
        /**
         * The annotation ids bind these fields to the views of item_pjqd_detail.
         */
        @ViewInject(R.id.item_pjqd_name)
        private TextView nameText;
        @ViewInject(R.id.item_pjqd_value)
        private TextView valueText;
    }
}
