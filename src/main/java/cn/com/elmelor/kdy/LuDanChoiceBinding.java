/*
 * Binds one LuDanChoiceModel to the text of a radio button inside a linear layout. The constructor
 * maps the two views, clears the button's binding tag and calls invalidateAll. After that,
 * setChoice or a change reported by the observed model sets bits in dirtyFlags and asks for a
 * rebind. executeBindings then copies and clears those bits and writes the model's radio text to
 * the button. The model is registered as observed local field 0, so it can report its own changes
 * after it is set.
 */
package cn.com.elmelor.kdy;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.com.elmelor.kdy.model.LuDanChoiceModel;

public class LuDanChoiceBinding extends ViewDataBinding {
    @NonNull
    public final RadioButton choiceButton;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private LuDanChoiceModel choice;
    /**
     * Bit 1 marks a new model or a change to all its properties, bit 2 a change of field id 28,
     * and bit 4 a full invalidation. The initial -1 has every bit set until the constructor's
     * invalidateAll replaces it with 4.
     */
    private long dirtyFlags = -1;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = null;

    public LuDanChoiceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewIds);
        this.choiceButton = (RadioButton) bindings[1];
        this.choiceButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from any change until executeBindings clears the bits.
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
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChoiceChanged((LuDanChoiceModel) object, fieldId);
        }
        return false;
    }

    /**
     * Returns true only for field ids 0 and 28, which tells the framework a rebind is needed; any
     * other field id leaves the flags unchanged and returns false.
     */
    private boolean onChoiceChanged(LuDanChoiceModel Choice, int fieldId) {
        // field id 0 stands for a change of all properties
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 28) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (20 == variableId) {
            setChoice((LuDanChoiceModel) variable);
            return true;
        } else {
            return false;
        }
    }

    public void setChoice(@Nullable LuDanChoiceModel choice) {
        // Registering the model under local id 0 makes its later changes arrive in onFieldChange
        // with localFieldId 0, which routes them to onChoiceChanged.
        updateRegistration(0, choice);
        this.choice = choice;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String choiceRadioText = null;
        LuDanChoiceModel choice = this.choice;
        // Mask 7 covers all three bits, so every kind of change rewrites the text. For example,
        // after setChoice the flags are 1, 1 & 7 is 1, and getRadioText is read again. With a null
        // model the button is given null text.
        if ((dirtyFlags & 7) != 0) {
            if (choice != null) {
                choiceRadioText = choice.getRadioText();
            }
        }
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.choiceButton, choiceRadioText);
        }
    }
}
