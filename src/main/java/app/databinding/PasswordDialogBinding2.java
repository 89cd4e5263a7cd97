/*
 * Binds a password dialog to one TextInputViewModel: an edit text with two-way text binding, a
 * TextInputLayout that shows an error string, and a progress bar. The model is registered in
 * observable slot 0, and onChangeViewModel maps its property notifications to separate dirty bits.
 * executeBindings then recomputes only the views those bits affect. Text typed into the field
 * flows back through passwordChangeListener into the model's setText.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.TextInputViewModel;

public class PasswordDialogBinding2 extends PasswordDialogBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout container;
    private final TextInputEditText passwordEditText;

    private long mDirtyFlags = -1;

    public PasswordDialogBinding2(DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 is the root container, 1 the TextInputLayout, 2 the edit text and 3 the
        // progress bar.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PasswordDialogBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot for the view model; slots 1 and 3 become the superclass fields
        // passwordLayout and progressBar.
        super(bindingComponent, root, 1
            , (com.google.android.material.textfield.TextInputLayout) bindings[1], (android.widget.ProgressBar) bindings[3]
            );
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.passwordEditText = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.passwordEditText.setTag(null);
        // These two fields were assigned by the superclass, so their tags can only be cleared
        // after super returns.
        this.passwordLayout.setTag(null);
        this.progressBar.setTag(null);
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
                    // 16 is the full-refresh bit 0x10, the only bit that installs the text
                    // watcher, so the watcher is attached during the first pass after
                    // construction.
                    mDirtyFlags = 16;
                }
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeViewModel((TextInputViewModel) object, fieldId);
            }
            return false;
        }
    private boolean onChangeViewModel(TextInputViewModel ViewModel, int fieldId) {
        // Field id 0 sets the model bit 0x1. Ids 32, 39 and 23 set the showError, enabled and text
        // bits given in the flag mapping below, and any other id is ignored.
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        else if (fieldId == 32
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        else if (fieldId == 39
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                    }
                return true;
            }
        else if (fieldId == 23
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                    }
                return true;
            }
        return false;
    }

    @Override
        public void setViewModel(TextInputViewModel ViewModel) {
        // Moves the slot 0 listener to the new model, so only the current model's notifications
        // reach onChangeViewModel.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(40);
            super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String passwordErrorText = null;
        boolean viewModelEnabled = false;
        java.lang.String viewModelText = null;
        boolean viewModelNotEnabled = false;
        synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
        com.aldabex.take.notes.binding.viewmodel.TextInputViewModel viewModel = this.mViewModel;
        boolean viewModelShowError = false;

        // 0x1f covers every stored bit; the inner masks choose which values to recompute.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x15 combines the model, enabled and full-refresh bits. A missing model reads as not
            // enabled, making viewModelNotEnabled true. An enabled change alone (0x4) enters here
            // but fails the 0x13 and 0x19 tests, leaving the error and text untouched.
            if ((dirtyFlags & 0x15L) != 0) {

                    // read viewModel.enabled
                    viewModelEnabled = ((viewModel != null) ? viewModel.getEnabled() : false);


                    // read !viewModel.enabled
                    viewModelNotEnabled = !viewModelEnabled;
                }
            // 0x13 combines the model, showError and full-refresh bits. The error string is read
            // through passwordLayout's resources only when showError is true; otherwise the value
            // is null.
            if ((dirtyFlags & 0x13L) != 0) {

                    // read viewModel.showError
                    viewModelShowError = ((viewModel != null) ? viewModel.getShowError() : false);
                if((dirtyFlags & 0x13L) != 0) {
                    if(viewModelShowError) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.showError ? @string/doc_password_dialog_error_text : null
                    passwordErrorText = viewModelShowError ? this.passwordLayout.getResources().getString(R.string.doc_password_dialog_error_text) : null;
                }
            // 0x19 combines the model, text and full-refresh bits; a missing model yields null
            // text.
            if ((dirtyFlags & 0x19L) != 0) {

                    // read viewModel.text
                    viewModelText = ((viewModel != null) ? viewModel.getText() : null);
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEditText, viewModelText);
            }
        if ((dirtyFlags & 0x10L) != 0) {

                // The last argument is the attribute-changed listener, so every edit of the text
                // invokes passwordChangeListener.
                androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEditText, null, null, null, passwordChangeListener);
            }
        if ((dirtyFlags & 0x13L) != 0) {

                // A null value here removes any error shown on the layout.
                this.passwordLayout.setError(passwordErrorText);
            }
        if ((dirtyFlags & 0x15L) != 0) {

                // The layout receives the negation of enabled and the progress bar receives the
                // value itself. With enabled true, passwordLayout gets false and progressBar gets
                // true.
                adapters.BindingAdapters.setEnabled(this.passwordLayout, viewModelNotEnabled);
                adapters.BindingAdapters.setEnabled(this.progressBar, viewModelEnabled);
            }
    }
    // Writes text edited in the field back into the view model
    private androidx.databinding.InverseBindingListener passwordChangeListener = new androidx.databinding.InverseBindingListener() {
            @Override
                public void onChange() {
                // Reads the field's current text as a String.
                java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEditText);
                com.aldabex.take.notes.binding.viewmodel.TextInputViewModel viewModel = PasswordDialogBinding2.this.mViewModel;

                // Without a model the edit is dropped.
                if (viewModel != null) {
                        viewModel.setText(callbackArg_0);
                    }
            }
        };

    /* flag mapping
            flag 0 (0x1L): viewModel
            flag 1 (0x2L): viewModel.showError
            flag 2 (0x4L): viewModel.enabled
            flag 3 (0x8L): viewModel.text
            flag 4 (0x10L): null
            flag 5 (0x20L): viewModel.showError ? @string/doc_password_dialog_error_text : null
            flag 6 (0x40L): viewModel.showError ? @string/doc_password_dialog_error_text : null
        flag mapping end*/
}
