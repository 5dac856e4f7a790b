/*
 * Connects a form layout to a LuDanModel. The constructor fills 43 view slots from the inflated
 * tree into fields, and setModel registers the model so its property changes reach onFieldChange
 * and onChangeModel. Those methods turn a property id into one bit of mDirtyFlags, and setModel
 * and invalidateAll set bits the same way before requesting a rebind. executeBindings takes and
 * clears the bits, calls only the model getters whose bits are set, and copies the results into
 * six text views. A pass that follows invalidateAll also hands seventeen input fields, each with a
 * key string, to static bindEditText helpers.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.LuDanModel;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.fragment.HzLuDanFragment;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class HzLuDanBinding extends ViewDataBinding {
    /**
     * Null: the layout has no included bindings for mapBindings to resolve.
     */
    @Nullable
    private static final IncludedLayouts INCLUDES;
    /**
     * Maps view ids to slots 21 to 42 of the bindings array. Views in slots 1 to 20 are found
     * through binding tags instead, and slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView billCode;
    @NonNull
    public final Button complete;
    @NonNull
    public final ImageView continuityScan;
    @NonNull
    public final TextView mdd;
    /**
     * Private, so only executeBindings uses it, writing the model's credentials type text into it.
     */
    @NonNull
    private final TextView credentialsType;
    @NonNull
    public final EditText billCodeSub;
    @NonNull
    public final CustomEditText mudidi;
    @NonNull
    public final NumberDecimalEditText count;
    @NonNull
    public final CheckBox infoInform;
    @NonNull
    public final NumberDecimalEditText insuredValue;
    @NonNull
    public final NumberDecimalEditText goodsMoney;
    @NonNull
    public final NumberDecimalEditText volumWeight;
    @NonNull
    public final NumberDecimalEditText weight;
    @NonNull
    public final NumberDecimalEditText goodsPayment;
    @NonNull
    public final CustomEditText addresseeAddress;
    @NonNull
    public final TextView fenbodi;
    @NonNull
    public final RadioGroup deliverMethod;
    @NonNull
    public final RadioButton deliverMethodA;
    @NonNull
    public final RadioButton deliverMethodB;
    @NonNull
    public final CustomEditText erweima;
    @NonNull
    public final LinearLayout handlerLayout;
    @NonNull
    public final EditText receiverName;
    @NonNull
    public final RadioGroup paperworkClass;
    @NonNull
    public final RadioButton paperworkClassB;
    @NonNull
    public final RadioButton productClassA;
    @NonNull
    public final RadioButton productClassB;
    @NonNull
    public final RadioButton productClassC;
    @NonNull
    public final RadioButton productClassD;
    @NonNull
    public final CustomEditText senderRegionCounty;
    @NonNull
    public final EditText receiverAddress;
    @NonNull
    public final EditText receiverPhone;
    @NonNull
    public final EditText senderIdCard;
    @NonNull
    public final EditText goodsName;
    @NonNull
    public final EditText senderPhone;
    @NonNull
    public final EditText senderName;
    @NonNull
    public final EditText senderAddress;
    @NonNull
    public final Button above;
    @NonNull
    public final EditText packType;
    @NonNull
    public final ScrollView scrollview;
    @NonNull
    public final NumberDecimalEditText topayment;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Current model. It is null until setModel runs, and while it is null executeBindings writes
     * null text into the six model-backed views.
     */
    @Nullable
    private LuDanModel model;
    @NonNull
    public final RelativeLayout subNumberInput;
    @NonNull
    private final EditText remark;

    static {
        INCLUDES = null;
        sViewsWithIds = new SparseIntArray();
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_scrollview, 21);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzld_ld_paperworkclass, 22);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_paperworkclassB, 23);
        HzLuDanBinding.sViewsWithIds.put(R.id.view_edittext_erweima, 24);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_productclassA, 25);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_productclassB, 26);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_productclassC, 27);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_productclassD, 28);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_infoinform, 29);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_sender_regioncounty, 30);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_delivermethod, 31);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_delivermethodA, 32);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_delivermethodB, 33);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_ld_addressee_address, 34);
        HzLuDanBinding.sViewsWithIds.put(R.id.hzpz_ludan_ld_mudidi, 35);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_mdd, 36);
        HzLuDanBinding.sViewsWithIds.put(R.id.hzpz_ld_fenbodi, 37);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_sub_number_input, 38);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_sub_number_continuity_scan, 39);
        HzLuDanBinding.sViewsWithIds.put(R.id.id_hzpz_handler_button, 40);
        HzLuDanBinding.sViewsWithIds.put(R.id.hzpz_ludan_ld_above, 41);
        HzLuDanBinding.sViewsWithIds.put(R.id.hzpz_ludan_ld_complete, 42);
    }

    /**
     * One bit per pending refresh. 0x1 is the model object itself, 0x2 to 0x40 are single model
     * properties set by onChangeModel, and 0x80 is a full rebind set by invalidateAll. Every read
     * and write of it happens under the instance lock.
     */
    private long mDirtyFlags;

    public HzLuDanBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 1 is the number of observed local fields. Field 0 is the model, which matches
        // updateRegistration(0, ...) in setModel and case 0 in onFieldChange.
        super(bindingComponent, root, 1);
        // invalidateAll at the end of the constructor replaces this with the full-rebind bit
        // alone.
        this.mDirtyFlags = -1L;
        // 43 is one more than the highest slot used (42 for complete), so every index read below
        // exists in the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 43, HzLuDanBinding.INCLUDES, HzLuDanBinding.sViewsWithIds);
        // Slots 21 to 42 come from sViewsWithIds and keep their tags. Each view in slots 1 to 20
        // has its tag set to null right after assignment, so the marker mapBindings used to locate
        // it does not stay on the view.
        this.fenbodi = (TextView) bindings[37];
        this.above = (Button) bindings[41];
        (this.count = (NumberDecimalEditText) bindings[2]).setTag((Object) null);
        (this.topayment = (NumberDecimalEditText) bindings[3]).setTag((Object) null);
        this.complete = (Button) bindings[42];
        (this.insuredValue = (NumberDecimalEditText) bindings[5]).setTag((Object) null);
        (this.goodsMoney = (NumberDecimalEditText) bindings[6]).setTag((Object) null);
        this.mudidi = (CustomEditText) bindings[35];
        this.billCode = (TextView) bindings[1];
        this.billCode.setTag((Object) null);
        (this.volumWeight = (NumberDecimalEditText) bindings[8]).setTag((Object) null);
        (this.weight = (NumberDecimalEditText) bindings[7]).setTag((Object) null);
        (this.goodsPayment = (NumberDecimalEditText) bindings[4]).setTag((Object) null);
        this.paperworkClass = (RadioGroup) bindings[22];
        (this.billCodeSub = (EditText) bindings[19]).setTag((Object) null);
        this.handlerLayout = (LinearLayout) bindings[40];
        (this.receiverName = (EditText) bindings[16]).setTag((Object) null);
        this.addresseeAddress = (CustomEditText) bindings[34];
        (this.receiverAddress = (EditText) bindings[18]).setTag((Object) null);
        (this.receiverPhone = (EditText) bindings[17]).setTag((Object) null);
        (this.goodsName = (EditText) bindings[10]).setTag((Object) null);
        this.deliverMethod = (RadioGroup) bindings[31];
        this.deliverMethodA = (RadioButton) bindings[32];
        this.deliverMethodB = (RadioButton) bindings[33];
        this.infoInform = (CheckBox) bindings[29];
        (this.packType = (EditText) bindings[9]).setTag((Object) null);
        this.paperworkClassB = (RadioButton) bindings[23];
        (this.senderIdCard = (EditText) bindings[14]).setTag((Object) null);
        this.productClassA = (RadioButton) bindings[25];
        this.productClassB = (RadioButton) bindings[26];
        this.productClassC = (RadioButton) bindings[27];
        this.productClassD = (RadioButton) bindings[28];
        (this.senderName = (EditText) bindings[11]).setTag((Object) null);
        (this.senderAddress = (EditText) bindings[15]).setTag((Object) null);
        this.senderRegionCounty = (CustomEditText) bindings[30];
        (this.senderPhone = (EditText) bindings[12]).setTag((Object) null);
        this.scrollview = (ScrollView) bindings[21];
        this.mdd = (TextView) bindings[36];
        this.continuityScan = (ImageView) bindings[39];
        this.subNumberInput = (RelativeLayout) bindings[38];
        this.erweima = (CustomEditText) bindings[24];
        // Slot 0 is the root that was passed in. It is kept private.
        this.rootLayout = (RelativeLayout) bindings[0];
        (this.credentialsType = (TextView) bindings[13]).setTag((Object) null);
        (this.remark = (EditText) bindings[20]).setTag((Object) null);
        // Tags the root with this binding so the binding can be looked up from the root view.
        this.setRootTag(root);
        // Schedules the first pass, which runs with only 0x80 set and so performs every step in
        // executeBindings.
        this.invalidateAll();
    }

    /**
     * Maps a model property id to its dirty bit and returns true so a rebind is requested. An id
     * not listed returns false, and nothing is refreshed. Id 0 sets 0x1, the same bit setModel
     * uses, so it refreshes all six text views.
     */
    private boolean onChangeModel(final LuDanModel model, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Each remaining id owns one bit, and only one mask in executeBindings besides the full
        // ones contains it: 6→0x2 billCode, 34→0x4 senderPhone, 9→0x8 credentialsType, 33→0x10
        // senderIdCard, 30→0x20 receiverPhone, 29→0x40 receiverAddress.
        if (fieldId == 6) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 34) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 9) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 33) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 30) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 29) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * The order of steps matters. updateRegistration first moves the change listener to the new
     * model, then the field is assigned, and bit 0x1 marks all six model-backed views. Property id
     * 21, the same id setVariable accepts, is announced before the rebind is requested.
     */
    public void setModel(@Nullable final LuDanModel model) {
        this.updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        // Copies and clears the flags in one locked step, so a bit set while this pass runs is
        // kept for the next pass instead of being wiped.
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final LuDanModel model = this.model;
        String billCode;
        String receiverAddress;
        String receiverPhone;
        String senderIdCard;
        String senderPhone;
        String credentialsType;
        // Bit 0x80 marks a full rebind; the lower bits track single model properties.
        if ((mDirtyFlags & 0xFFL) != 0x0L) {
            // Each getter runs only when its own bit, 0x1 or 0x80 is set, and the value is null
            // when the model is null. Example: a change on id 30 leaves flags at 0x20. 0x20 & 0xC1
            // is 0 and 0x20 & 0xA1 is 0x20, so only getReceiverPhone is called.
            receiverAddress = (((mDirtyFlags & 0xC1L) != 0x0L && model != null) ? model.getReceiverAddress() : null);
            billCode = (((mDirtyFlags & 0x83L) != 0x0L && model != null) ? model.getBillCode() : null);
            receiverPhone = (((mDirtyFlags & 0xA1L) != 0x0L && model != null) ? model.getReceiverPhone() : null);
            senderIdCard = (((mDirtyFlags & 0x91L) != 0x0L && model != null) ? model.getSenderIdCard() : null);
            senderPhone = (((mDirtyFlags & 0x85L) != 0x0L && model != null) ? model.getSenderPhone() : null);
            credentialsType = (((mDirtyFlags & 0x89L) != 0x0L && model != null) ? model.getCredentialsType() : null);
        } else {
            // With no bit in the low byte no setter below can run, because every mask lies within
            // that byte. These nulls only give the locals a definite value.
            billCode = null;
            receiverAddress = null;
            receiverPhone = null;
            senderIdCard = null;
            senderPhone = null;
            credentialsType = null;
        }
        // Runs only in passes that follow invalidateAll, not after setModel or a single property
        // change. billCodeSub goes to JjludanActivity's helper and the other sixteen go to
        // HzLuDanFragment's, each with a key naming the field.
        if ((mDirtyFlags & 0x80L) != 0x0L) {
            HzLuDanFragment.bindEditText(this.count, "count");
            HzLuDanFragment.bindEditText(this.topayment, "topayment");
            HzLuDanFragment.bindEditText(this.insuredValue, "insuredValue");
            HzLuDanFragment.bindEditText(this.goodsMoney, "goodsMoney");
            HzLuDanFragment.bindEditText(this.volumWeight, "volumWeight");
            HzLuDanFragment.bindEditText(this.weight, "weight");
            HzLuDanFragment.bindEditText(this.goodsPayment, "goodsPayment");
            JjludanActivity.bindEditText(this.billCodeSub, "billCodeSub");
            HzLuDanFragment.bindEditText(this.receiverName, "receiverName");
            HzLuDanFragment.bindEditText(this.receiverPhone, "receiverPhone");
            HzLuDanFragment.bindEditText(this.goodsName, "goodsName");
            HzLuDanFragment.bindEditText(this.packType, "packType");
            HzLuDanFragment.bindEditText(this.senderIdCard, "senderIdCard");
            HzLuDanFragment.bindEditText(this.senderName, "senderName");
            HzLuDanFragment.bindEditText(this.senderAddress, "senderAddress");
            HzLuDanFragment.bindEditText(this.senderPhone, "senderPhone");
            HzLuDanFragment.bindEditText(this.remark, "remark");
        }
        // Text is written only when the matching mask hits, so a view whose property did not
        // change keeps its current content. receiverPhone, senderIdCard and senderPhone are passed
        // to bindEditText above and then filled from the model here, in that order within one
        // pass.
        if ((mDirtyFlags & 0x83L) != 0x0L) {
            TextViewBindingAdapter.setText(this.billCode, billCode);
        }
        if ((mDirtyFlags & 0xC1L) != 0x0L) {
            TextViewBindingAdapter.setText(this.receiverAddress, receiverAddress);
        }
        if ((mDirtyFlags & 0xA1L) != 0x0L) {
            TextViewBindingAdapter.setText(this.receiverPhone, receiverPhone);
        }
        if ((mDirtyFlags & 0x91L) != 0x0L) {
            TextViewBindingAdapter.setText(this.senderIdCard, senderIdCard);
        }
        if ((mDirtyFlags & 0x85L) != 0x0L) {
            TextViewBindingAdapter.setText(this.senderPhone, senderPhone);
        }
        if ((mDirtyFlags & 0x89L) != 0x0L) {
            TextViewBindingAdapter.setText(this.credentialsType, credentialsType);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set, from an invalidation until executeBindings takes its
        // snapshot.
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // Assigns 0x80 instead of ORing it in. The low bits are not needed here because every mask
        // in executeBindings includes 0x80, so this refreshes all six views and reruns the
        // bindEditText calls.
        synchronized (this) {
            this.mDirtyFlags = 128L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only local field 0, the model registered in setModel, is observed. Every other id
        // returns false.
        switch (localFieldId) {
            case 0: {
                return this.onChangeModel((LuDanModel) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Only id 21 is accepted, and its value is cast to LuDanModel, so a value of another type
        // fails the cast. Any other id returns false.
        if (21 == variableId) {
            this.setModel((LuDanModel) variable);
            return true;
        }
        return false;
    }
}
