/*
 * Holds the views of one layout and keeps a TextModel's title shown in summaryText. The public
 * constructor walks the view tree once into a 46-slot array, and the private constructor casts
 * each slot into a field. Setting a model, or an observed change on it, sets bits in mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits under the lock and
 * applies only the parts they name. The calls to JjldHsActivity.setBindingKey run only on a full
 * invalidation, which the constructor requests.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.TextModel;
import cn.com.elmelor.kdy.ui.activity.JjldHsActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class JjldHsBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null because no included layouts are registered, so mapBindings has none to resolve.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slots 19 to 45 are reached by id. Slots
     * 0 to 18 are the views the layout binds directly, and those are the only ones whose tags the
     * constructor clears.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.id_hzpz_scrollview, 19);
        sViewsWithIds.put(R.id.bill_label, 20);
        sViewsWithIds.put(R.id.gain_code, 21);
        sViewsWithIds.put(R.id.view_edittext_erweima, 22);
        sViewsWithIds.put(R.id.view_edittext_huicode, 23);
        sViewsWithIds.put(R.id.gain_code_hui, 24);
        sViewsWithIds.put(R.id.id_collection_type, 25);
        sViewsWithIds.put(R.id.how_money, 26);
        sViewsWithIds.put(R.id.id_jjludan_chanpin, 27);
        sViewsWithIds.put(R.id.id_jjludan_paisong, 28);
        sViewsWithIds.put(R.id.ocr_address, 29);
        sViewsWithIds.put(R.id.id_jjld_ld_receiverPhone, 30);
        sViewsWithIds.put(R.id.id_jjld_ld_receiverName, 31);
        sViewsWithIds.put(R.id.id_Jjlr_ld_company_address, 32);
        sViewsWithIds.put(R.id.id_Jjlr_ld_addressee_regioncounty, 33);
        sViewsWithIds.put(R.id.id_Jjlr_ld_addressee_address, 34);
        sViewsWithIds.put(R.id.id_Jjlr_ld_mudidi, 35);
        sViewsWithIds.put(R.id.id_Jjlr_ld_mdd, 36);
        sViewsWithIds.put(R.id.id_Jjlr_ld_fenbodi, 37);
        sViewsWithIds.put(R.id.no_send_title, 38);
        sViewsWithIds.put(R.id.send_title, 39);
        sViewsWithIds.put(R.id.on_send, 40);
        sViewsWithIds.put(R.id.send, 41);
        sViewsWithIds.put(R.id.id_sub_number_input, 42);
        sViewsWithIds.put(R.id.id_sub_number_continuity_scan, 43);
        sViewsWithIds.put(R.id.id_msg_notify, 44);
        sViewsWithIds.put(R.id.jjld_ludan_ld_complete, 45);
    }
    // views
    public final NumberDecimalEditText count;
    public final NumberDecimalEditText topayment;
    public final TextView summaryText;
    public final NumberDecimalEditText insuredValue;
    public final NumberDecimalEditText goodsMoney;
    public final NumberDecimalEditText volumWeight;
    public final NumberDecimalEditText weight;
    public final TextView billLabel;
    public final ImageView gainCode;
    public final ImageView gainCodeHui;
    public final TextView howMoney;
    public final NumberDecimalEditText goodsPayment;
    public final Spinner collectionType;
    public final EditText billCodeSub;
    public final ScrollView hzpzScrollView;
    public final CustomEditText receiverName;
    public final CustomEditText receiverPhone;
    public final CustomEditText addresseeAddress;
    public final CustomEditText addresseeRegion;
    public final CustomEditText companyAddress;
    public final TextView branchAddress;
    public final TextView destination;
    public final CustomEditText destinationAddress;
    public final LinearLayout productLayout;
    public final TextView productType;
    public final EditText senderName;
    public final LinearLayout deliveryLayout;
    public final TextView dispatchMode;
    public final LinearLayout numberInputLayout;
    public final CheckBox msgNotify;
    public final ImageView continuityScan;
    public final RelativeLayout subNumberInput;
    public final Button completeButton;
    // variables
    @Nullable
    private TextModel model;
    /**
     * Bit 0x1 marks a new model or a field 0 change, 0x2 a change to the model's field 39, and 0x4
     * a full invalidation. The -1 start value is overwritten by invalidateAll in the constructor,
     * so the first pass sees only 0x4.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    private final EditText packType;
    @NonNull
    private final EditText goodsName;
    @NonNull
    private final LinearLayout goodsNameLayout;
    @NonNull
    private final LinearLayout titleLayout;
    @NonNull
    public final TextView noSendTitle;
    @NonNull
    public final ImageView ocrAddress;
    @NonNull
    public final TextView onSend;
    @NonNull
    public final TextView send;
    @NonNull
    public final TextView sendTitle;
    @NonNull
    public final CustomEditText erweimaInput;
    @NonNull
    public final CustomEditText huicodeInput;

    /**
     * mapBindings fills an array of 46 slots, which covers index 45, the highest in sViewsWithIds.
     */
    public JjldHsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private JjldHsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only slot 0, the model, is ever
        // registered.
        super(bindingComponent, root, 1);
        this.count = (NumberDecimalEditText) bindings[4];
        // Clearing the tag removes the marker that mapBindings used to find this view. Views
        // reached by id, such as billLabel, keep their tags.
        this.count.setTag(null);
        this.topayment = (NumberDecimalEditText) bindings[5];
        this.topayment.setTag(null);
        this.summaryText = (TextView) bindings[2];
        this.summaryText.setTag(null);
        this.insuredValue = (NumberDecimalEditText) bindings[7];
        this.insuredValue.setTag(null);
        this.goodsMoney = (NumberDecimalEditText) bindings[8];
        this.goodsMoney.setTag(null);
        this.volumWeight = (NumberDecimalEditText) bindings[10];
        this.volumWeight.setTag(null);
        this.weight = (NumberDecimalEditText) bindings[9];
        this.weight.setTag(null);
        this.billLabel = (TextView) bindings[20];
        this.gainCode = (ImageView) bindings[21];
        this.gainCodeHui = (ImageView) bindings[24];
        this.howMoney = (TextView) bindings[26];
        this.goodsPayment = (NumberDecimalEditText) bindings[6];
        this.goodsPayment.setTag(null);
        this.collectionType = (Spinner) bindings[25];
        this.billCodeSub = (EditText) bindings[17];
        this.billCodeSub.setTag(null);
        this.hzpzScrollView = (ScrollView) bindings[19];
        this.receiverName = (CustomEditText) bindings[31];
        this.receiverPhone = (CustomEditText) bindings[30];
        this.addresseeAddress = (CustomEditText) bindings[34];
        this.addresseeRegion = (CustomEditText) bindings[33];
        this.companyAddress = (CustomEditText) bindings[32];
        this.branchAddress = (TextView) bindings[37];
        this.destination = (TextView) bindings[36];
        this.destinationAddress = (CustomEditText) bindings[35];
        this.productLayout = (LinearLayout) bindings[27];
        this.productType = (TextView) bindings[11];
        this.productType.setTag(null);
        this.senderName = (EditText) bindings[15];
        this.senderName.setTag(null);
        this.deliveryLayout = (LinearLayout) bindings[28];
        this.dispatchMode = (TextView) bindings[12];
        this.dispatchMode.setTag(null);
        this.numberInputLayout = (LinearLayout) bindings[18];
        this.numberInputLayout.setTag(null);
        this.msgNotify = (CheckBox) bindings[44];
        this.continuityScan = (ImageView) bindings[43];
        this.subNumberInput = (RelativeLayout) bindings[42];
        this.completeButton = (Button) bindings[45];
        this.rootLayout = (LinearLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.packType = (EditText) bindings[13];
        this.packType.setTag(null);
        this.goodsName = (EditText) bindings[14];
        this.goodsName.setTag(null);
        this.goodsNameLayout = (LinearLayout) bindings[16];
        this.goodsNameLayout.setTag(null);
        this.titleLayout = (LinearLayout) bindings[3];
        this.titleLayout.setTag(null);
        this.noSendTitle = (TextView) bindings[38];
        this.ocrAddress = (ImageView) bindings[29];
        this.onSend = (TextView) bindings[40];
        this.send = (TextView) bindings[41];
        this.sendTitle = (TextView) bindings[39];
        this.erweimaInput = (CustomEditText) bindings[22];
        this.huicodeInput = (CustomEditText) bindings[23];
        // Tags the root with this binding so the binding can be found from the view later.
        setRootTag(root);
        // Runs last, after every field is assigned, because the pending pass reads count,
        // summaryText and the other fields.
        invalidateAll();
    }

    /**
     * Assigns 0x4 rather than OR-ing it in, which drops any pending 0x1 or 0x2. Nothing is lost,
     * because 0x4 also falls inside the 0x7 mask that re-reads the title.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is still waiting for executeBindings to consume it.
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
     * Accepts only variable id 19, the same id setModel reports through notifyPropertyChanged. Any
     * other id returns false and leaves the binding unchanged. A value for id 19 that is not a
     * TextModel fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (19 == variableId) {
            setModel((TextModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is allowed; the next pass then gives summaryText a null title.
     */
    public void setModel(@Nullable TextModel Model) {
        // Moves the change listener for local field 0 from the old model to this one, so
        // onFieldChange hears only the current model.
        updateRegistration(0, Model);
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    /**
     * Routes changes by local field slot. Slot 0 is the model, and any other slot reports no
     * change.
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
     * Returning true tells the base class a rebind is needed. Field ids other than 0 and 39 return
     * false and set no bit.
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
     * Example: a new model, then a field 39 change before the pass, gives flags 0x3. Since 0x3 &
     * 0x7 is non-zero, the title is re-read and shown. Since 0x3 & 0x4 is zero, the setBindingKey
     * calls are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means a change arriving during
            // this pass sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelTitle = null;
        // Copies the field into a local, so the whole pass works on one model even if setModel
        // runs meanwhile.
        cn.com.elmelor.kdy.model.TextModel model = this.model;

        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.title
                    modelTitle = model.getTitle();
                }
        }
        // Only a full invalidation reaches this block, so each view is keyed after construction
        // and again only when invalidateAll is called.
        if ((dirtyFlags & 0x4L) != 0) {
            JjldHsActivity.setBindingKey(this.count, "count");
            JjldHsActivity.setBindingKey(this.topayment, "topayment");
            JjldHsActivity.setBindingKey(this.insuredValue, "insuredValue");
            JjldHsActivity.setBindingKey(this.goodsMoney, "goodsMoney");
            JjldHsActivity.setBindingKey(this.volumWeight, "volumWeight");
            JjldHsActivity.setBindingKey(this.weight, "weight");
            JjldHsActivity.setBindingKey(this.goodsPayment, "goodsPayment");
            JjldHsActivity.setBindingKey(this.billCodeSub, "billCodeSub");
            JjldHsActivity.setBindingKey(this.productType, "productType");
            JjldHsActivity.setBindingKey(this.senderName, "senderName");
            JjldHsActivity.setBindingKey(this.dispatchMode, "dispatchMode");
            JjldHsActivity.setBindingKey(this.packType, "packType");
            JjldHsActivity.setBindingKey(this.goodsName, "goodsName");
        }
        // Any of the three bits refreshes summaryText, including 0x4 on the first pass.
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryText, modelTitle);
        }
    }
}
