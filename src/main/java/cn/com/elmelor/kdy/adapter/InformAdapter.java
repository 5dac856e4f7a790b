/*
 * Feeds a list view with notices. The constructor hands the list to the base adapter, and
 * getItemView fills one row per position with the notice's title and time, reusing recycled rows.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.InfoBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 通知列表适配器: each row shows a notice's title and time.
 */
public class InformAdapter extends BaseListAdapter<InfoBean> {

    public InformAdapter(Context context, List<InfoBean> infoList) {
        super(context);
        setItems(infoList);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        InformHolder holder;
        // A row is inflated only when no recycled view is offered. The xUtils injection fills the
        // holder's fields once, and the holder rides on the view's tag so reused rows skip the
        // view lookups.
        if (convertView == null) {
            holder = new InformHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_inform, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (InformHolder) convertView.getTag();
        }
        InfoBean info = items.get(position);
        holder.titleText.setText(info.getTitle());
        holder.timeText.setText(info.getNoticeDatetime());
        return convertView;
    }

    /**
     * The annotation ids, not the field names, tie each field to a view in item_inform.
     */
    public final class InformHolder {
        @ViewInject(R.id.item_inform_title)
        private TextView titleText;
        @ViewInject(R.id.item_inform_time)
        private TextView timeText;
    }
}
