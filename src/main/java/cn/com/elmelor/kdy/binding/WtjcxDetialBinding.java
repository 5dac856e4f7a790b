/*
 * Shows a WtjcxDetialBean in a detail layout by copying eleven of its string values into eleven
 * text views whenever the binding is refreshed. It has no observable slots: the base constructor
 * gets 0 and setBean calls no updateRegistration, so nothing here listens to the bean's own
 * property changes. Only setBean and invalidateAll mark the binding dirty and request a rebind.
 * executeBindings then snapshots and clears dirtyFlags and rewrites all eleven texts together.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.WtjcxDetialBean;
import cn.com.elmelor.kdy.huisen.R;

public class WtjcxDetialBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Gives the untagged views slots 13 to 26. Slots 0 to 12 come from layout tags; slots 1 to 12
     * have their tags cleared in the constructor, and the root in slot 0 is handled by setRootTag.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.id_hzpz_scrollview, 13);
        VIEW_IDS.put(R.id.msg_txt, 14);
        VIEW_IDS.put(R.id.view_photo_image1, 15);
        VIEW_IDS.put(R.id.view_photo_image2, 16);
        VIEW_IDS.put(R.id.view_photo_image3, 17);
        VIEW_IDS.put(R.id.id_image_display_progress, 18);
        VIEW_IDS.put(R.id.id_reversion_ll, 19);
        VIEW_IDS.put(R.id.id_reversionman_ll, 20);
        VIEW_IDS.put(R.id.id_reversiondate_ll, 21);
        VIEW_IDS.put(R.id.id_sendsite_ll, 22);
        VIEW_IDS.put(R.id.textView2, 23);
        VIEW_IDS.put(R.id.id_end_ll, 24);
        VIEW_IDS.put(R.id.id_wtjcx_detial_answer, 25);
        VIEW_IDS.put(R.id.id_wtjcx_detial_submit, 26);
    }
    @NonNull
    public final LinearLayout endLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ProgressBar imageProgress;
    @NonNull
    public final LinearLayout reversionLayout;
    @NonNull
    public final LinearLayout reversionDateLayout;
    @NonNull
    public final LinearLayout reversionManLayout;
    @NonNull
    public final LinearLayout sendSiteLayout;
    @NonNull
    public final EditText answerEditText;
    @NonNull
    public final TextView billCodeText;
    @NonNull
    public final TextView registerDateText;
    @NonNull
    public final TextView takePieceEmployeeText;
    @NonNull
    public final TextView registerManText;
    @NonNull
    public final TextView problemCauseText;
    @NonNull
    public final TextView reversionText;
    @NonNull
    public final TextView reversionDateText;
    @NonNull
    public final TextView reversionManText;
    @NonNull
    public final TextView sendSiteText;
    @NonNull
    public final TextView registerSiteText;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final TextView typeText;
    @Nullable
    private WtjcxDetialBean bean;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    public final TextView msgText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView photoImage1;
    @NonNull
    public final ImageView photoImage2;
    @NonNull
    public final ImageView photoImage3;
    /**
     * Every bit is set until the constructor's invalidateAll overwrites the value with 0x2. Later
     * access happens only inside synchronized(this).
     */
    private long dirtyFlags = -1;
    public WtjcxDetialBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, which is why onFieldChange below has no cases.
        super(bindingComponent, root, 0);
          // 27 slots are 13 tagged ones (0 to 12) plus 14 from VIEW_IDS (13 to 26).
          final Object[] bindings = mapBindings(bindingComponent, root, 27, INCLUDES, VIEW_IDS);
        this.endLayout = (LinearLayout) bindings[24];
        this.scrollView = (ScrollView) bindings[13];
        this.imageProgress = (ProgressBar) bindings[18];
        this.reversionLayout = (LinearLayout) bindings[19];
        this.reversionDateLayout = (LinearLayout) bindings[21];
        this.reversionManLayout = (LinearLayout) bindings[20];
        this.sendSiteLayout = (LinearLayout) bindings[22];
        this.answerEditText = (EditText) bindings[25];
        this.billCodeText = (TextView) bindings[2];
        this.billCodeText.setTag(null);
        this.registerDateText = (TextView) bindings[3];
        this.registerDateText.setTag(null);
        this.takePieceEmployeeText = (TextView) bindings[8];
        this.takePieceEmployeeText.setTag(null);
        this.registerManText = (TextView) bindings[7];
        this.registerManText.setTag(null);
        this.problemCauseText = (TextView) bindings[6];
        this.problemCauseText.setTag(null);
        this.reversionText = (TextView) bindings[9];
        this.reversionText.setTag(null);
        this.reversionDateText = (TextView) bindings[11];
        this.reversionDateText.setTag(null);
        this.reversionManText = (TextView) bindings[10];
        this.reversionManText.setTag(null);
        this.sendSiteText = (TextView) bindings[12];
        this.sendSiteText.setTag(null);
        this.registerSiteText = (TextView) bindings[4];
        this.registerSiteText.setTag(null);
        this.submitButton = (Button) bindings[26];
        this.typeText = (TextView) bindings[5];
        this.typeText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.msgText = (TextView) bindings[14];
        // titleText and the other views from VIEW_IDS are only assigned; nothing in this class
        // writes to them.
        this.titleText = (TextView) bindings[23];
        this.photoImage1 = (ImageView) bindings[15];
        this.photoImage2 = (ImageView) bindings[16];
        this.photoImage3 = (ImageView) bindings[17];
        setRootTag(root);
        // The first pass then fills all eleven texts, with nulls if no bean has been set yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the full-refresh bit. It lies within the 0x3 mask in executeBindings, so it
            // triggers the same complete rewrite as a new bean.
            dirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id changes nothing and returns false.
        if (1 == variableId) {
            setBean((WtjcxDetialBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBean(@Nullable WtjcxDetialBean bean) {
        // The reference is stored without registering a listener. Changing fields on this bean
        // later does not refresh the views; only another setBean or invalidateAll call does.
        this.bean = bean;
        synchronized(this) {
            // 0x1 falls in the 0x3 mask, so setting any bean, null included, rewrites all eleven
            // texts.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables there is nothing to dispatch, so every callback returns
        // false and schedules no rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String beanResisterDate = null;
        java.lang.String beanReversion = null;
        java.lang.String beanBillCode = null;
        java.lang.String beanReversionDate = null;
        java.lang.String beanSendSite = null;
        java.lang.String beanReversionMan = null;
        java.lang.String beanRegisterMan = null;
        java.lang.String beanProblemCause = null;
        java.lang.String beanTakePieceEmployee = null;
        java.lang.String beanType = null;
        java.lang.String beanRegisterSite = null;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are copied and zeroed under the lock, so a setBean arriving mid-pass sets
            // bits for the next pass.
            this.dirtyFlags = 0;
        }
        cn.com.elmelor.kdy.bean.WtjcxDetialBean bean = this.bean;

        // A single test guards all reads because either bit leads to the same full rewrite. A null
        // bean leaves every local null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (bean != null) {
                // read bean.resisterDate
                beanResisterDate = bean.getResisterDate();
                // read bean.reversion
                beanReversion = bean.getReversion();
                // read bean.sendSite
                beanSendSite = bean.getSendSite();
                // read bean.registerMan
                beanRegisterMan = bean.getRegisterMan();
                // read bean.problemCause
                beanProblemCause = bean.getProblemCause();
                // read bean.registerSite
                beanRegisterSite = bean.getRegisterSite();
                // read bean.reversionDate
                beanReversionDate = bean.getReversionDate();
                // read bean.takePieceEmployee
                beanTakePieceEmployee = bean.getTakePieceEmployee();
                // read bean.type
                beanType = bean.getType();
                // read bean.reversionMan
                beanReversionMan = bean.getReversionMan();
                // read bean.billCode
                beanBillCode = bean.getBillCode();
            }
        }
        // Example: setBean(null) leaves the flags at 0x1; 0x1 & 0x3 is nonzero, so each of the
        // eleven text views is set to null.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.billCodeText, beanBillCode);
            // registerDateText is fed from the value of getResisterDate.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.registerDateText, beanResisterDate);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.takePieceEmployeeText, beanTakePieceEmployee);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.registerManText, beanRegisterMan);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.problemCauseText, beanProblemCause);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.reversionText, beanReversion);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.reversionDateText, beanReversionDate);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.reversionManText, beanReversionMan);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sendSiteText, beanSendSite);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.registerSiteText, beanRegisterSite);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.typeText, beanType);
        }
    }
    /* flag mapping
        flag 0 (0x1L): bean
        flag 1 (0x2L): null
    flag mapping end*/
}
