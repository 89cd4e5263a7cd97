/*
 * Abstract data-binding base for the export details list item. It holds a bindable export view
 * model and offers static inflate helpers that create the binding from
 * R.layout.export_details_list_item.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ExportViewModel;

/**
 * Databinding base class for the provided `Binding` layout
 */
@SuppressWarnings("all")
public abstract class ExportDetailsItemBinding extends ViewDataBinding {

    @Bindable
    protected ExportViewModel viewModel;

    protected ExportDetailsItemBinding(Object _bindingComponent, View _root, int _localFieldCount
     , FrameLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Sets the backing field for the `viewModel` property.
     */
    public abstract void setViewModel(@Nullable ExportViewModel newValue);
    /**
     * Uses the default binding component set through DataBindingUtil, then delegates to the
     * four-argument overload.
     */
    @NonNull
    public static ExportDetailsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ExportDetailsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout, attaching it to root only when attachToRoot is
        // true. It returns the binding class registered for that layout, cast to this base type.
        return ((ExportDetailsItemBinding)ViewDataBinding.<ExportDetailsItemBinding>inflateInternal(inflater, R.layout.export_details_list_item, root, attachToRoot, bindingComponent));
    }
}
