/*
 * Lists dispatch bills with receiver name, phone and date, plus a checkbox for picking the rows
 * that get an SMS. Each bean keeps its own checked flag. getView copies that flag into the
 * recycled checkbox, and the checkbox handler writes the user's change back. The handler refuses
 * rows without a mobile number and calls PjqdActivity to show a toast or refresh its select-all
 * state.
 */
package cn.com.elmelor.kdy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.PjqdBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.PjqdActivity;
import cn.com.elmelor.kdy.utils.PhoneUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 派件清单适配器
 */
public class PjqdAdapter extends BaseAdapter {
    private PjqdActivity activity;
    private List<PjqdBean> pjqdList;

    private LayoutInflater inflater;
    public PjqdAdapter(PjqdActivity activity, List<PjqdBean> pjqdList) {
        this.activity = activity;
        this.pjqdList = pjqdList;

        inflater = LayoutInflater.from(activity);
    }

    public void setPjqdList(List<PjqdBean> pjqdList) {
        this.pjqdList = pjqdList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown before data is set.
        if(pjqdList == null){
            return 0;
        }
        return pjqdList.size();
    }

    @Override
    public Object getItem(int position) {
        return pjqdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PjqdHolder holder;
        if(view == null){
            holder = new PjqdHolder();
            view = inflater.inflate(R.layout.item_pjqd,null);
            holder.billCodeText = (TextView) view.findViewById(R.id.id_pjqd_billcode);
            holder.sendManText = (TextView) view.findViewById(R.id.id_pjqd_sendman);
            holder.phoneText = (TextView) view.findViewById(R.id.id_pjqd_phone);
            holder.dateText = (TextView) view.findViewById(R.id.id_pjqd_date);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_pjqd_radio);
            view.setTag(holder);
        } else{
            holder = (PjqdHolder) view.getTag();
        }
        PjqdBean bean = pjqdList.get(position);
        // The checkbox is cleared before the bean's flag is applied, because a recycled checkbox
        // may still hold its previous row's state.
        holder.checkBox.setChecked(false);
        if(bean.isBoxIsCheck()){
            holder.checkBox.setChecked(true);
        }
        holder.billCodeText.setText(bean.getBillCode());
        final String acceptMan = bean.getAcceptMan();
        final String acceptPhone = bean.getAcceptPhone();
        // A missing name or phone shows a placeholder after the label instead of a bare label.
        holder.sendManText.setText("收件人："+(StrUtil.isEmpty(acceptMan) ? "空":acceptMan));
        holder.phoneText.setText("电话："+(StrUtil.isEmpty(acceptPhone) ? "空":acceptPhone));
        holder.dateText.setText(bean.getSendDate());
        final PjqdHolder clickHolder = holder;
        final int arg  = position;
        // The checkbox has already toggled itself when onClick runs. The rejection branches
        // therefore force it back to unchecked, and the success branch flips the bean flag to
        // match, so an unchecked row becomes checked in both places.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StrUtil.isEmpty(acceptPhone)){
                    LogUtils.i("不能选中");
                    clickHolder.checkBox.setChecked(false);
                    activity.showToast("没有收件人电话，不能发短信！");
                    return;
                }
                // Numbers that PhoneUtils does not accept as mobile numbers are rejected the same
                // way as an empty one.
                if(!PhoneUtils.isMobileNumber(acceptPhone)){
                    LogUtils.i("不能选中");
                    clickHolder.checkBox.setChecked(false);
                    activity.showToast("收件人电话是座机，不能发短信！");
                    return;
                }
                LogUtils.i("已选中");
                pjqdList.get(arg).setBoxIsCheck(!pjqdList.get(arg).isBoxIsCheck());
                // This lets the activity recompute its select-all control from the updated bean
                // flags.
                activity.refreshSelectAll();
            }
        });
        return view;
    }

    class PjqdHolder{
        private TextView billCodeText;
        private TextView sendManText;
        private TextView phoneText;
        private TextView dateText;
        private CheckBox checkBox;
    }
}
