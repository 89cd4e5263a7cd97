/*
 * Binds a frame layout whose action bar, content container, edit-mode button and page grid are
 * found by id, and whose bottom action bar comes from an included layout. The layout declares no
 * variables of its own. mDirtyFlags therefore only records a change in the included binding or a
 * full refresh, and executeBindings simply clears it and runs the included binding's pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class NoteEditorBinding extends NoteEditorViewBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Six binding slots: the root in slot 0 includes note_editor_bottom_action_bar, and that
        // include's binding lands in slot 2.
        sIncludes = new IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"note_editor_bottom_action_bar"}, new int[]{2},
                new int[]{com.aldabex.take.notes.R.layout.note_editor_bottom_action_bar});
        // Views with ids fill the remaining slots 1, 3, 4 and 5, which the constructor passes to
        // the superclass together with the slot 2 include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.aldabex.take.notes.R.id.action_bar, 1);
        sViewsWithIds.put(com.aldabex.take.notes.R.id.content, 3);
        sViewsWithIds.put(com.aldabex.take.notes.R.id.button_edit_mode, 4);
        sViewsWithIds.put(com.aldabex.take.notes.R.id.page_grid_fragment, 5);
    }

    private final FrameLayout rootLayout;

    private long mDirtyFlags = -1;

    public NoteEditorBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NoteEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, used for the included bottom action bar. Slot 1 supplies
        // the action bar view, slot 4 the edit-mode button, slot 3 the content container and slot
        // 5 the page grid frame.
        super(bindingComponent, root, 1
            , (View) bindings[1], (ToolItemBinding) bindings[2],
            (com.github.clans.fab.FloatingActionButton) bindings[4], (com.aldabex.take.notes.ui.widget.ContentContainer) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Makes the slot 2 include a child binding so it is rebound with this one.
        setContainedBinding(this.includedBinding);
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
            // Pending work in the included bar also counts as pending here.
            if (includedBinding.hasPendingBindings()) {
                    return true;
                }
            return false;
        }

    @Override
        public void invalidateAll() {
            synchronized(this) {
                    // 2 is the full-refresh bit, 0x2 in the flag mapping; the constructor relies
                    // on it for the first pass.
                    mDirtyFlags = 2;
                }
            includedBinding.invalidateAll();
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeBottomActionBar((ToolItemBinding) object, fieldId);
            }
            return false;
        }
    private boolean onChangeBottomActionBar(ToolItemBinding BottomActionBar, int fieldId) {
        // Only field id 0 sets the bottom-bar bit; other ids are reported as unhandled.
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables of its own.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no variables to read, the flags are cleared without being inspected.
        synchronized(this) {
                mDirtyFlags = 0;
            }
        // The included bar is the only part this pass updates.
        ViewDataBinding.executeBindingsOn(this.includedBinding);
    }

    /* flag mapping
            flag 0 (0x1L): bottomActionBar
            flag 1 (0x2L): null
        flag mapping end*/
}
