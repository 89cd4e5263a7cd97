/*
 * Concrete color picker popup binding. It maps the layout into two slots, keeps the FrameLayout
 * root and the swatch found by id, and has no variables or observed fields. Its one binding sets
 * the layout's content description from a string resource. Because only invalidateAll sets the 0x1
 * bit, that happens on the first pass and after each later invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

public class ColorSwatchBinding extends ColorPickerPopupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 1 is the swatch found by id; slot 0 is the FrameLayout root.
        sViewsWithIds.put(R.id.swatch, 1);
    }

    private long mDirtyFlags = -1L;

    public ColorSwatchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ColorSwatchBinding(DataBindingComponent bindingComponent,
                               View root,
                               Object[] bindings) {
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
                , (ColorSwatchCircleView) bindings[1]
        );
        this.swatchLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Reads the string through the layout's own resources rather than a separately held
            // context.
            FrameLayout layout = this.swatchLayout;
            adapters.BindingAdapters.setContentDescription(layout,
                    layout.getResources().getString(R.string.menu_item_color_picker_title));
        }
    }
}
