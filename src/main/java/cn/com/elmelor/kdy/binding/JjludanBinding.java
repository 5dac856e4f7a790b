/*
 * Binds a TextModel to a long entry form. The model's title is shown in billCodeText, and on a
 * full refresh each of thirteen input views is passed, with a literal key string, to
 * JjludanActivity.bindField. setModel registers the model as observable slot 0, so its property
 * callbacks reach onFieldChange and set dirty bits. executeBindings snapshots and clears those
 * bits, rewrites the title whenever any bit is set, and runs the bindField calls only when the
 * full-refresh bit 0x4 is present. The constructor resolves all 35 view slots once and ends with
 * invalidateAll, so the first pass does both.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.model.TextModel;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class JjludanBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Gives the untagged views slots 20 to 34. Slots 0 to 19 come from layout tags; each of those
     * except the root in slot 0 has its tag cleared in the constructor, and the root is handled by
     * setRootTag.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.id_hzpz_scrollview, 20);
        VIEW_IDS.put(R.id.view_edittext_huicode, 21);
        VIEW_IDS.put(R.id.id_jjludan_chanpin, 22);
        VIEW_IDS.put(R.id.id_jjludan_paisong, 23);
        VIEW_IDS.put(R.id.id_jjld_ld_receiverPhone, 24);
        VIEW_IDS.put(R.id.id_jjld_ld_receiverName, 25);
        VIEW_IDS.put(R.id.id_Jjlr_ld_addressee_regioncounty, 26);
        VIEW_IDS.put(R.id.id_Jjlr_ld_addressee_address, 27);
        VIEW_IDS.put(R.id.id_Jjlr_ld_mudidi, 28);
        VIEW_IDS.put(R.id.id_Jjlr_ld_mdd, 29);
        VIEW_IDS.put(R.id.id_Jjlr_ld_fenbodi, 30);
        VIEW_IDS.put(R.id.id_sub_number_input, 31);
        VIEW_IDS.put(R.id.id_sub_number_continuity_scan, 32);
        VIEW_IDS.put(R.id.id_msg_notify, 33);
        VIEW_IDS.put(R.id.jjld_ludan_ld_complete, 34);
    }
    @NonNull
    public final NumberDecimalEditText countEditText;
    @NonNull
    public final NumberDecimalEditText topaymentEditText;
    @NonNull
    public final TextView billCodeText;
    @NonNull
    public final NumberDecimalEditText insuredValueEditText;
    @NonNull
    public final NumberDecimalEditText goodsMoneyEditText;
    @NonNull
    public final NumberDecimalEditText volumWeightEditText;
    @NonNull
    public final NumberDecimalEditText weightEditText;
    @NonNull
    public final NumberDecimalEditText goodsPaymentEditText;
    @NonNull
    public final EditText billCodeSubEditText;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final CustomEditText receiverNameEditText;
    @NonNull
    public final CustomEditText receiverPhoneEditText;
    @NonNull
    public final CustomEditText addressEditText;
    @NonNull
    public final CustomEditText addressRegionCountyEditText;
    @NonNull
    public final TextView branchAreaText;
    @NonNull
    public final TextView mddText;
    @NonNull
    public final CustomEditText mudidiEditText;
    @NonNull
    public final LinearLayout productLayout;
    @NonNull
    public final TextView productTypeText;
    @NonNull
    public final EditText senderNameEditText;
    @NonNull
    public final LinearLayout dispatchLayout;
    @NonNull
    public final TextView dispatchModeText;
    @NonNull
    public final LinearLayout secondaryInfoLayout;
    @NonNull
    public final CheckBox notifyCheckBox;
    @NonNull
    public final ImageView continuityScanImage;
    @NonNull
    public final RelativeLayout subNumberInputLayout;
    @NonNull
    public final Button completeButton;
    @Nullable
    private TextModel model;

    @NonNull
    private final LinearLayout outerLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    private final EditText packTypeEditText;
    @NonNull
    private final EditText goodsNameEditText;
    @NonNull
    private final LinearLayout secondaryLayout;
    @NonNull
    private final LinearLayout tertiaryLayout;
    @NonNull
    private final LinearLayout quaternaryLayout;
    @NonNull
    public final CustomEditText huiCodeEditText;
    /**
     * Every bit is set until the constructor's invalidateAll overwrites the value with 0x4. All
     * later reads and writes happen inside synchronized(this), so callback bits and the snapshot
     * in executeBindings do not interleave.
     */
    private long dirtyFlags = -1;
    public JjludanBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, which updateRegistration(0, ...) in setModel uses for the model.
        super(bindingComponent, root, 1);
          // 35 slots are 20 tagged ones (0 to 19) plus 15 from VIEW_IDS (20 to 34).
          final Object[] bindings = mapBindings(bindingComponent, root, 35, INCLUDES, VIEW_IDS);
        this.countEditText = (NumberDecimalEditText) bindings[5];
        this.countEditText.setTag(null);
        this.topaymentEditText = (NumberDecimalEditText) bindings[6];
        this.topaymentEditText.setTag(null);
        this.billCodeText = (TextView) bindings[3];
        this.billCodeText.setTag(null);
        this.insuredValueEditText = (NumberDecimalEditText) bindings[8];
        this.insuredValueEditText.setTag(null);
        this.goodsMoneyEditText = (NumberDecimalEditText) bindings[9];
        this.goodsMoneyEditText.setTag(null);
        this.volumWeightEditText = (NumberDecimalEditText) bindings[11];
        this.volumWeightEditText.setTag(null);
        this.weightEditText = (NumberDecimalEditText) bindings[10];
        this.weightEditText.setTag(null);
        this.goodsPaymentEditText = (NumberDecimalEditText) bindings[7];
        this.goodsPaymentEditText.setTag(null);
        this.billCodeSubEditText = (EditText) bindings[18];
        this.billCodeSubEditText.setTag(null);
        // Views taken from VIEW_IDS carry no binding tag, so they are only assigned, with no
        // setTag(null).
        this.scrollView = (ScrollView) bindings[20];
        this.receiverNameEditText = (CustomEditText) bindings[25];
        this.receiverPhoneEditText = (CustomEditText) bindings[24];
        this.addressEditText = (CustomEditText) bindings[27];
        this.addressRegionCountyEditText = (CustomEditText) bindings[26];
        this.branchAreaText = (TextView) bindings[30];
        this.mddText = (TextView) bindings[29];
        this.mudidiEditText = (CustomEditText) bindings[28];
        this.productLayout = (LinearLayout) bindings[22];
        this.productTypeText = (TextView) bindings[12];
        this.productTypeText.setTag(null);
        this.senderNameEditText = (EditText) bindings[16];
        this.senderNameEditText.setTag(null);
        this.dispatchLayout = (LinearLayout) bindings[23];
        this.dispatchModeText = (TextView) bindings[13];
        this.dispatchModeText.setTag(null);
        this.secondaryInfoLayout = (LinearLayout) bindings[19];
        this.secondaryInfoLayout.setTag(null);
        this.notifyCheckBox = (CheckBox) bindings[33];
        this.continuityScanImage = (ImageView) bindings[32];
        this.subNumberInputLayout = (RelativeLayout) bindings[31];
        this.completeButton = (Button) bindings[34];
        this.outerLayout = (LinearLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.packTypeEditText = (EditText) bindings[14];
        this.packTypeEditText.setTag(null);
        this.goodsNameEditText = (EditText) bindings[15];
        this.goodsNameEditText.setTag(null);
        this.secondaryLayout = (LinearLayout) bindings[17];
        this.secondaryLayout.setTag(null);
        this.tertiaryLayout = (LinearLayout) bindings[2];
        this.tertiaryLayout.setTag(null);
        this.quaternaryLayout = (LinearLayout) bindings[4];
        this.quaternaryLayout.setTag(null);
        this.huiCodeEditText = (CustomEditText) bindings[21];
        setRootTag(root);
        // Leaves only 0x4 set, and 0x4 is the single bit that triggers the bindField calls in
        // executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR: 0x4 also falls in the 0x7 title mask, so dropping a
            // pending 0x1 or 0x2 loses no update.
            dirtyFlags = 0x4L;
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
     * Only variable id 17 is accepted; any other id changes nothing and returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (17 == variableId) {
            setModel((TextModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable TextModel model) {
        // Moves observable slot 0 to the new model, or clears it for null, so that model's later
        // property changes reach onFieldChange.
        updateRegistration(0, model);
        this.model = model;
        synchronized(this) {
            // 0x1 is within the 0x7 mask, so a new model rewrites the title. Because 0x4 is not
            // set, the bindField calls are not repeated.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onModelFieldChanged((TextModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 maps to 0x1 and id 39 to 0x2. Both lie in the 0x7 mask, so either one only
     * rewrites the title; any other id returns false and schedules nothing.
     */
    private boolean onModelFieldChanged(TextModel model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 39: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a callback arriving mid-pass sets
        // bits for the next pass rather than being cleared unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String modelTitle = null;
        cn.com.elmelor.kdy.model.TextModel model = this.model;

        // The title is read when any of the three bits is set. With a null model it stays null,
        // and billCodeText is then set to null.
        if ((dirtyFlags & 0x7L) != 0) {
            if (model != null) {
                // read model.title
                modelTitle = model.getTitle();
            }
        }
        // Example: right after construction the flags are 0x4, so 0x4 & 0x4 passes and all
        // thirteen bindField calls run. A later title change leaves 0x2; since 0x2 & 0x4 is 0,
        // they are skipped. They run again only after another invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {

            JjludanActivity.bindField(countEditText, "count");
            JjludanActivity.bindField(topaymentEditText, "topayment");
            JjludanActivity.bindField(insuredValueEditText, "insuredValue");
            JjludanActivity.bindField(goodsMoneyEditText, "goodsMoney");
            JjludanActivity.bindField(volumWeightEditText, "volumWeight");
            JjludanActivity.bindField(weightEditText, "weight");
            JjludanActivity.bindField(goodsPaymentEditText, "goodsPayment");
            JjludanActivity.bindField(billCodeSubEditText, "billCodeSub");
            JjludanActivity.bindField(productTypeText, "productType");
            JjludanActivity.bindField(senderNameEditText, "senderName");
            JjludanActivity.bindField(dispatchModeText, "dispatchMode");
            JjludanActivity.bindField(packTypeEditText, "packType");
            JjludanActivity.bindField(goodsNameEditText, "goodsName");
        }
        // The same 0x7 test as above, so the text is written on every pass in which the title was
        // read.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.billCodeText, modelTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): model._all
        flag 1 (0x2L): model.title
        flag 2 (0x4L): null
    flag mapping end*/
}
