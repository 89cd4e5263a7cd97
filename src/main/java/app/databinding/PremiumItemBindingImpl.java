/*
 * Fills a premium item row from two inputs: the presenter supplies a name and an info message for
 * the item's library entry, and the message is shown with an upgrade note appended after a blank
 * line. setItem and setPresenter each store their value, set one bit and request a rebind.
 * executeBindings clears the bits and, since every bit lies inside its 0x7 mask, recomputes both
 * texts on any change.
 */
package app.databinding;

import android.view.View;

public class PremiumItemBindingImpl extends PremiumItemBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;

    public PremiumItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three views are mapped: slot 0 is the LinearLayout root, and slots 1 and 2 are the name
        // and message text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PremiumItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 stands for no particular input and only forces the first full bind.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setItem(com.aldabex.take.notes.ui.LibItemViewModel Item) {
        // The item and the presenter can be set in either order, because both texts are recomputed
        // from whatever values are present when the rebind runs.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setPresenter(com.aldabex.take.notes.ui.PremiumItemTexts Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, because nothing is registered as an observable field, as the zero
        // local field count passed to super shows. Changes inside the item or presenter appear
        // only after a setter or invalidateAll call.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence presenterBImplBindingComNote0IdR = null;
        java.lang.String itemLibItem = null;
        java.lang.CharSequence presenterAImplBindingComNote0IdR = null;
        java.lang.String presenterAImplBindingComNote0IdRJavaLangObjectNullStringBuilderJavaLangObjectNullResourceViewGetResourcesIdRStringPremiumItemInfoDialogUpgradeMsgJavaLangStringMessage = null;
        com.aldabex.take.notes.ui.LibItemViewModel item = mItem;
        com.aldabex.take.notes.ui.PremiumItemTexts presenter = mPresenter;

        if ((dirtyFlags & 0x7L) != 0) {
                // A null item passes null to the presenter, and a null presenter leaves both texts
                // null.
                if (item != null) {
                    // read item.libItem
                    itemLibItem = item.getLibItem();
                }


                // If presenter is null, the message part is null, and string concatenation turns
                // it into the text "null" placed before the blank line and the upgrade note. The
                // note is read from mboundView2's resources.
                if (presenter != null) {
                    // read presenter.getTitle(item.libItem)
                    presenterBImplBindingComNote0IdR = presenter.getName(itemLibItem);
                    // read presenter.getMessage(item.libItem)
                    presenterAImplBindingComNote0IdR = presenter.getInfoMessage(itemLibItem);
                }


                // read (presenter.getMessage(item.libItem)) + ("\n\n") + (@string/premium_item_info_dialog_upgrade_msg)
                presenterAImplBindingComNote0IdRJavaLangObjectNullStringBuilderJavaLangObjectNullResourceViewGetResourcesIdRStringPremiumItemInfoDialogUpgradeMsgJavaLangStringMessage = (presenterAImplBindingComNote0IdR) + ("\n\n") + (mboundView2.getResources().getString(com.aldabex.take.notes.R.string.premium_item_info_dialog_upgrade_msg));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, presenterBImplBindingComNote0IdR);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, presenterAImplBindingComNote0IdRJavaLangObjectNullStringBuilderJavaLangObjectNullResourceViewGetResourcesIdRStringPremiumItemInfoDialogUpgradeMsgJavaLangStringMessage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
