/*
 * Connects the 17 text inputs of an order entry form to ErweimaWzldActivity.bindField, passing
 * each view together with a string key. The form's other views are exposed as public fields: radio
 * groups, a spinner, scan and OCR images, titles, and the complete and delete buttons. The
 * constructor maps 52 slots, clears the binding tags of the content layout and of the bound
 * inputs, and calls invalidateAll, which sets the single dirty bit and requests a rebind.
 * executeBindings then copies and clears the flags and, when that bit was set, makes all the
 * bindField calls. No model variable is stored or observed.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.ErweimaWzldActivity;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

public class WzldFormBinding extends ViewDataBinding {
    @NonNull
    public final EditText remark;
    @NonNull
    public final ImageView gainCodeImage;
    @NonNull
    public final TextView howMoney;
    @NonNull
    public final TextView fenbodiText;
    @NonNull
    public final NumberDecimalEditText count;
    @NonNull
    public final NumberDecimalEditText topayment;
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
    public final Spinner collectionType;
    @NonNull
    public final ImageView continuityScan;
    @NonNull
    public final RelativeLayout subNumberInput;
    @NonNull
    public final EditText billCodeSub;
    @NonNull
    public final EditText receiverCompany;
    @NonNull
    public final CustomEditText addresseeAddress;
    @NonNull
    public final CustomEditText addresseeRegion;
    @NonNull
    public final EditText goodsName;
    @NonNull
    public final RadioGroup deliveryMethod;
    @NonNull
    public final RadioButton deliveryMethodA;
    @NonNull
    public final RadioButton deliveryMethodB;
    @NonNull
    public final CheckBox infoInform;
    @NonNull
    public final TextView mdd;
    @NonNull
    public final CustomEditText destination;
    @NonNull
    public final EditText packType;
    @NonNull
    public final RadioGroup paperworkClass;
    @NonNull
    public final RadioButton paperworkClassB;
    @NonNull
    public final EditText senderIdCard;
    @NonNull
    public final RadioButton productClassC;
    @NonNull
    public final RadioButton productClassD;
    @NonNull
    public final CustomEditText receiver;
    @NonNull
    public final CustomEditText receiverPhone;
    @NonNull
    public final EditText senderCompany;
    @NonNull
    public final EditText senderName;
    @NonNull
    public final EditText senderAddress;
    @NonNull
    public final CustomEditText senderRegion;
    @NonNull
    public final EditText senderPhone;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final LinearLayout llLayout;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    public final TextView noSendTitle;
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
    public final CustomEditText huiCode;
    @NonNull
    public final Button completeButton;
    @NonNull
    public final Button deleteButton;
    /**
     * actionBars is typed as a plain View, taken from slot 19 through viewIds, and it is the only
     * view field marked nullable.
     */
    @Nullable
    public final View actionBars;
    /**
     * Bit 1 is the only flag used: invalidateAll sets it and executeBindings tests it. The initial
     * -1 is replaced by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    public WzldFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root RelativeLayout, slot 1 the content layout, and slots 2 to 18 the
        // bound inputs located by their binding tags. Slots 19 to 51 come from viewIds, and 52 is
        // one more than the highest index.
        Object[] bindings = mapBindings(bindingComponent, root, 52, includes, viewIds);
        // Each input that is later passed to bindField has its binding tag cleared right after its
        // cast, so the tag used to find it during mapping is removed from the view.
        this.remark = (EditText) bindings[18];
        this.remark.setTag(null);
        this.gainCodeImage = (ImageView) bindings[24];
        this.howMoney = (TextView) bindings[26];
        this.fenbodiText = (TextView) bindings[42];
        this.count = (NumberDecimalEditText) bindings[2];
        this.count.setTag(null);
        this.topayment = (NumberDecimalEditText) bindings[3];
        this.topayment.setTag(null);
        this.insuredValue = (NumberDecimalEditText) bindings[5];
        this.insuredValue.setTag(null);
        this.goodsMoney = (NumberDecimalEditText) bindings[6];
        this.goodsMoney.setTag(null);
        this.volumWeight = (NumberDecimalEditText) bindings[8];
        this.volumWeight.setTag(null);
        this.weight = (NumberDecimalEditText) bindings[7];
        this.weight.setTag(null);
        this.goodsPayment = (NumberDecimalEditText) bindings[4];
        this.goodsPayment.setTag(null);
        this.collectionType = (Spinner) bindings[25];
        this.continuityScan = (ImageView) bindings[48];
        this.subNumberInput = (RelativeLayout) bindings[47];
        // Fields are assigned in an order that differs from slot order. Each field is tied to its
        // slot only by the index written here, so the index must change if the view's position in
        // the layout changes.
        this.actionBars = (View) bindings[19];
        this.billCodeSub = (EditText) bindings[17];
        this.billCodeSub.setTag(null);
        this.receiverCompany = (EditText) bindings[16];
        this.receiverCompany.setTag(null);
        this.addresseeAddress = (CustomEditText) bindings[39];
        this.addresseeRegion = (CustomEditText) bindings[38];
        this.goodsName = (EditText) bindings[10];
        this.goodsName.setTag(null);
        this.deliveryMethod = (RadioGroup) bindings[32];
        this.deliveryMethodA = (RadioButton) bindings[33];
        this.deliveryMethodB = (RadioButton) bindings[34];
        this.infoInform = (CheckBox) bindings[30];
        this.mdd = (TextView) bindings[41];
        this.destination = (CustomEditText) bindings[40];
        this.packType = (EditText) bindings[9];
        this.packType.setTag(null);
        this.paperworkClass = (RadioGroup) bindings[21];
        this.paperworkClassB = (RadioButton) bindings[22];
        this.senderIdCard = (EditText) bindings[13];
        this.senderIdCard.setTag(null);
        this.productClassC = (RadioButton) bindings[27];
        this.productClassD = (RadioButton) bindings[28];
        this.receiver = (CustomEditText) bindings[37];
        this.receiverPhone = (CustomEditText) bindings[36];
        this.senderCompany = (EditText) bindings[14];
        this.senderCompany.setTag(null);
        this.senderName = (EditText) bindings[11];
        this.senderName.setTag(null);
        this.senderAddress = (EditText) bindings[15];
        this.senderAddress.setTag(null);
        this.senderRegion = (CustomEditText) bindings[31];
        this.senderPhone = (EditText) bindings[12];
        this.senderPhone.setTag(null);
        this.scrollView = (ScrollView) bindings[20];
        this.llLayout = (LinearLayout) bindings[49];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.noSendTitle = (TextView) bindings[43];
        this.ocrAddress = (ImageView) bindings[29];
        this.ocrAddressReceive = (ImageView) bindings[35];
        this.onSend = (TextView) bindings[45];
        this.send = (TextView) bindings[46];
        this.sendTitle = (TextView) bindings[44];
        this.huiCode = (CustomEditText) bindings[23];
        this.completeButton = (Button) bindings[50];
        this.deleteButton = (Button) bindings[51];
        setRootTag(root);
        invalidateAll();
    }

    static {
        // Thirty-three resource ids cover slots 19 to 51. These views have no binding expression
        // and are located by resource id rather than by tag.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.id_wzld_actionbars, 19);
        viewIds.put(R.id.id_wzld_scrollview, 20);
        viewIds.put(R.id.id_wzld_ld_paperworkclass, 21);
        viewIds.put(R.id.id_wzld_ld_paperworkclassB, 22);
        viewIds.put(R.id.view_edittext_huicode, 23);
        viewIds.put(R.id.gain_code_hui, 24);
        viewIds.put(R.id.id_collection_type, 25);
        viewIds.put(R.id.how_money, 26);
        viewIds.put(R.id.id_wzld_ld_productclassC, 27);
        viewIds.put(R.id.id_wzld_ld_productclassD, 28);
        viewIds.put(R.id.ocr_address, 29);
        viewIds.put(R.id.id_wzld_ld_infoinform, 30);
        viewIds.put(R.id.id_wzld_ld_sender_regioncounty, 31);
        viewIds.put(R.id.id_wzld_ld_delivermethod, 32);
        viewIds.put(R.id.id_wzld_ld_delivermethodA, 33);
        viewIds.put(R.id.id_wzld_ld_delivermethodB, 34);
        viewIds.put(R.id.ocr_address_receive, 35);
        viewIds.put(R.id.id_wzld_ld_receiverphone, 36);
        viewIds.put(R.id.id_wzld_ld_receiver, 37);
        viewIds.put(R.id.id_wzld_ld_addressee_regioncounty, 38);
        viewIds.put(R.id.id_wzld_ld_addressee_address, 39);
        viewIds.put(R.id.id_wzld_ld_mudidi, 40);
        viewIds.put(R.id.id_wzld_ld_mdd, 41);
        viewIds.put(R.id.hzpz_ld_fenbodi, 42);
        viewIds.put(R.id.no_send_title, 43);
        viewIds.put(R.id.send_title, 44);
        viewIds.put(R.id.on_send, 45);
        viewIds.put(R.id.send, 46);
        viewIds.put(R.id.id_sub_number_input, 47);
        viewIds.put(R.id.id_sub_number_continuity_scan, 48);
        viewIds.put(R.id.ll_layout, 49);
        viewIds.put(R.id.wzld_ludan_ld_complete, 50);
        viewIds.put(R.id.wzld_ludan_ld_delete, 51);
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from invalidateAll until executeBindings resets the flags to 0.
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
            // The value is assigned rather than OR-ed in, so the flags hold exactly bit 1. This
            // method is the only place the bit is set, because there is no variable or observed
            // field that could set it.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because nothing is observed, so no field change can ask for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock. An invalidateAll that arrives while the
        // calls below are running then sets the bit again and schedules another pass, instead of
        // having its bit wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The calls run on the first pass after construction and after each later invalidateAll,
        // and at no other time. For example, flags of 1 give 1 & 1 = 1 and all 17 calls run, while
        // flags of 0 skip them.
        if ((dirtyFlags & 1) != 0) {
            // Each key string equals the name of the field passed with it, and the calls follow
            // the order of the field declarations rather than slot numbers.
            ErweimaWzldActivity.bindField(remark, "remark");
            ErweimaWzldActivity.bindField(count, "count");
            ErweimaWzldActivity.bindField(topayment, "topayment");
            ErweimaWzldActivity.bindField(insuredValue, "insuredValue");
            ErweimaWzldActivity.bindField(goodsMoney, "goodsMoney");
            ErweimaWzldActivity.bindField(volumWeight, "volumWeight");
            ErweimaWzldActivity.bindField(weight, "weight");
            ErweimaWzldActivity.bindField(goodsPayment, "goodsPayment");
            ErweimaWzldActivity.bindField(billCodeSub, "billCodeSub");
            ErweimaWzldActivity.bindField(receiverCompany, "receiverCompany");
            ErweimaWzldActivity.bindField(goodsName, "goodsName");
            ErweimaWzldActivity.bindField(packType, "packType");
            ErweimaWzldActivity.bindField(senderIdCard, "senderIdCard");
            ErweimaWzldActivity.bindField(senderCompany, "senderCompany");
            ErweimaWzldActivity.bindField(senderName, "senderName");
            ErweimaWzldActivity.bindField(senderAddress, "senderAddress");
            ErweimaWzldActivity.bindField(senderPhone, "senderPhone");
        }
    }
}
