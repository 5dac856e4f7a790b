/*
 * Base adapter for lists whose items come from a caller-supplied list and whose rows all use one
 * layout id. onCreateViewHolder first tries data-binding inflation and, if that throws, inflates
 * the layout plainly. It then asks the subclass's createViewHolder for a holder, which must be a
 * BindingViewHolder, and attaches the binding only if one was made. Subclasses cast the holder and
 * call getBinding in onBindViewHolder. Every holder sends whole-row clicks, with the layout
 * position, to itemClickListener, or writes a log line when none is set.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elmelor.kdy.task.OnItemClickListener2;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    /**
     * This is the caller's own list, so changes made to it appear after a notify call.
     */
    protected List<T> items;
    protected int layoutId;
    protected LayoutInflater inflater;
    public OnItemClickListener2 itemClickListener;

    public RecyclerAdapter(Context context,
                           List<T> items, int layoutId) {
        super();
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Must return a BindingViewHolder or a subclass of it, or the cast in onCreateViewHolder
     * throws ClassCastException.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(View view);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        ViewDataBinding binding = null;
        try {
            // Any exception from binding inflation or from getRoot falls through to a plain
            // inflate of the same layout.
            binding = DataBindingUtil.inflate(inflater, layoutId, parent, false);
            itemView = binding.getRoot();
        } catch (Exception e) {
            itemView = inflater.inflate(layoutId, parent, false);
        }

        BindingViewHolder holder = (BindingViewHolder) createViewHolder(itemView);
        // A holder built from a plain inflate keeps a null binding, so subclasses that cast
        // getBinding need data-binding layouts.
        if (binding != null) {
            holder.setBinding(binding);
        }
        return holder;
    }

    class BindingViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ViewDataBinding binding;

        public BindingViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target; inner views with their own listeners handle their
            // own clicks.
            itemView.setOnClickListener(this);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

        public void setBinding(ViewDataBinding binding) {
            this.binding = binding;
        }
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the position as currently laid out, which can lag pending adapter
                // updates.
                itemClickListener.onItemClick(v, getLayoutPosition());
            } else {
                LogUtils.i("Item " + "没有设置单击事件爱你");
            }
        }
    }
}
