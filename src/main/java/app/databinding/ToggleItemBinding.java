package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel;

/**
 * Databinding base class for the provided `Binding` layout
 */
@SuppressWarnings("all")
public abstract class ToggleItemBinding extends ViewDataBinding {

    /**
     * Read by the subclass when binding. Set it through setViewModel so a rebind is requested.
     */
    @Bindable
    protected PageViewModel viewModel;

    protected ToggleItemBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Sets the backing field for the `viewModel` property.
     */
    public abstract void setViewModel(@Nullable PageViewModel newValue);
}
