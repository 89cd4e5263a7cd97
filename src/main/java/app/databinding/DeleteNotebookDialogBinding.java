/*
 * Abstract binding for the notebook-delete confirmation layout: it exposes the content layout,
 * message view and progress bar as final fields and keeps two model variables in protected fields.
 * The getters read those fields back and the setters are abstract. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.dialog_delete_notebook_confirmation, and the
 * shorter one supplies the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.DeleteNotebookConfirmationDialogViewModel;
import com.aldabex.take.notes.ui.DeleteNotebookTextProvider;

public abstract class DeleteNotebookDialogBinding extends ViewDataBinding {

    protected DeleteNotebookTextProvider mConfirmationViewModel;

    protected DeleteNotebookConfirmationDialogViewModel mDeleteNotebookViewModel;

    public final LinearLayout contentLayout;
    public final TextView messageView;
    public final ProgressBar progressBar;

    /**
     * The subclass passes the three views from its mapped array and the number of observable slots
     * it registers; the views are stored as given.
     */
    protected DeleteNotebookDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout contentLayout, TextView messageView, ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.messageView = messageView;
        this.progressBar = progressBar;
    }
    public static DeleteNotebookDialogBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Uses the component set through DataBindingUtil.setDefaultComponent, if any.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives {@link LayoutInflater} that may have Factory and Factory2 to help inflate
     * Views. If a precise LayoutInflater is not required, consider using method {@link inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @Deprecated
    public static DeleteNotebookDialogBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // With attachToRoot false, root only supplies layout params and the caller adds the view;
        // the cast fails if the layout is bound to another binding class.
        return (DeleteNotebookDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_delete_notebook_confirmation, root, attachToRoot, bindingComponent);
    }

    public abstract void setDeleteNotebookViewModel(DeleteNotebookConfirmationDialogViewModel deleteNotebookConfirmationDialogViewModel);

    public abstract void setConfirmationViewModel(DeleteNotebookTextProvider deleteNotebookTextProvider);

    public DeleteNotebookConfirmationDialogViewModel getDeleteNotebookViewModel() {
        return mDeleteNotebookViewModel;
    }

    public DeleteNotebookTextProvider getConfirmationViewModel() {
        return mConfirmationViewModel;
    }
}
