/*
 * Lists problem-inspection records with each one's bill code, type, registering site and
 * registration date, plus a bold reply state. An empty reply date shows a red 未回复, and any other
 * value shows 已回复 in a second color. The list comes from the constructor and is replaced through
 * setData, which redraws the list. Tapping a row reports its position to the ItemClickListener
 * when one is set.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.WtjcxBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 问题稽查适配器
 */
public class WtjcxAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private List<WtjcxBean> list;
    private ItemClickListener listener;

    public WtjcxAdapter(Context context, List<WtjcxBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<WtjcxBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so the list given to the constructor or setData
        // must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WtjcxViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new WtjcxViewHolder();
            convertView = inflater.inflate(R.layout.item_wtjcx, null);
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WtjcxViewHolder) convertView.getTag();
        }

        // The bold style is applied on every bind, whether the view is new or recycled.
        viewHolder.questionState.getPaint().setFakeBoldText(true);

        WtjcxBean bean = list.get(position);
        // Both branches set the color and the text, so a recycled row never keeps the previous
        // row's state.
        if (StrUtil.isEmpty(bean.getReversionDate())) {
            viewHolder.questionState.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.questionState.setText("未回复");
        } else {
            viewHolder.questionState.setTextColor(context.getResources().getColor(R.color.took_defeated));
            viewHolder.questionState.setText("已回复");
        }

        viewHolder.billCode.setText(bean.getBillCode());
        viewHolder.type.setText(bean.getType());
        viewHolder.registerSite.setText(bean.getRegisterSite());
        viewHolder.registerDate.setText(bean.getResisterDate());
        // A new listener is made on every bind, so the captured position matches the row now
        // shown. The listener field is read at click time, so a listener set later still takes
        // effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    class WtjcxViewHolder {
        @ViewInject(R.id.id_wtjcx_billcode)
        TextView billCode;
        @ViewInject(R.id.id_wtjcx_question_state)
        TextView questionState;
        @ViewInject(R.id.id_wtjcx_type)
        TextView type;
        @ViewInject(R.id.id_wtjcx_register_site)
        TextView registerSite;
        @ViewInject(R.id.id_wtjcx_register_date)
        TextView registerDate;
    }

    /**
     * Only the position is reported; the record can be fetched through getItem.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
