/*
 * Holds the views of one layout and keeps a TextModel's title shown in summaryText. The public
 * constructor maps the view tree once into a 33-slot array, and the private constructor casts each
 * slot into a field. setModel and observed model changes set bits in mDirtyFlags and request a
 * rebind. executeBindings then consumes the bits under the lock: any bit refreshes the title, and
 * only the full-invalidation bit runs the JjldStActivity.setBindingKey calls.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.TextModel;
import cn.com.elmelor.kdy.ui.activity.JjldStActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class JjldStBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null because no included layouts are registered for mapBindings to resolve.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each id-looked-up view its slot, from 19 to 32. Slots 0 to 18 hold the directly bound
     * views, and only those get setTag(null) in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.id_hzpz_scrollview, 19);
        sViewsWithIds.put(R.id.view_edittext_huicode, 20);
        sViewsWithIds.put(R.id.id_jjludan_chanpin, 21);
        sViewsWithIds.put(R.id.id_jjludan_paisong, 22);
        sViewsWithIds.put(R.id.id_jjld_ld_receiverPhone, 23);
        sViewsWithIds.put(R.id.id_jjld_ld_receiverName, 24);
        sViewsWithIds.put(R.id.id_Jjlr_ld_addressee_regioncounty, 25);
        sViewsWithIds.put(R.id.id_Jjlr_ld_addressee_address, 26);
        sViewsWithIds.put(R.id.id_Jjlr_ld_mudidi, 27);
        sViewsWithIds.put(R.id.id_Jjlr_ld_mdd, 28);
        sViewsWithIds.put(R.id.id_Jjlr_ld_fenbodi, 29);
        sViewsWithIds.put(R.id.id_sub_number_input, 30);
        sViewsWithIds.put(R.id.id_sub_number_continuity_scan, 31);
        sViewsWithIds.put(R.id.jjld_ludan_ld_complete, 32);
    }
    // views
    public final NumberDecimalEditText count;
    public final NumberDecimalEditText topayment;
    public final TextView summaryText;
    public final NumberDecimalEditText insuredValue;
    public final NumberDecimalEditText goodsMoney;
    public final NumberDecimalEditText volumWeight;
    public final NumberDecimalEditText weight;
    public final NumberDecimalEditText goodsPayment;
    public final EditText billCodeSub;
    public final ScrollView hzpzScrollView;
    public final CustomEditText receiverName;
    public final CustomEditText receiverPhone;
    public final CustomEditText addresseeAddress;
    public final CustomEditText addresseeRegion;
    public final TextView branchAddress;
    public final TextView destination;
    public final CustomEditText destinationAddress;
    public final LinearLayout productLayout;
    public final TextView productType;
    public final EditText senderName;
    public final LinearLayout deliveryLayout;
    public final TextView dispatchMode;
    public final ImageView continuityScan;
    public final RelativeLayout subNumberInput;
    public final Button completeButton;
    // variables
    @Nullable
    private TextModel model;
    /**
     * Bits: 0x1 for a new model or a field 0 change, 0x2 for the model's field 39, and 0x4 for a
     * full invalidation. The constructor's invalidateAll replaces the -1 start value with 0x4.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout sendLayout;
    @NonNull
    private final EditText packType;
    @NonNull
    private final EditText goodsName;
    @NonNull
    private final LinearLayout goodsNameLayout;
    @NonNull
    private final LinearLayout titleLayout;
    @NonNull
    private final LinearLayout numberInputLayout;
    @NonNull
    public final CustomEditText huicodeInput;

    public JjldStBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 33 slots, which covers index 32, the highest in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private JjldStBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field is declared, matching the single registration slot 0 used in
        // setModel.
        super(bindingComponent, root, 1);
        this.count = (NumberDecimalEditText) bindings[5];
        // Clears the tag mapBindings located this view by. hzpzScrollView and the other id-mapped
        // views keep theirs.
        this.count.setTag(null);
        this.topayment = (NumberDecimalEditText) bindings[6];
        this.topayment.setTag(null);
        this.summaryText = (TextView) bindings[3];
        this.summaryText.setTag(null);
        this.insuredValue = (NumberDecimalEditText) bindings[8];
        this.insuredValue.setTag(null);
        this.goodsMoney = (NumberDecimalEditText) bindings[9];
        this.goodsMoney.setTag(null);
        this.volumWeight = (NumberDecimalEditText) bindings[11];
        this.volumWeight.setTag(null);
        this.weight = (NumberDecimalEditText) bindings[10];
        this.weight.setTag(null);
        this.goodsPayment = (NumberDecimalEditText) bindings[7];
        this.goodsPayment.setTag(null);
        this.billCodeSub = (EditText) bindings[18];
        this.billCodeSub.setTag(null);
        this.hzpzScrollView = (ScrollView) bindings[19];
        this.receiverName = (CustomEditText) bindings[24];
        this.receiverPhone = (CustomEditText) bindings[23];
        this.addresseeAddress = (CustomEditText) bindings[26];
        this.addresseeRegion = (CustomEditText) bindings[25];
        this.branchAddress = (TextView) bindings[29];
        this.destination = (TextView) bindings[28];
        this.destinationAddress = (CustomEditText) bindings[27];
        this.productLayout = (LinearLayout) bindings[21];
        this.productType = (TextView) bindings[12];
        this.productType.setTag(null);
        this.senderName = (EditText) bindings[16];
        this.senderName.setTag(null);
        this.deliveryLayout = (LinearLayout) bindings[22];
        this.dispatchMode = (TextView) bindings[13];
        this.dispatchMode.setTag(null);
        this.continuityScan = (ImageView) bindings[31];
        this.subNumberInput = (RelativeLayout) bindings[30];
        this.completeButton = (Button) bindings[32];
        this.rootLayout = (LinearLayout) bindings[0];
        this.sendLayout = (LinearLayout) bindings[1];
        this.sendLayout.setTag(null);
        this.packType = (EditText) bindings[14];
        this.packType.setTag(null);
        this.goodsName = (EditText) bindings[15];
        this.goodsName.setTag(null);
        this.goodsNameLayout = (LinearLayout) bindings[17];
        this.goodsNameLayout.setTag(null);
        this.titleLayout = (LinearLayout) bindings[2];
        this.titleLayout.setTag(null);
        this.numberInputLayout = (LinearLayout) bindings[4];
        this.numberInputLayout.setTag(null);
        this.huicodeInput = (CustomEditText) bindings[20];
        // Links the root view to this binding so the binding can be retrieved from the view.
        setRootTag(root);
        // Must come after all assignments, because the rebind it schedules reads the fields set
        // above.
        invalidateAll();
    }

    /**
     * Setting the flags to exactly 0x4 discards pending 0x1 and 0x2 bits. This is harmless,
     * because 0x4 alone still triggers the title refresh.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Stays true until executeBindings has cleared every dirty bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 18 is accepted, matching the id setModel passes to notifyPropertyChanged.
     * Any other id returns false, and a value that is not a TextModel throws ClassCastException at
     * the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (18 == variableId) {
            setModel((TextModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Accepts null, which leaves modelTitle null on the next pass.
     */
    public void setModel(@Nullable TextModel Model) {
        // Unhooks the previous model's listener from slot 0 and hooks the new one, so only the
        // current model's changes arrive here.
        updateRegistration(0, Model);
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Local field 0 is the only observed slot; others report no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onModelFieldChanged((TextModel) object, fieldId);
        }
        return false;
    }
    /**
     * A true result makes the base class schedule a rebind. Ids other than 0 and 39 return false
     * without marking anything.
     */
    private boolean onModelFieldChanged(TextModel Model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 39: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Example: invalidateAll followed by setModel before the pass leaves 0x5. The 0x7 test passes,
     * so the title is shown, and the 0x4 test passes, so every view is keyed again.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the flags out under the lock lets bits set during this pass survive for the
            // following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelTitle = null;
        // A local copy keeps the pass consistent if setModel swaps the model concurrently.
        cn.com.elmelor.kdy.model.TextModel model = this.model;

        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.title
                    modelTitle = model.getTitle();
                }
        }
        // Reached only through invalidateAll, so keying repeats only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {
            JjldStActivity.setBindingKey(this.count, "count");
            JjldStActivity.setBindingKey(this.topayment, "topayment");
            JjldStActivity.setBindingKey(this.insuredValue, "insuredValue");
            JjldStActivity.setBindingKey(this.goodsMoney, "goodsMoney");
            JjldStActivity.setBindingKey(this.volumWeight, "volumWeight");
            JjldStActivity.setBindingKey(this.weight, "weight");
            JjldStActivity.setBindingKey(this.goodsPayment, "goodsPayment");
            JjldStActivity.setBindingKey(this.billCodeSub, "billCodeSub");
            JjldStActivity.setBindingKey(this.productType, "productType");
            JjldStActivity.setBindingKey(this.senderName, "senderName");
            JjldStActivity.setBindingKey(this.dispatchMode, "dispatchMode");
            JjldStActivity.setBindingKey(this.packType, "packType");
            JjldStActivity.setBindingKey(this.goodsName, "goodsName");
        }
        // Runs for 0x1, 0x2 or 0x4, so the first pass after construction also shows the title.
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryText, modelTitle);
        }
    }
}
