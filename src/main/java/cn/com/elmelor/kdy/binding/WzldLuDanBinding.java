/*
 * Holds the views of a second form layout and binds no model. The binding observes no fields, so
 * onFieldChange never reports a change and the only dirty bit is 0x1. The constructor fills 52
 * view slots from the inflated tree and calls invalidateAll, which sets that bit and requests a
 * rebind. executeBindings then clears it and passes fifteen input fields to static bindEditText
 * helpers: fourteen go to WzldActivity's helper and billCodeSub goes to JjludanActivity's, each
 * with a key string. The remaining views are only exposed as fields.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.activity.WzldActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class WzldLuDanBinding extends ViewDataBinding {
    /**
     * Null: mapBindings has no included layouts to resolve.
     */
    @Nullable
    private static final IncludedLayouts INCLUDES = null;
    /**
     * Maps view ids to slots 16 to 51. Slots 1 to 15 are located through binding tags, and slot 0
     * is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView billLabel;
    @NonNull
    public final Button complete;
    @NonNull
    public final ImageView continuityScan;
    @NonNull
    public final ImageView gainCode;
    @NonNull
    public final ImageView gainCodeHui;
    @NonNull
    public final TextView howMoney;
    @NonNull
    public final TextView mdd;
    @Nullable
    public final View actionbars;
    @NonNull
    public final EditText billCodeSub;
    @NonNull
    public final Spinner collectionType;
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
    public final CustomEditText companyAddress;
    @NonNull
    public final CustomEditText receiveCompanyAddress;
    @NonNull
    public final CustomEditText addresseeAddress;
    @NonNull
    public final CustomEditText addresseeRegionCounty;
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
    public final CustomEditText huicode;
    @NonNull
    public final RadioGroup paperworkClass;
    @NonNull
    public final RadioButton paperworkClassB;
    @NonNull
    public final RadioButton productClassC;
    @NonNull
    public final RadioButton productClassD;
    @NonNull
    public final CustomEditText receiver;
    @NonNull
    public final CustomEditText receiverPhone;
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
    public final CustomEditText senderRegionCounty;
    @NonNull
    public final ScrollView scrollview;
    @NonNull
    public final NumberDecimalEditText topayment;

    @NonNull

    public final EditText packType;
    @NonNull
    public final TextView noSendTitle;
    @NonNull
    public final CustomEditText mudidi;
    @NonNull
    public final EditText remark;
    @NonNull
    public final ImageView ocrAddress;
    @NonNull
    public final ImageView ocrAddressReceive;
    @NonNull
    public final TextView onSend;
    @NonNull
    public final TextView send;
    @NonNull
    public final TextView sendTitle;
    @NonNull
    public final RelativeLayout subNumberInput;
    /**
     * After the constructor, only bit 0x1 is ever set here. invalidateAll sets it, executeBindings
     * clears it, and hasPendingBindings reports it.
     */
    private long mDirtyFlags;
    /**
     * Slot 0, the root view passed to the constructor. It is kept private.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_wzld_actionbars, 16);
        sViewsWithIds.put(R.id.id_wzld_scrollview, 17);
        sViewsWithIds.put(R.id.bill_label, 18);
        sViewsWithIds.put(R.id.gain_code, 19);
        sViewsWithIds.put(R.id.view_edittext_erweima, 20);
        sViewsWithIds.put(R.id.id_wzld_ld_paperworkclass, 21);
        sViewsWithIds.put(R.id.id_wzld_ld_paperworkclassB, 22);
        sViewsWithIds.put(R.id.view_edittext_huicode, 23);
        sViewsWithIds.put(R.id.gain_code_hui, 24);
        sViewsWithIds.put(R.id.id_collection_type, 25);
        sViewsWithIds.put(R.id.how_money, 26);
        sViewsWithIds.put(R.id.id_wzld_ld_productclassC, 27);
        sViewsWithIds.put(R.id.id_wzld_ld_productclassD, 28);
        sViewsWithIds.put(R.id.ocr_address_receive, 29);
        sViewsWithIds.put(R.id.id_wzld_ld_infoinform, 30);
        sViewsWithIds.put(R.id.id_Jjlr_ld_company_address, 31);
        sViewsWithIds.put(R.id.id_wzld_ld_sender_regioncounty, 32);
        sViewsWithIds.put(R.id.id_wzld_ld_delivermethod, 33);
        sViewsWithIds.put(R.id.id_wzld_ld_delivermethodA, 34);
        sViewsWithIds.put(R.id.id_wzld_ld_delivermethodB, 35);
        sViewsWithIds.put(R.id.ocr_address, 36);
        sViewsWithIds.put(R.id.id_wzld_ld_receiverphone, 37);
        sViewsWithIds.put(R.id.id_wzld_ld_receiver, 38);
        sViewsWithIds.put(R.id.id_Jjlr_ld_receive_company_address, 39);
        sViewsWithIds.put(R.id.id_wzld_ld_addressee_regioncounty, 40);
        sViewsWithIds.put(R.id.id_wzld_ld_addressee_address, 41);
        sViewsWithIds.put(R.id.id_wzld_ld_mudidi, 42);
        sViewsWithIds.put(R.id.id_wzld_ld_mdd, 43);
        sViewsWithIds.put(R.id.hzpz_ld_fenbodi, 44);
        sViewsWithIds.put(R.id.no_send_title, 45);
        sViewsWithIds.put(R.id.send_title, 46);
        sViewsWithIds.put(R.id.on_send, 47);
        sViewsWithIds.put(R.id.send, 48);

        sViewsWithIds.put(R.id.id_sub_number_input, 49);
        sViewsWithIds.put(R.id.id_sub_number_continuity_scan, 50);
        sViewsWithIds.put(R.id.wzld_ludan_ld_complete, 51);
    }

    public WzldLuDanBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 0 observed local fields: no object is registered for change callbacks, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        // Overwritten with 1 by invalidateAll at the end of the constructor.
        this.mDirtyFlags = -1L;
        // 52 is one past the highest slot used, 51 for complete, so every index read below exists.
        final Object[] bindings = mapBindings(bindingComponent, root, 52, WzldLuDanBinding.INCLUDES, WzldLuDanBinding.sViewsWithIds);
        // Slots 16 to 51 come from sViewsWithIds and keep their tags. Each view in slots 1 to 15
        // has its tag set to null right after assignment, so the marker mapBindings read is not
        // left on it.
        this.billLabel = (TextView) bindings[18];
        this.gainCode = (ImageView) bindings[19];
        this.gainCodeHui = (ImageView) bindings[24];
        this.howMoney = (TextView) bindings[26];
        this.fenbodi = (TextView) bindings[44];
        (this.count = (NumberDecimalEditText) bindings[1]).setTag(null);
        (this.topayment = (NumberDecimalEditText) bindings[2]).setTag((Object) null);
        (this.insuredValue = (NumberDecimalEditText) bindings[4]).setTag((Object) null);
        (this.goodsMoney = (NumberDecimalEditText) bindings[5]).setTag((Object) null);
        (this.volumWeight = (NumberDecimalEditText) bindings[7]).setTag((Object) null);
        (this.weight = (NumberDecimalEditText) bindings[6]).setTag((Object) null);
        (this.goodsPayment = (NumberDecimalEditText) bindings[3]).setTag((Object) null);
        this.collectionType = (Spinner) bindings[25];
        this.companyAddress = (CustomEditText) bindings[31];
        this.receiveCompanyAddress = (CustomEditText) bindings[39];
        this.continuityScan = (ImageView) bindings[50];
        this.subNumberInput = (RelativeLayout) bindings[49];
        this.actionbars = (View) bindings[16];
        (this.billCodeSub = (EditText) bindings[14]).setTag((Object) null);
        this.addresseeAddress = (CustomEditText) bindings[41];
        this.addresseeRegionCounty = (CustomEditText) bindings[40];
        (this.goodsName = (EditText) bindings[9]).setTag((Object) null);
        this.deliverMethod = (RadioGroup) bindings[33];
        this.deliverMethodA = (RadioButton) bindings[34];
        this.deliverMethodB = (RadioButton) bindings[35];
        this.infoInform = (CheckBox) bindings[30];
        this.mdd = (TextView) bindings[43];
        this.mudidi = (CustomEditText) bindings[42];
        (this.packType = (EditText) bindings[8]).setTag((Object) null);
        this.paperworkClass = (RadioGroup) bindings[21];
        this.paperworkClassB = (RadioButton) bindings[22];
        (this.senderIdCard = (EditText) bindings[12]).setTag((Object) null);
        this.productClassC = (RadioButton) bindings[27];
        this.productClassD = (RadioButton) bindings[28];
        // receiver and receiverPhone are CustomEditText views from id slots. They get no tag
        // clearing and are not passed to any bindEditText helper.
        this.receiver = (CustomEditText) bindings[38];
        this.receiverPhone = (CustomEditText) bindings[37];
        (this.senderName = (EditText) bindings[10]).setTag((Object) null);
        (this.senderAddress = (EditText) bindings[13]).setTag((Object) null);
        this.senderRegionCounty = (CustomEditText) bindings[32];
        (this.senderPhone = (EditText) bindings[11]).setTag((Object) null);
        this.scrollview = (ScrollView) bindings[17];
        this.rootLayout = (RelativeLayout) bindings[0];
        (this.remark = (EditText) bindings[15]).setTag((Object) null);
        this.noSendTitle = (TextView) bindings[45];
        this.ocrAddress = (ImageView) bindings[36];
        this.ocrAddressReceive = (ImageView) bindings[29];
        this.onSend = (TextView) bindings[47];
        this.send = (TextView) bindings[48];
        this.sendTitle = (TextView) bindings[46];
        this.erweima = (CustomEditText) bindings[20];
        this.huicode = (CustomEditText) bindings[23];
        this.complete = (Button) bindings[51];
        // Tags the root with this binding, then schedules the one pass that wires the input
        // fields.
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // Assigns 1 instead of ORing it in. With a single bit there is nothing else to keep.
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        // Copies and clears the flag under the lock. A call to invalidateAll during the pass sets
        // the bit again, so a later pass still runs.
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Bit 0x1 is the only trigger, so these calls run only in passes that follow
        // invalidateAll. billCodeSub is the one field routed to JjludanActivity's helper, as in
        // the other form, and the rest go to WzldActivity's helper with a key naming the field.
        if ((mDirtyFlags & 0x1L) != 0x0L) {
            WzldActivity.bindEditText(this.count, "count");
            WzldActivity.bindEditText(this.topayment, "topayment");
            WzldActivity.bindEditText(this.insuredValue, "insuredValue");
            WzldActivity.bindEditText(this.goodsMoney, "goodsMoney");
            WzldActivity.bindEditText(this.volumWeight, "volumWeight");
            WzldActivity.bindEditText(this.weight, "weight");
            WzldActivity.bindEditText(this.goodsPayment, "goodsPayment");
            JjludanActivity.bindEditText(this.billCodeSub, "billCodeSub");
            WzldActivity.bindEditText(this.goodsName, "goodsName");
            WzldActivity.bindEditText(this.packType, "packType");
            WzldActivity.bindEditText(this.senderIdCard, "senderIdCard");
            WzldActivity.bindEditText(this.senderName, "senderName");
            WzldActivity.bindEditText(this.senderAddress, "senderAddress");
            WzldActivity.bindEditText(this.senderPhone, "senderPhone");
            WzldActivity.bindEditText(this.remark, "remark");
        }
    }
}
