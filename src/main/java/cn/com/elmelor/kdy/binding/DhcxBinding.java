/*
 * Binds a DhcxBean to a layout of inputs, a list and a print button, keeping three view properties
 * in step with the bean: the text of billCodeText, and the enabled state and visibility of
 * printButton. setBean registers the bean as observable slot 0, so its property callbacks arrive
 * in onFieldChange and set bits in dirtyFlags. setBean, invalidateAll and those callbacks all
 * request a rebind, and executeBindings then snapshots and clears the bits and updates only the
 * properties whose bits are set. The constructor resolves every view once through mapBindings and
 * ends with invalidateAll, so the first pass writes everything.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.DhcxBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.melnodex.lib.ui.MyListView;

public class DhcxBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Gives the views that carry no binding tag slots 4 to 11 of the bindings array; slots 0 to 3
     * are found through layout tags.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.activity_order_detail_iv_break, 4);
        VIEW_IDS.put(R.id.view_edittext_erweima, 5);
        VIEW_IDS.put(R.id.id_mberInquiry_inquiry, 6);
        VIEW_IDS.put(R.id.id_order_detail_page, 7);
        VIEW_IDS.put(R.id.id_mberInquiry_number, 8);
        VIEW_IDS.put(R.id.id_mberInquiry_numbera_et, 9);
        VIEW_IDS.put(R.id.id_mberInquiry_numberb_et, 10);
        VIEW_IDS.put(R.id.id_mberInquiry_lv, 11);
    }
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final TextView billCodeText;
    @NonNull
    public final Button queryButton;
    @NonNull
    public final MyListView listView;
    @NonNull
    public final LinearLayout inquiryLayout;
    @NonNull
    public final EditText numberAEditText;
    @NonNull
    public final EditText numberBEditText;
    @NonNull
    public final Button printButton;
    @NonNull
    public final RequestPageAnimation pageAnimation;
    @Nullable
    private DhcxBean bean;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout inquiryContentLayout;
    @NonNull
    public final CustomEditText qrCodeEditText;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x10 before any
     * binding runs. It is only read or written inside synchronized(this), so bits set by callbacks
     * and the snapshot taken in executeBindings do not interleave.
     */
    private long dirtyFlags = -1;
    public DhcxBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable slots; slot 0 is the bean, matching
        // updateRegistration(0, ...) in setBean.
        super(bindingComponent, root, 1);
          // There are 12 slots: 0 to 3 are tagged views and 4 to 11 come from VIEW_IDS.
          final Object[] bindings = mapBindings(bindingComponent, root, 12, INCLUDES, VIEW_IDS);
        this.logoImage = (ImageView) bindings[4];
        this.billCodeText = (TextView) bindings[2];
        // Tagged views have their tag cleared once they are assigned, so the layout's binding tags
        // don't stay on them; the root's tag is handled by setRootTag below.
        this.billCodeText.setTag(null);
        this.queryButton = (Button) bindings[6];
        this.listView = (MyListView) bindings[11];
        this.inquiryLayout = (LinearLayout) bindings[8];
        this.numberAEditText = (EditText) bindings[9];
        this.numberBEditText = (EditText) bindings[10];
        this.printButton = (Button) bindings[3];
        this.printButton.setTag(null);
        this.pageAnimation = (RequestPageAnimation) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        this.inquiryContentLayout = (LinearLayout) bindings[1];
        this.inquiryContentLayout.setTag(null);
        this.qrCodeEditText = (CustomEditText) bindings[5];
        setRootTag(root);
        // Sets only the full-refresh bit and schedules a pass, so the first executeBindings writes
        // all three properties even before any bean is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR: 0x10 alone falls in every mask in executeBindings
            // (0x13, 0x15, 0x19), so no other pending bit needs to be kept.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 11 is accepted; any other id leaves the binding unchanged and returns
     * false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (11 == variableId) {
            setBean((DhcxBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBean(@Nullable DhcxBean bean) {
        // Moves observable slot 0 to the new bean, or clears it for null, so later property
        // changes of that bean reach onFieldChange.
        updateRegistration(0, bean);
        this.bean = bean;
        synchronized(this) {
            // Bit 0x1 lies in every mask in executeBindings, so replacing the bean refreshes all
            // three view properties.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onBeanFieldChanged((DhcxBean) object, fieldId);
        }
        return false;
    }
    /**
     * Maps the bean's property id to one dirty bit: 0 to 0x1, 6 to 0x2, 15 to 0x4 and 24 to 0x8.
     * Returning true makes the base class schedule a rebind, while an unknown id returns false and
     * nothing is redrawn.
     */
    private boolean onBeanFieldChanged(DhcxBean bean, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 24: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a change that arrives while views are
        // being written sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String beanBillCode = null;
        boolean beanPieceNumberOne = false;
        cn.com.elmelor.kdy.bean.DhcxBean bean = this.bean;
        int printButtonVisibility = 0;
        boolean beanEnabledPrint = false;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: after only billCode changes, the flags are 0x2; 0x2 & 0x13 is nonzero, so
            // the text updates, while 0x2 & 0x15 and 0x2 & 0x19 are zero and the print button is
            // left alone.
            if ((dirtyFlags & 0x13L) != 0) {
                if (bean != null) {
                    // read bean.billCode
                    beanBillCode = bean.getBillCode();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (bean != null) {
                    // read bean.pieceNumberOne
                    beanPieceNumberOne = bean.isPieceNumberOne();
                }
                if((dirtyFlags & 0x19L) != 0) {
                    if(beanPieceNumberOne) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read bean.pieceNumberOne ? android.view.View.GONE : android.view.View.VISIBLE
                    printButtonVisibility = ((beanPieceNumberOne) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (bean != null) {
                    // read bean.enabledPrint
                    beanEnabledPrint = bean.isEnabledPrint();
                }
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.billCodeText, beanBillCode);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.printButton.setEnabled(beanEnabledPrint);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.printButton.setVisibility(printButtonVisibility);
        }
    }
    /* flag mapping
        flag 0 (0x1L): bean._all
        flag 1 (0x2L): bean.billCode
        flag 2 (0x4L): bean.enabledPrint
        flag 3 (0x8L): bean.pieceNumberOne
        flag 4 (0x10L): null
        flag 5 (0x20L): bean.pieceNumberOne ? android.view.View.GONE : android.view.View.VISIBLE
        flag 6 (0x40L): bean.pieceNumberOne ? android.view.View.GONE : android.view.View.VISIBLE
    flag mapping end*/
}
