/*
 * A ViewDataBinding for a work-table layout whose constructor maps the root and six views by id
 * into final fields, using mapBindings with seven slots. The static viewIdIndex gives each view id
 * a slot from 1 to 6, and slot 0 is the root. One position variable can be set through setVariable
 * with id 5. executeBindings only resets the dirty flags, so a bind pass changes nothing but the
 * state that hasPendingBindings reports. The flags start at -1, and invalidateAll sets them to 2
 * before requesting a rebind.
 */
package cn.com.elmelor.kdy.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.layout.WorkTableView;

public class WorkDataBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    static {
        // These slot numbers must match the array indices read in the constructor, or the casts
        // there would get the wrong views.
        viewIdIndex.put(R.id.id_work_richscan, 1);
        viewIdIndex.put(R.id.id_work_uploading, 2);
        viewIdIndex.put(R.id.id_work_fault, 3);
        viewIdIndex.put(R.id.id_work_progress, 4);
        viewIdIndex.put(R.id.id_work_process, 5);
        viewIdIndex.put(R.id.id_work_take, 6);
    }
    @NonNull
    public final TextView textSendStatus;
    @NonNull
    public final WorkTableView tableProcess;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView textRichScan;
    @NonNull
    public final WorkTableView tableTake;
    @NonNull
    public final TextView textFault;
    @NonNull
    private final LinearLayout rootLayout;

    // bind
    @Nullable
    private int boundPosition;

    private long mDirtyFlags = -1;

    public WorkDataBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 is the slot count: the root plus the six mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewIdIndex);
        this.textSendStatus = (TextView) bindings[2];
        this.tableProcess = (WorkTableView) bindings[5];
        this.progressBar = (ProgressBar) bindings[4];
        this.textRichScan = (TextView) bindings[1];
        this.tableTake = (WorkTableView) bindings[6];
        this.textFault = (TextView) bindings[3];
        // Slot 0 holds the root view.
        this.rootLayout = (LinearLayout) bindings[0];
        // Tags the root with this binding so that DataBindingUtil.getBinding can find it from the
        // view.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so an invalidateAll running at the same
        // moment is not lost between the read and the clear.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction, when the flags are -1, until executeBindings runs, and true
            // again after each invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value counts as pending; 2 is the value used here.
                mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the id of the position variable
        if (5 == variableId) {
            // The value is unboxed into an int, so passing null here throws NullPointerException.
            setPosition((Integer) variable);
        }
        else {
            // Returning false tells the caller that this binding does not know the variable id.
            variableSet = false;
        }
            return variableSet;
    }

    public void setPosition(@Nullable int Position) {
        // Only stores the value; it neither marks the flags dirty nor requests a rebind.
        this.boundPosition = Position;
    }
}
