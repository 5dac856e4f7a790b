/*
 * Serves one of two list layouts, chosen once by the constructor's viewType. Type 1 shows city
 * groups, each with a row of tappable district labels. Type 2 shows service sites with their code,
 * province/city and name. Both cast items from the BaseListAdapter base class to the bean for
 * their type, so the items must match the viewType. Tapping a district sends its label text to the
 * OnSelectListener.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.ServicePlaceBean;
import cn.com.elmelor.kdy.bean.ServicePlaceCityBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnSelectListener;
import cn.com.elmelor.kdy.ui.view.layout.DistrictLayout;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 服务网点适配器
 * 针对两种类型：城市列表和网点列表
 */
public class ServicePlaceAdapter extends BaseListAdapter {
    /**
     * 布局填充器
     */
    private LayoutInflater inflater;
    /**
     * 这个参数是传入的时候接收的值根据值决定显示哪个列表
     */
    private int viewType;

    private OnSelectListener listener;

    /**
     * Since viewType stays fixed after construction, every recycled view holds the holder class of
     * the same branch, which keeps the tag casts valid.
     */
    public ServicePlaceAdapter(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItemView(int position, View view, ViewGroup viewGroup) {
        if (viewType == 1) {
            DistrictHolder holder;
            if (view == null) {
                holder = new DistrictHolder();
                view = inflater.inflate(R.layout.item_srfa_city, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (DistrictHolder) view.getTag();
            }
            ServicePlaceCityBean city = (ServicePlaceCityBean) items.get(position);
            holder.cityTitleText.setText(city.getTitle());
            List<String> cities = city.getCityList();
            // The district layout is emptied first so a recycled row drops the labels of its
            // previous city.
            holder.districtLayout.removeAllViews();
            // A new TextView is created for each district on every bind, so a city with five
            // districts gets five fresh children each time its row is shown.
            for (String str : cities) {
                TextView childText = new TextView(context);
                childText.setText(str);
                childText.setGravity(Gravity.CENTER);
                childText.setTextSize(14);
                childText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.districtLayout.addView(childText);
                childText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time, and taps are ignored while none is
                        // set. The label's own text is sent, so the value matches what the user
                        // saw.
                        if (listener != null) {
                            String text = ((TextView) view).getText().toString();
                            listener.onClick(text);
                        }
                    }
                });
                childText.setBackgroundResource(R.drawable.click_white_ripple);
            }
        }
        if (viewType == 2) {
            ServicePlaceHolder holder;
            if (view == null) {
                holder = new ServicePlaceHolder();
                view = inflater.inflate(R.layout.item_srfa, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ServicePlaceHolder) view.getTag();
            }
            //将需要显示的数据取出
            ServicePlaceBean bean = (ServicePlaceBean) items.get(position);
            holder.titleText.setText(bean.getSiteCode());
            // For example, province "X" and city "Y" show as "X/Y".
            holder.locationText.setText(bean.getProvince() + "/" + bean.getCity());
            holder.descText.setText(bean.getSiteName());
        }
        // For a viewType other than 1 or 2, neither branch runs and the incoming view is returned
        // as given.
        return view;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    class ServicePlaceHolder {
        //标识
        @ViewInject(R.id.item_srfa_title)
        private TextView titleText;
        //地址
        @ViewInject(R.id.item_srfa_location)
        private TextView locationText;
        //描述
        @ViewInject(R.id.item_srfa_desc)
        private TextView descText;
    }

    class DistrictHolder {
        //标题
        @ViewInject(R.id.item_srfa_city_title)
        private TextView cityTitleText;
        @ViewInject(R.id.item_srfa_city_district)
        private DistrictLayout districtLayout;
    }
}
