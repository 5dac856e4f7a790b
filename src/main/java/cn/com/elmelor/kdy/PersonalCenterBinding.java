/*
 * Holds typed references to the views of a personal centre screen: header, avatar, nickname, name,
 * phone, settings, update, edition, help and exit controls. The constructor maps 17 slots, clears
 * the binding tags of three layouts and calls invalidateAll. No view is written from data.
 * setLoginBean only stores the bean, and executeBindings only copies and clears the dirty flags,
 * so other code works with the views directly through the public fields.
 */
package cn.com.elmelor.kdy;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.LoginBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.image.RoundImageView;

public class PersonalCenterBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final Button exitButton;
    @NonNull
    public final RoundImageView head;
    @NonNull
    public final TextView helpLabel;
    @NonNull
    public final ImageView infoImage;
    @NonNull
    public final TextView infoLabel;
    @NonNull
    public final TextView name;
    @NonNull
    public final TextView nick;
    @NonNull
    public final TextView phone;
    @NonNull
    public final ImageView settingImage;
    @NonNull
    public final RelativeLayout infoLayout;
    @NonNull
    public final TextView edition;
    @NonNull
    public final TextView updateData;
    @NonNull
    private final LinearLayout topLayout;
    @NonNull
    private final LinearLayout updateLayout;
    @NonNull
    private final LinearLayout editionRowLayout;
    @NonNull
    public final RelativeLayout mineCard;
    @Nullable
    private LoginBean loginBean;
    private long dirtyFlags = -1;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    public PersonalCenterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root layout, slots 1 to 3 are the three layouts found by their binding
        // tags, and slots 4 to 16 are resolved through viewIds. The count 17 is one more than the
        // highest index used.
        Object[] bindings = mapBindings(bindingComponent, root, 17, includes, viewIds);
        this.headerLayout = (LinearLayout) bindings[2];
        this.headerLayout.setTag(null);
        this.exitButton = (Button) bindings[16];
        this.head = (RoundImageView) bindings[5];
        this.helpLabel = (TextView) bindings[15];
        this.infoImage = (ImageView) bindings[9];
        this.infoLabel = (TextView) bindings[8];
        this.name = (TextView) bindings[10];
        this.nick = (TextView) bindings[6];
        this.phone = (TextView) bindings[11];
        this.settingImage = (ImageView) bindings[4];
        this.infoLayout = (RelativeLayout) bindings[7];
        this.edition = (TextView) bindings[14];
        this.updateData = (TextView) bindings[13];
        this.topLayout = (LinearLayout) bindings[0];
        this.updateLayout = (LinearLayout) bindings[1];
        this.updateLayout.setTag(null);
        this.editionRowLayout = (LinearLayout) bindings[3];
        this.editionRowLayout.setTag(null);
        this.mineCard = (RelativeLayout) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    static {
        // Thirteen resource ids map to slots 4 to 16. A view whose id is absent here is not
        // placed, and its slot stays null.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.id_personal_center_setting, 4);
        viewIds.put(R.id.id_personal_center_head, 5);
        viewIds.put(R.id.id_personal_center_nick, 6);
        viewIds.put(R.id.id_rl_personal_center_info, 7);
        viewIds.put(R.id.id_personal_center_info_label, 8);
        viewIds.put(R.id.id_personal_center_info_img, 9);
        viewIds.put(R.id.id_personal_center_name, 10);
        viewIds.put(R.id.id_personal_center_phone, 11);
        viewIds.put(R.id.mine_card, 12);
        viewIds.put(R.id.id_setting_update_data, 13);
        viewIds.put(R.id.id_setting_edition, 14);
        viewIds.put(R.id.id_personal_center_help_label, 15);
        viewIds.put(R.id.id_personal_center_exit, 16);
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
            // Only bit 2 is ever set, and only here. executeBindings tests no bit, so this nonzero
            // value only keeps hasPendingBindings true until the next rebind pass.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because nothing is registered for observation, so no field change can
        // trigger a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for variable id 38 after storing the bean, and false for every other id,
        // which tells the caller whether the variable belongs to this layout.
        if (38 == variableId) {
            setLoginBean((LoginBean) variable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the bean without setting a dirty bit or requesting a rebind, and no method here reads
     * it back, so setting it changes no view.
     */
    public void setLoginBean(@Nullable LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing the flags under the lock is the only effect of this method, and it makes
        // hasPendingBindings return false until invalidateAll runs again.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
