/*
 * Abstract binding for the paper banner grid item, exposing its add button and holding a
 * PurchaseViewModel that subclasses set through setViewModel. The inflate methods create
 * paper_banner_grid_item and cast the resulting binding to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;

public abstract class PaperBannerGridItemBinding extends ViewDataBinding {

    @NonNull
    public final Button addButton;

    /**
     * Written by the subclass's setViewModel and read back by getViewModel; it is null until a
     * model is stored.
     */
    protected PurchaseViewModel mViewModel;

    protected PaperBannerGridItemBinding(Object bindingComponent, View root, int localFieldCount
            , Button button
            , Button addButton) {
        super(bindingComponent, root, localFieldCount);
        this.addButton = addButton;
    }

    public abstract void setViewModel(@Nullable PurchaseViewModel ViewModel);

    @Nullable
    public static PaperBannerGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static PaperBannerGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PaperBannerGridItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.paper_banner_grid_item, root, attachToRoot, component);
    }

    public PurchaseViewModel getViewModel() {
        // Returns mViewModel as the subclass last stored it, which may be null.
        return mViewModel;
    }
}
