/*
 * Drives one chevron image button from a PageViewModel2: it picks a next-page or add-page icon
 * with a matching content description, and sets the enabled state. setViewModel registers the
 * model as local field 0 and sets bit 0x1. onFieldChange then turns each later property change
 * into dirty bits. executeBindings snapshots and clears those bits and recomputes only the values
 * whose masks intersect them. invalidateAll sets 0x80, which both the icon mask 0x87 and the
 * enabled mask 0x89 include, so it forces both outputs to refresh.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.zennerix.android.common.view.TintedImageView;

public class ChevronIconBinding extends NextPageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Bits 0x1 to 0x80 are set from outside; higher bits (0x100 to 0x2000) are set only on the
     * local copy inside executeBindings to record which branch was taken.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final TintedImageView mboundView0;

    public ChevronIconBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot: the root TintedImageView, which is the only view this binding updates.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ChevronIconBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, used by the view model.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (TintedImageView) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is handled; any other id returns false and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PageViewModel2) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true for recognised property ids so a rebind is scheduled. Id 0 (the whole object)
     * sets 0x1. Ids 38 and 41 set 0xa (0x8|0x2), ids 5, 14 and 8 set 0xc (0x8|0x4), and id 12 sets
     * 0x8 alone. For example, 0x2 and 0x4 fall in the icon mask 0x87 and 0x8 in the enabled mask
     * 0x89, so id 38 refreshes icon and enabled state while id 12 refreshes only the enabled
     * state.
     */
    private boolean onChangeViewModel(PageViewModel2 ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized (this) {
                    mDirtyFlags |= 0xaL;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized (this) {
                    mDirtyFlags |= 0xaL;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized (this) {
                    mDirtyFlags |= 0xcL;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized (this) {
                    mDirtyFlags |= 0xcL;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized (this) {
                    mDirtyFlags |= 0xcL;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PageViewModel2 ViewModel) {
        // Registering as field 0 routes the model's property changes to onChangeViewModel; a new
        // model replaces the previous registration.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PageViewModel2 viewModel = this.viewModel;
        boolean viewModelIsViewOnly = false;
        boolean buttonEnabled;
        boolean hasNextPage;

        // 0xff covers every externally set bit; with none set, both computed booleans fall back to
        // false.
        if ((dirtyFlags & 0xffL) != 0) {
            // isViewOnly is read only when the icon inputs (0x87) are dirty; the result is
            // recorded as 0x800 (view-only) or 0x400 (not view-only), and only 0x400 leads to the
            // hasNextPage read below.
            if ((dirtyFlags & 0x87L) != 0) {
                    // read viewModel.isViewOnly
                    viewModelIsViewOnly = (viewModel != null) ? viewModel.isViewOnly() : false;
                if(viewModelIsViewOnly) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            else {
                viewModelIsViewOnly = false;
            }

            if ((dirtyFlags & 0xc1L) != 0 && viewModel != null) {
                viewModel.isViewOnly();
            }

            if ((dirtyFlags & 0xa1L) != 0 && viewModel != null) {
                viewModel.isEditing();
            }

            if ((dirtyFlags & 0x91L) != 0 && viewModel != null) {
                viewModel.getPageCount();
            }

            // A null model or clean enabled bits give false, which leaves the button disabled when
            // the enabled mask is applied.
            buttonEnabled = ((dirtyFlags & 0x89L) != 0 && viewModel != null) ? viewModel.isEditable() : false;

            if ((dirtyFlags & 0x85L) != 0 && viewModel != null) {
                hasNextPage = viewModel.hasNextPage();
            }
            else {
                hasNextPage = false;
            }
        }
        else {
            hasNextPage = false;
            buttonEnabled = false;
        }
        // For a model that is not view-only, hasNextPage comes from the model and alone decides
        // the icon.
        if ((dirtyFlags & 0x400L) != 0 && viewModel != null) {
                hasNextPage = viewModel.hasNextPage();
        }

        Drawable buttonDrawable = null;
        String buttonContentDescription;
        if ((dirtyFlags & 0x87L) != 0) {
            // view-only mode always shows the next-page button
            if (viewModelIsViewOnly) {
                 hasNextPage = true;
            }
            if(hasNextPage) {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x1000L;
            }

                // Example: not view-only with hasNextPage false gives the add-chevron drawable and
                // the add-page description; view-only gives the plain chevron and the next-page
                // text whatever hasNextPage returns.
                buttonDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView0.getContext(),
                    hasNextPage
                    ? R.drawable.ic_chevron_right_black_24dp
                    : R.drawable.ic_chevron_right_add_black_24dp);

                buttonContentDescription = hasNextPage
                    ? mboundView0.getResources().getString(R.string.menu_item_next_page_title)
                    : mboundView0.getResources().getString(R.string.menu_item_add_page_title);
        }
        else {
            buttonContentDescription = null;
        }
        // Image and description are pushed only when their inputs changed; otherwise the view
        // keeps its previous values.
        if ((dirtyFlags & 0x87L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView0, buttonDrawable);
            adapters.BindingAdapters.setContentDescription(this.mboundView0, buttonContentDescription);
        }
        // Enabled state is applied on its own mask, so a change to the 0x8 bit alone updates it
        // without touching the icon.
        if ((dirtyFlags & 0x89L) != 0) {
                this.mboundView0.setEnabled(buttonEnabled);
        }
    }
}
