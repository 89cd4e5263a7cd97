/*
 * Binds an action button layout to a PageTypeItemViewModel and, through it, to that model's
 * PurchaseViewModel. Setters and observed property changes OR bits into mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits under the lock and updates only the
 * view groups whose inputs changed: the title text with the icon description, the icon image, and
 * the divider's visibility. The purchase model is registered for observation only in a pass where
 * the item is locked.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageTypeItemViewModel;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.zennerix.android.common.view.ShadowLayout;

public class ActionButtonBinding extends ShadowLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.thumbnail, 4);
    }

    @NonNull
    private final ConstraintLayout root;
    @NonNull
    private final ImageView icon;
    @NonNull
    private final View divider;
    @NonNull
    private final TextView title;
    /**
     * Pending-change bits: 0x1 and 0x4 come from the purchase model (field 0 and 34); 0x2, 0x8,
     * 0x10 and 0x20 come from the item model (new model or field 0, 11, 36 and 24); 0x40 comes
     * from invalidateAll. Starting at -1 reports pending work until the constructor sets 0x40.
     */
    private long mDirtyFlags = -1L;

    public ActionButtonBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActionButtonBinding(DataBindingComponent bindingComponent,
                                View root,
                                Object[] bindings) {
        // Two observable slots: 0 for the PurchaseViewModel and 1 for the PageTypeItemViewModel,
        // the ids onFieldChange switches on.
        super(bindingComponent, root, 2
                , (ShadowLayout) bindings[4]
        );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        this.title = (TextView) bindings[3];
        this.title.setTag(null);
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
            // Assigns rather than ORs, since 0x40 is in every mask that executeBindings tests and
            // so stands for all inputs.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSecondaryViewModel((PurchaseViewModel) variable, fieldId);
            case 1:
                return onChangeViewModel((PageTypeItemViewModel) variable, fieldId);
        }
        return false;
    }

    private boolean onChangeSecondaryViewModel(PurchaseViewModel SecondaryViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Field 34 only feeds the divider, so bit 0x4 appears in the 0x67 mask but not in the
            // title or image masks.
            case 34: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(PageTypeItemViewModel ViewModel, int fieldId) {
        // Each property id maps to the bit its view group tests: 11 to 0x8 for the title, 36 to
        // 0x10 for the image and 24 to 0x20 for the locked state. Field 0 sets 0x2, like a new
        // model.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 11: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 36: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 24: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PageTypeItemViewModel ViewModel) {
        // Registration comes first, so observation moves off any previous model before the new one
        // is stored.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final PageTypeItemViewModel viewModel = this.mViewModel;
        boolean viewModelLocked;
        String viewModelTitle;
        String viewModelImageUrl;
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x67L) != 0) {
                viewModelLocked = viewModel != null ? viewModel.isLocked() : false;
                if ((dirtyFlags & 0x67L) != 0) {
                    // 0x100 marks a locked item and 0x80 an unlocked one. These bits stay local to
                    // this pass and decide below whether the purchase model is consulted.
                    if (viewModelLocked) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            } else {
                viewModelLocked = false;
            }

            // 0x4a = invalidateAll, a new model or field 11; a null model leaves the title null.
            if ((dirtyFlags & 0x4aL) != 0 && viewModel != null) {
                viewModelTitle = viewModel.getTitle();
            } else {
                viewModelTitle = null;
            }

            viewModelImageUrl = (dirtyFlags & 0x52L) != 0 && viewModel != null ? viewModel.getImageUrl() : null;
        } else {
            viewModelTitle = null;
            viewModelImageUrl = null;
            viewModelLocked = false;
        }

        // visible only for locked items when there is no subscription
        boolean boolViewVISIBLEViewGONE;
        // Example: after invalidateAll on a locked item whose purchase model reports
        // hasSubscription() false, 0x100 is set, that model is registered in slot 0 and the
        // divider gets true. An unlocked item sets only 0x80 and skips the registration.
        if ((dirtyFlags & 0x100L) != 0) {
            PurchaseViewModel secondaryViewModel = viewModel != null ? viewModel.secondaryViewModel : null;
            updateRegistration(0, secondaryViewModel);
            boolViewVISIBLEViewGONE = !(secondaryViewModel != null ? secondaryViewModel.hasSubscription() : false);
        } else {
            boolViewVISIBLEViewGONE = false;
        }
        // Forces false unless the divider's inputs are dirty and the item is locked.
        if ((dirtyFlags & 0x67L) == 0 || !viewModelLocked) {
            boolViewVISIBLEViewGONE = false;
        }

        if ((dirtyFlags & 0x4aL) != 0) {
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.icon.setContentDescription(viewModelTitle);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitle);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            ImageView iconView = this.icon;
            // Passes the URL together with a drawable made from the white colour resource, read
            // through the icon view, and false.
            adapters.BindingAdapters.loadImage(iconView, viewModelImageUrl,
                    androidx.databinding.adapters.Converters.convertColorToDrawable(ViewDataBinding.getColorFromResource(iconView, R.color.white)), false);
        }
        if ((dirtyFlags & 0x67L) != 0) {
            adapters.BindingAdapters.setVisible(this.divider, boolViewVISIBLEViewGONE);
        }
    }
}
