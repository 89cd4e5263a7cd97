/*
 * Binds a row holding an icon and two text lines for a library item, filling them from a
 * PremiumItemTexts2 view model and a LibItemBindingViewModel handler. Neither variable is
 * observed, so only setViewModel, setHandler or invalidateAll set dirty bits and request a rebind.
 * executeBindings reads the item key from the handler, asks the view model for that key's icon,
 * title and description, and pushes all three into the views.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.LibItemBindingViewModel;
import com.aldabex.take.notes.ui.PremiumItemTexts2;
import com.zennerix.android.common.view.TintedImageView;

public class NoteSummaryAltBinding extends EditorActionsBaseBinding {

    /**
     * No includes and no views found by id; the four bound views occupy slots 0 to 3.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout root;
    private final TintedImageView thumbnail;
    private final TextView name;
    private final TextView info;

    private long mDirtyFlags = -1;

    public NoteSummaryAltBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NoteSummaryAltBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0
            );
        this.root = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tags that mapBindings used to locate these views.
        this.root.setTag(null);
        this.thumbnail = (com.zennerix.android.common.view.TintedImageView) bindings[1];
        this.thumbnail.setTag(null);
        this.name = (android.widget.TextView) bindings[2];
        this.name.setTag(null);
        this.info = (android.widget.TextView) bindings[3];
        this.info.setTag(null);
        setRootTag(root);
        invalidateAll();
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
        public void invalidateAll() {
            synchronized(this) {
                    // 4 is the full-refresh bit; the constructor relies on it for the first pass.
                    mDirtyFlags = 4;
                }
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            // With no observed fields, every notification is reported as unhandled. State changes
            // inside the handler or view model reach the views only through a setter call or
            // invalidateAll.
            switch (localFieldId) {
            }
            return false;
        }

    @Override
        public void setViewModel(PremiumItemTexts2 ViewModel) {
        // Stored without updateRegistration, so property changes inside the view model are not
        // tracked.
        this.mViewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(27);
            super.requestRebind();
    }
    @Override
        public void setHandler(LibItemBindingViewModel Handler) {
        this.mHandler = Handler;
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(42);
            super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
        com.aldabex.take.notes.ui.LibItemBindingViewModel handler = this.mHandler;
        com.aldabex.take.notes.ui.PremiumItemTexts2 viewModel = this.mViewModel;
        CharSequence viewModelTitle = null;
        String libItem = null;
        CharSequence viewModelDescription = null;
        Drawable viewModelIcon = null;

        // 0x7 covers the handler, view model and full-refresh bits. All three outputs depend on
        // the handler's item key, so setting either variable recomputes everything: for example,
        // setHandler alone (0x1) still refetches the icon, title and description.
        if ((dirtyFlags & 0x7L) != 0) {


            // With no handler the key stays null and is still passed to the view model getters.
            if (handler != null) {
                    // read handler.libItem
                    libItem = handler.getLibItem();
                }


            // With no view model all three values stay null, which clears the icon and both texts.
            if (viewModel != null) {
                    // read viewModel.getIcon(libItem)
                    viewModelIcon = viewModel.getIcon(libItem);
                    // read viewModel.getTitle(libItem)
                    viewModelTitle = viewModel.getTitle(libItem);
                    // read viewModel.getDescription(libItem)
                    viewModelDescription = viewModel.getDescription(libItem);
                }
        }
        // Uses the same mask as above, so any dirty bit rewrites all three views.
        if ((dirtyFlags & 0x7L) != 0) {

                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.thumbnail, viewModelIcon);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewModelTitle);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.info, viewModelDescription);
            }
    }

    /* flag mapping
            flag 0 (0x1L): handler
            flag 1 (0x2L): viewModel
            flag 2 (0x4L): null
        flag mapping end*/
}
