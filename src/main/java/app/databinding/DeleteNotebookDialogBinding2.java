/*
 * Binds the delete-notebook confirmation dialog to two inputs: a view model whose state LiveData
 * is observed, and a text provider that turns that state into the message. Setters and LiveData
 * updates OR bits into mDirtyFlags and request a rebind. executeBindings then reads the current
 * state once, sets the message text, and shows the progress bar only while the state is Idle or
 * Emptying. The LiveData is registered inside executeBindings, so a newly set view model is
 * observed only after the next binding pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldabex.take.notes.ui.DeleteNotebookConfirmationDialogViewModel;
import com.aldabex.take.notes.ui.DeleteNotebookConfirmationDialogViewModel.State;
import com.aldabex.take.notes.ui.DeleteNotebookTextProvider;

public class DeleteNotebookDialogBinding2 extends DeleteNotebookDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 0x1 the state LiveData changed, 0x2 view model set, 0x4 text provider set, 0x8
     * invalidateAll. 0x10 and 0x20 are only ever set on the local copy in executeBindings.
     */
    private long mDirtyFlags = -1L;

    public DeleteNotebookDialogBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DeleteNotebookDialogBinding2(DataBindingComponent bindingComponent,
                                         View root,
                                         Object[] bindings) {
        // One observable slot, used for the state LiveData.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[0]
                , (TextView) bindings[2]
                , (ProgressBar) bindings[1]
        );
        this.contentLayout.setTag(null);
        this.messageView.setTag(null);
        this.progressBar.setTag(null);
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
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registration and its object is the LiveData, hence the
                // unchecked cast.
                return onChangeViewModelLiveData((androidx.lifecycle.LiveData<State>) variable, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLiveData(androidx.lifecycle.LiveData<State> ViewModelLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDeleteNotebookViewModel(@Nullable DeleteNotebookConfirmationDialogViewModel DeleteNotebookViewModel) {
        this.mDeleteNotebookViewModel = DeleteNotebookViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public void setConfirmationViewModel(@Nullable DeleteNotebookTextProvider ConfirmationViewModel) {
        this.mConfirmationViewModel = ConfirmationViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final DeleteNotebookConfirmationDialogViewModel deleteNotebookViewModel = mDeleteNotebookViewModel;
        final DeleteNotebookTextProvider confirmationViewModel = this.mConfirmationViewModel;
        boolean progressBarVisibleDeleteNotebookViewModelStateIsEmptying = false;
        State deleteNotebookViewModelState;
        boolean deleteNotebookViewModelStateIsIdle;
        CharSequence messageTextConfirmationViewModelGetDeleteMessageDeleteNotebookViewModelStateLive;
        if ((dirtyFlags & 0xfL) != 0) {
            // Re-registering on each pass points slot 0 at whichever LiveData the current view
            // model returns, or at nothing when the model is null.
            final LiveData deleteNotebookViewModelStateLive = deleteNotebookViewModel != null ? deleteNotebookViewModel.getState() : null;
            updateLiveDataRegistration(0, deleteNotebookViewModelStateLive);
            deleteNotebookViewModelState = deleteNotebookViewModelStateLive != null ? (State) deleteNotebookViewModelStateLive.getValue() : null;

            // 0xb = LiveData change, a new view model or invalidateAll, which are the inputs of
            // the progress bar.
            if ((dirtyFlags & 0xbL) != 0) {
                deleteNotebookViewModelStateIsIdle = deleteNotebookViewModelState instanceof State.Idle;
                if ((dirtyFlags & 0xbL) != 0) {
                    // 0x20 marks an Idle state and 0x10 any other state, including null.
                    if (deleteNotebookViewModelStateIsIdle) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
            } else {
                deleteNotebookViewModelStateIsIdle = false;
            }
            // The provider gets the raw state, which is null when there is no model, no LiveData,
            // or no value in it yet.
            messageTextConfirmationViewModelGetDeleteMessageDeleteNotebookViewModelStateLive = confirmationViewModel != null ? confirmationViewModel.getDeleteMessage(deleteNotebookViewModelState) : null;
        } else {
            deleteNotebookViewModelState = null;
            messageTextConfirmationViewModelGetDeleteMessageDeleteNotebookViewModelStateLive = null;
            deleteNotebookViewModelStateIsIdle = false;
        }

        // only evaluated when the state is not idle
        final boolean deleteNotebookViewModelStateIsEmptying = ((dirtyFlags & 0x10L) != 0) ? deleteNotebookViewModelState instanceof State.Emptying : false;

        if ((dirtyFlags & 0xbL) != 0) {
            // Example: Idle gives true and Emptying gives true; any other state, or a null state,
            // gives false.
            progressBarVisibleDeleteNotebookViewModelStateIsEmptying = deleteNotebookViewModelStateIsIdle ? true : deleteNotebookViewModelStateIsEmptying;
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xf includes 0x4, so replacing only the text provider still refreshes the message.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageView, messageTextConfirmationViewModelGetDeleteMessageDeleteNotebookViewModelStateLive);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            adapters.BindingAdapters.setVisible(this.progressBar, progressBarVisibleDeleteNotebookViewModelStateIsEmptying);
        }
    }
}
