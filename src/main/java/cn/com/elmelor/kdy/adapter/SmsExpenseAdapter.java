/*
 * Lists sent SMS records. Each row shows either a bill number with the receiver's phone and name,
 * or a masked four-character code with the receiver's phone, plus the send status and time.
 * getView picks between these from the length of the bill code. Views are found once by xUtils
 * injection into a holder kept in the view tag.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.SmsExpenseBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 短信发送记录适配器，四位验证码只显示首位，其余用*表示
 */
public class SmsExpenseAdapter extends BaseAdapter {
    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 短信记录列表
     */
    private List<SmsExpenseBean> expenses;

    private LayoutInflater inflater;

    public SmsExpenseAdapter(Context context, List<SmsExpenseBean> expenses) {
        this.context = context;
        this.expenses = expenses;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * 设置短信记录列表
     *
     * @param expenses
     */
    public void setExpenses(List<SmsExpenseBean> expenses) {
        this.expenses = expenses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return expenses.size();
    }

    @Override
    public Object getItem(int position) {
        return expenses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SmsExpenseHolder holder;
        if (view == null) {
            holder = new SmsExpenseHolder();
            view = inflater.inflate(R.layout.item_wtjcx, null);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (SmsExpenseHolder) view.getTag();
        }
        //设置文本颜色为黑色
        holder.questionStateText.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
        //电话号码自动识别为链接
        holder.questionStateText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        // Phone auto-linking is set on both text views on every bind, so phone numbers in them
        // become tappable whatever the recycled view held.
        holder.registerSiteText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        //设置条目显示
        SmsExpenseBean bean = expenses.get(position);

        // There are three cases. An empty code shows a bare number label with the receiver's phone
        // and name. A code of exactly four characters is treated as a verification code. Any other
        // length is shown in full, like the empty case.
        String code = bean.getBillCode();
        //如果是空的话
        if (StrUtil.isEmpty(code)) {
            //标题显示单号
            holder.billCodeText.setText("单号：" + StrUtil.emptyIfNull(code));
            // VISIBLE is restored here because a recycled row may come from the four-character
            // case, which hides this view.
            holder.questionStateText.setVisibility(View.VISIBLE);
            holder.questionStateText.setText("收件人电话：" + StrUtil.emptyIfNull(bean.getAcceptPhone()));
            holder.registerSiteText.setText("收件人：" + StrUtil.emptyIfNull(bean.getAcceptMan()));
        } else if (code.length() == 4) {//发送的四位验证码
            // Only the first character stays readable, so for "ABCD" the title becomes "验证码：A***".
            String tmp = code.substring(0, 1) + "***";
            holder.billCodeText.setText("验证码：" + StrUtil.emptyIfNull(tmp));
            // INVISIBLE keeps the hidden view's space so row height stays the same, and the
            // receiver's phone moves into the other text view.
            holder.questionStateText.setVisibility(View.INVISIBLE);
            holder.registerSiteText.setText("收件人电话：" + StrUtil.emptyIfNull(bean.getAcceptPhone()));
        } else {
            holder.billCodeText.setText("单号：" + StrUtil.emptyIfNull(code));
            holder.questionStateText.setVisibility(View.VISIBLE);
            holder.questionStateText.setText("收件人电话：" + StrUtil.emptyIfNull(bean.getAcceptPhone()));
            holder.registerSiteText.setText("收件人：" + StrUtil.emptyIfNull(bean.getAcceptMan()));
        }
        String failedmsg = bean.getFailedMsg();
        // An empty failure message is read as a successful send. Otherwise the message itself is
        // shown as the status.
        if (StrUtil.isEmpty(failedmsg)) {
            holder.typeText.setText("发送状态：" + "发送成功");
        } else {
            holder.typeText.setText("发送状态：" + failedmsg);
        }
        holder.registerDateText.setText(bean.getCreateTime());

        return view;
    }

    class SmsExpenseHolder {
        //单号 此处是需要显示一部分用*表示
        @ViewInject(R.id.id_wtjcx_billcode)
        TextView billCodeText;
        @ViewInject(R.id.id_wtjcx_question_state)
        TextView questionStateText;
        @ViewInject(R.id.id_wtjcx_type)
        TextView typeText;
        @ViewInject(R.id.id_wtjcx_register_site)
        TextView registerSiteText;
        @ViewInject(R.id.id_wtjcx_register_date)
        TextView registerDateText;
    }
}
