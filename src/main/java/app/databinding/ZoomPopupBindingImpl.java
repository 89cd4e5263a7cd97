/*
 * Concrete zoom popup binding that only locates views: it maps seven view ids to slots, hands
 * those views to the base class and keeps the root layout. With no variables, its dirty-flag cycle
 * just sets 0x1 in invalidateAll and clears it in executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

public class ZoomPopupBindingImpl extends ZoomPopupBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here must match the indices read in the constructor; for example zoom_lock
        // goes to slot 1, which is passed as the zoomLock argument, and slot 0 stays for the root
        // layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.zoom_lock, 1);
        sViewsWithIds.put(R.id.zoom_expand_container, 2);
        sViewsWithIds.put(R.id.zoom_text, 3);
        sViewsWithIds.put(R.id.zoom_text_padding, 4);
        sViewsWithIds.put(R.id.zoom_expand_arrow, 5);
        sViewsWithIds.put(R.id.expanded_view, 6);
        sViewsWithIds.put(R.id.zoom_list, 7);
    }
    // views
    private final LinearLayout rootLayout;

    // pending binding changes
    private long mDirtyFlags = -1L;
    public ZoomPopupBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root plus the seven id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ZoomPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, so onFieldChange never reports a change.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[6]
            , (TintedImageView) bindings[5]
            , (LinearLayout) bindings[2]
            , (ListView) bindings[7]
            , (TintedImageView) bindings[1]
            , (TextView) bindings[3]
            , (View) bindings[4]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole pass; hasPendingBindings returns false afterwards until
        // invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
