/*
 * Abstract binding for a category title layout: it holds one CategoryTitleViewModel in a protected
 * field and leaves its setter to subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel;

public abstract class TitleBinding extends ViewDataBinding {

    protected CategoryTitleViewModel mViewModel;

    protected TitleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(CategoryTitleViewModel viewModel);

}
