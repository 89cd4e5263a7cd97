/*
 * Binds the landing page layout: mapBindings fills twelve slots, with the tagged drawer layout,
 * coordinator layout and import-note button at slots 0 to 2 and the id-listed views at 3 to 11,
 * and the constructor passes them to the parent in its parameter order. The layout has no
 * variables, so setVariable rejects every id and onFieldChange ignores all changes. Its one dirty
 * bit, set by invalidateAll, makes executeBindings write the import-note button's label from
 * string resources.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public class LandingPageBindingImpl extends LandingPageBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids listed here are looked up by id; slots 0 to 2 are absent because those views are
        // found by their binding tags instead.
        sViewsWithIds.put(R.id.action_bar, 3);
        sViewsWithIds.put(R.id.drawer_main, 4);
        sViewsWithIds.put(R.id.notes_frame, 5);
        sViewsWithIds.put(R.id.overlay, 6);
        sViewsWithIds.put(R.id.action_menu, 7);
        sViewsWithIds.put(R.id.action_import_papyr, 8);
        sViewsWithIds.put(R.id.action_import_pdf, 9);
        sViewsWithIds.put(R.id.action_new_note_from_background, 10);
        sViewsWithIds.put(R.id.action_new_default_note, 11);
    }
    // views
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView1;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public LandingPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LandingPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is an included layout, so it is wrapped in its own DrawerBinding when present and
        // passed as null otherwise.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (com.github.clans.fab.FloatingActionButton) bindings[2]
            , (com.github.clans.fab.FloatingActionButton) bindings[8]
            , (com.github.clans.fab.FloatingActionButton) bindings[9]
            , (com.github.clans.fab.FloatingActionMenu) bindings[7]
            , (com.github.clans.fab.FloatingActionButton) bindings[11]
            , (com.github.clans.fab.FloatingActionButton) bindings[10]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , bindings[4] != null ? DrawerBinding.bind((View) bindings[4]) : null
            , (android.widget.FrameLayout) bindings[5]
            , (android.view.View) bindings[6]
        );
        this.importNoteButton.setTag(null);
        this.drawerLayout.setTag(null);
        this.mboundView1 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1];
        this.mboundView1.setTag(null);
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
    public boolean setVariable(int variableId, Object variable)  {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock, then binding outside it, means a request made
        // during binding sets fresh bits for the next pass instead of being erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Formats import_file_by_type with the note file-type name as its argument; only
            // invalidateAll and the initial all-ones flags set this bit, so the label follows
            // resources, not data.
            this.importNoteButton.setLabelText(this.importNoteButton.getResources().getString(R.string.import_file_by_type, this.importNoteButton.getResources().getString(R.string.file_type_name_note)));
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
