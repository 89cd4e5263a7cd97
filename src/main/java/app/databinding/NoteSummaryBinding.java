/*
 * Binds a container with an icon, title and subtitle for a library item, using a PremiumItemTexts2
 * view model and a LibItemBindingViewModel handler. Neither variable is observed; only their
 * setters or invalidateAll mark dirty bits and request a rebind. During executeBindings the
 * handler's item key is read first and then passed to the view model's getIcon, getTitle and
 * getDescription, whose results fill the three views.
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

public class NoteSummaryBinding extends EditorActionsBaseBinding {

    /**
     * Neither includes nor id lookups are used; the container, icon, title and subtitle sit in
     * slots 0 to 3.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    private final TintedImageView icon;
    private final TextView title;
    private final TextView subtitle;

    private long mDirtyFlags = -1;

    public NoteSummaryBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NoteSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable slots are reserved, matching the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            );
        this.container = (android.widget.LinearLayout) bindings[0];
        // Removes the layout tags by which mapBindings located each bound view.
        this.container.setTag(null);
        this.icon = (com.zennerix.android.common.view.TintedImageView) bindings[1];
        this.icon.setTag(null);
        this.title = (android.widget.TextView) bindings[2];
        this.title.setTag(null);
        this.subtitle = (android.widget.TextView) bindings[3];
        this.subtitle.setTag(null);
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
                    // Assigns the full-refresh bit 0x4, which every mask in executeBindings
                    // includes.
                    mDirtyFlags = 4;
                }
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            // No fields are observed, so any notification is reported as unhandled; edits inside
            // the handler or view model show up only after a setter or invalidateAll.
            switch (localFieldId) {
            }
            return false;
        }

    @Override
        public void setViewModel(PremiumItemTexts2 ViewModel) {
        // No listener is registered for the view model, so its own property changes do not trigger
        // a rebind.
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

        // Handler (0x1), view model (0x2) and full refresh (0x4) all enter here. Every output
        // depends on the item key, so for example setViewModel alone still re-reads the key and
        // all three values.
        if ((dirtyFlags & 0x7L) != 0) {


            // A null handler leaves the key null, and the null key is still handed to the getters.
            if (handler != null) {
                    // read handler.libItem
                    libItem = handler.getLibItem();
                }


            // A null view model leaves the icon, title and subtitle values null, clearing those
            // views.
            if (viewModel != null) {
                    // read viewModel.getIcon(libItem)
                    viewModelIcon = viewModel.getIcon(libItem);
                    // read viewModel.getTitle(libItem)
                    viewModelTitle = viewModel.getTitle(libItem);
                    // read viewModel.getDescription(libItem)
                    viewModelDescription = viewModel.getDescription(libItem);
                }
        }
        // Uses the same 0x7 mask, so the icon and both texts are always written together.
        if ((dirtyFlags & 0x7L) != 0) {

                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, viewModelIcon);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitle);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, viewModelDescription);
            }
    }

    /* flag mapping
            flag 0 (0x1L): handler
            flag 1 (0x2L): viewModel
            flag 2 (0x4L): null
        flag mapping end*/
}
