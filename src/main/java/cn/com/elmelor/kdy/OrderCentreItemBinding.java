/*
 * Shows one OrderListBean in an order list card. Street, phone, sender name and time are filled
 * from the bean, while the address, state and three label views are only exposed as fields for
 * other code. setOrderListBean stores the bean, sets dirty bit 1 and requests a rebind.
 * executeBindings then copies and clears the flags and copies the four getter values into their
 * text views. The bean is not registered for observation, so changes inside it appear only after
 * it is set again or after invalidateAll runs.
 */
package cn.com.elmelor.kdy;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.OrderListBean;
import cn.com.elmelor.kdy.huisen.R;

public class OrderCentreItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView address;
    @NonNull
    public final CardView card;
    @NonNull
    public final TextView street;
    @NonNull
    public final TextView locationLabel;
    @NonNull
    public final TextView phone;
    @NonNull
    public final TextView phoneLabel;
    @NonNull
    public final TextView sender;
    @NonNull
    public final TextView senderLabel;
    @NonNull
    public final TextView state;
    @NonNull
    public final TextView time;
    @Nullable
    private OrderListBean orderListBean;
    private long dirtyFlags = -1;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    public OrderCentreItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // There are ten slots. Index 0 is the card root, indexes 1 to 4 are the bound text views
        // found by their binding tags, and indexes 5 to 9 come from the viewIds table below.
        Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewIds);
        this.address = (TextView) bindings[5];
        this.card = (CardView) bindings[0];
        this.street = (TextView) bindings[4];
        this.street.setTag(null);
        this.locationLabel = (TextView) bindings[9];
        this.phone = (TextView) bindings[3];
        this.phone.setTag(null);
        this.phoneLabel = (TextView) bindings[8];
        this.sender = (TextView) bindings[2];
        this.sender.setTag(null);
        this.senderLabel = (TextView) bindings[7];
        this.state = (TextView) bindings[6];
        this.time = (TextView) bindings[1];
        this.time.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        // Maps layout resource ids to binding slots 5 to 9 for views with no binding expression,
        // so that mapBindings can place them by id instead of by tag.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.item_order_centre_address, 5);
        viewIds.put(R.id.item_order_centre_state, 6);
        viewIds.put(R.id.item_order_centre_sender_label, 7);
        viewIds.put(R.id.item_order_centre_phone_label, 8);
        viewIds.put(R.id.item_order_centre_location_label, 9);
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from invalidateAll or setOrderListBean until executeBindings resets the flags
        // to 0.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full invalidation and bit 1 a new bean; the mask 3 in executeBindings
            // accepts either one.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no object is registered for observation, so no field change can
        // require a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (22 == variableId) {
            setOrderListBean((OrderListBean) variable);
            return true;
        } else {
            return false;
        }
    }

    public void setOrderListBean(@Nullable OrderListBean orderListBean) {
        this.orderListBean = orderListBean;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String stringFtel = null;
        String stringFattn = null;
        String stringSdtime = null;
        String stringFstreet = null;
        OrderListBean orderListBean = this.orderListBean;
        // With a null bean, each value stays null and all four text views receive null. With a
        // bean, both the value 1 left by setOrderListBean and the value 2 left by invalidateAll
        // pass the mask 3.
        if ((dirtyFlags & 3) != 0) {
            if (orderListBean != null) {
                stringFtel = orderListBean.getFtel();
                stringFattn = orderListBean.getFattn();
                stringSdtime = orderListBean.getSdtime();
                stringFstreet = orderListBean.getFstreet();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.street, stringFstreet);
            TextViewBindingAdapter.setText(this.phone, stringFtel);
            TextViewBindingAdapter.setText(this.sender, stringFattn);
            TextViewBindingAdapter.setText(this.time, stringSdtime);
        }
    }
}
