/*
 * Abstract binding for the background_picker_category layout that exposes its AutoFitRecyclerView
 * and declares a BackgroundPickerSection setter for subclasses. inflate forwards the caller's
 * parent and attach flag, together with the default component, to inflateWithBindingComponent.
 * That method inflates the layout and casts the library's result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.BackgroundPickerSection;
import com.zennerix.materialfilepicker.ui.view.AutoFitRecyclerView;

public abstract class BackgroundPickerCategoryBinding extends ViewDataBinding {
    @NonNull
    public final AutoFitRecyclerView recyclerView;

    protected BackgroundPickerCategoryBinding(Object _bindingComponent, View _root,
        int _localFieldCount, AutoFitRecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }
    public abstract void setViewModel(@Nullable BackgroundPickerSection viewModel);

    @NonNull
    public static BackgroundPickerCategoryBinding inflate(@NonNull LayoutInflater inflater,
         ViewGroup root, boolean attachToRoot) {
        return inflateWithBindingComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static BackgroundPickerCategoryBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object component) {
        // When attachToRoot is true the inflated view is added to root; otherwise root only
        // provides layout params.
        return (BackgroundPickerCategoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.background_picker_category, root, attachToRoot, component);
    }
}
