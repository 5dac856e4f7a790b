/*
 * Feeds WtjcxBean records to a RecyclerView, with each row showing bill code, reply status, type,
 * register site and register date. The status reads replied in one color when the bean has a
 * reversion date, and not replied in red otherwise. Row taps reach the optional
 * OnItemClickListener2 through the holder, which passes the tapped view and its layout position.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.WtjcxBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnItemClickListener2;
import cn.com.elmelor.kdy.utils.StrUtil;

import java.util.List;

public class WtjcxReceiveViewAdapter extends RecyclerView.Adapter {

    private List<WtjcxBean> beans;
    private Context context;
    private OnItemClickListener2 listener;

    public WtjcxReceiveViewAdapter(Context context, List<WtjcxBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
    /**
     * Each holder registers itself as its row's click listener once at creation, so binding never
     * has to set listeners.
     */
    class WtjcxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView billCodeView;
        TextView questionStateView;
        TextView typeView;
        TextView registerSiteView;
        TextView registerDateView;
        public WtjcxViewHolder(View itemView) {
            super(itemView);
            billCodeView=itemView.findViewById(R.id.id_wtjcx_billcode);
            questionStateView=itemView.findViewById(R.id.id_wtjcx_question_state);
            typeView=itemView.findViewById(R.id.id_wtjcx_type);
            registerSiteView=itemView.findViewById(R.id.id_wtjcx_register_site);
            registerDateView=itemView.findViewById(R.id.id_wtjcx_register_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                // getLayoutPosition gives the position as last laid out, which can differ from the
                // adapter position until pending changes are laid out.
                listener.onItemClick(v,getLayoutPosition());
            }

        }
    }



    @Override
    public int getItemViewType(int position) {

        // The last row returns view type 1 and all others return 0. Example: with 5 beans,
        // position 4 returns 1. onCreateViewHolder ignores viewType, so both build the same row.
        if(position+1==getItemCount()){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WtjcxBean bean=this.beans.get(position);
        WtjcxViewHolder wtjcxViewHolder= (WtjcxViewHolder) holder;
        // Both branches set color and text, because holders are reused across beans and would
        // otherwise keep the previous status.
        if(!StrUtil.isEmpty(bean.getReversionDate())){
            wtjcxViewHolder.questionStateView.setTextColor(context.getResources().getColor(R.color.took_defeated));
            wtjcxViewHolder.questionStateView.setText("已回复");
        }else{
            wtjcxViewHolder.questionStateView.setTextColor(context.getResources().getColor(R.color.red));
            wtjcxViewHolder.questionStateView.setText("未回复");
        }
        wtjcxViewHolder.billCodeView.setText(bean.getBillCode());
        wtjcxViewHolder.typeView.setText(bean.getType());
        wtjcxViewHolder.registerSiteView.setText(bean.getRegisterSite());
        wtjcxViewHolder.registerDateView.setText(bean.getResisterDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent without attaching it, so the parent's layout params
        // apply and RecyclerView can attach it itself.
        View view= LayoutInflater.from(context).inflate(R.layout.item_wtjcx,parent,false);
        return new WtjcxViewHolder(view);
    }
}
