/*
 * Shows statistics rows of date, mode text and count. The date text is coloured by a state passed
 * in through setMode. Rows come from the items list of the BaseListAdapter base class and are cast
 * to StatisticsBean. Column widths follow the weights array, which applyWeights applies only when
 * a row is first inflated, so setWeights must be called before the rows it should affect are
 * created.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.StatisticsBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.lidroid.xutils.util.LogUtils;

public class OrderStatisAdapter extends BaseListAdapter {

    private LayoutInflater inflater;
    private Context context2;

    public final int TYPE_ONE = 1;
    public final int TYPE_TWO = 2;
    public final int TYPE_THREE = 3;
    private int statisType;

    /**
     * There is one weight per child of the row layout, and a zero in the middle slot hides that
     * column. The default therefore shows only date and count, in a 1:2 ratio.
     */
    private float[] weights = new float[]{1, 0, 2};

    public OrderStatisAdapter(Context context) {
        super(context);
        context2 = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup viewGroup) {
        OrderStatisHolder holder;
        LogUtils.i("OrderStatisAdapter.view" + view);
        if (view == null) {
            holder = new OrderStatisHolder();
            view = inflater.inflate(R.layout.item_order_statis, null);
            holder.dateText = (TextView) view.findViewById(R.id.item_order_statis_date);
            holder.modeText = (TextView) view.findViewById(R.id.item_order_statis_mode);
            holder.numberText = (TextView) view.findViewById(R.id.item_order_statis_number);
            view.setTag(holder);
            applyWeights((ViewGroup) view);
        } else {
            holder = (OrderStatisHolder) view.getTag();
        }
        //按统计状态选择日期文字颜色
        int color = 0;
        // States 0 and 5, states 1 and 6, and states 2 to 4 each pick one of three colours. Any
        // other state leaves color at 0, which Android treats as fully transparent text.
        switch (colorState) {
            case 0:
            case 5:
                color = Color.parseColor("#009A44");
                break;
            case 1:
            case 6:
                color = Color.parseColor("#E97B5A");
                break;
            case 2:
            case 3:
            case 4:
                color = Color.parseColor("#3DB5EF");
        }
        holder.dateText.setTextColor(color);
        StatisticsBean bean = (StatisticsBean) items.get(position);
        int countStatic = bean.getCount();
        holder.dateText.setText(bean.getOptDate());
        holder.numberText.setText(String.valueOf(countStatic));
        holder.modeText.setText(bean.getClasss());
        return view;
    }

    private int colorState = 0;

    public void setMode(int type, int state) {
        statisType = type;
        colorState = state;
    }

    /**
     * The children must use LinearLayout params, and weights needs at least as many entries as
     * there are children, or the cast or the array index throws.
     */
    public void applyWeights(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            float weight = weights[i];
            // A middle child with zero weight is hidden instead of being given weight 0, so its
            // layout params are left unchanged.
            if (weights[1] == 0 && i == 1) {
                //隐藏
                view.setVisibility(View.GONE);
            } else {
                // The middle child is shown again when its weight is nonzero, so a view whose
                // middle column was hidden earlier gets it back.
                if (weights[1] != 0 && i == 1) {
                    //恢复
                    view.setVisibility(View.VISIBLE);
                }
                lp.weight = weight;
                view.setLayoutParams(lp);
            }
        }
    }

    public void setWeights(float... weights) {
        this.weights = weights;
    }

    class OrderStatisHolder {
        //日期
        TextView dateText;
        //快递总数
        TextView numberText;
        //模式
        TextView modeText;
    }
}
