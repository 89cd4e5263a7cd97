/*
 * Abstract binding for the page_grid layout that exposes its AutoFitRecyclerView, which the
 * subclass constructor supplies. inflate forwards the caller's parent and attach flag with the
 * default component to inflateWithBindingComponent. That method inflates the layout and casts the
 * library's result to this type.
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
import com.zennerix.materialfilepicker.ui.view.AutoFitRecyclerView;

public abstract class PageGridBinding extends ViewDataBinding {
    @NonNull
    public final AutoFitRecyclerView recyclerView;

    protected PageGridBinding(Object _bindingComponent, View _root,
        int _localFieldCount, AutoFitRecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }
    @NonNull
    public static PageGridBinding inflate(@NonNull LayoutInflater inflater,
         ViewGroup root, boolean attachToRoot) {
        return inflateWithBindingComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PageGridBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object component) {
        // When attachToRoot is false the returned root is not added to root, though root still
        // supplies layout params.
        return (PageGridBinding) ViewDataBinding.inflateInternal(inflater, R.layout.page_grid, root, attachToRoot, component);
    }
}
