/*
 * Data-binding base for a layout holding a dismiss button and a purchase button. The inflate
 * methods build the generated subclass from R.layout.back_to_school_sale_banner_grid_item through
 * ViewDataBinding.inflateInternal, and the three-argument form passes DataBindingUtil's default
 * component on to the four-argument one. The subclass gets both buttons through the constructor
 * and implements setViewModel.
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

/**
 * Base of the back-to-school sale banner: a purchase button and a dismiss button, bound to the
 * promotion's purchase state.
 */
public abstract class TwoButtonBinding extends ViewDataBinding {
    @NonNull
    public final Button dismissButton;
    @NonNull
    public final Button purchaseButton;

    /**
     * Returned by getViewModel; nothing in this class assigns it, so it stays null until a
     * subclass does.
     */
    protected PurchaseViewModel viewModel;

    /**
     * localFieldCount goes to ViewDataBinding unchanged, and the buttons are stored exactly as
     * given.
     */
    protected TwoButtonBinding(Object bindingComponent, View root, int localFieldCount,
            Button dismissButton, Button purchaseButton) {
        super(bindingComponent, root, localFieldCount);
        this.dismissButton = dismissButton;
        this.purchaseButton = purchaseButton;
    }

    public abstract void setViewModel(@Nullable PurchaseViewModel viewModel);

    @Nullable
    public PurchaseViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static TwoButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TwoButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root; the result is typed to
        // this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.back_to_school_sale_banner_grid_item,
                root, attachToRoot, component);
    }
}
