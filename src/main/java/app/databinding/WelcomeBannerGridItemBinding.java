/*
 * Abstract binding for the welcome banner grid item layout; it keeps no view fields, and its
 * static inflate methods create the concrete binding through the data binding runtime. The
 * three-argument overload uses DataBindingUtil's default component and delegates to the
 * four-argument one, which inflates R.layout.welcome_banner_grid_item. The cast there holds only
 * when the layout's registered binding is this type or a subclass of it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class WelcomeBannerGridItemBinding extends ViewDataBinding {

    protected WelcomeBannerGridItemBinding(Object bindingComponent, View root, int localFieldCount
            , Button firstButton
            , Button secondButton
    ) {
        super(bindingComponent, root, localFieldCount);
    }

    public static WelcomeBannerGridItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WelcomeBannerGridItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (WelcomeBannerGridItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.welcome_banner_grid_item, root, attachToRoot, bindingComponent);
    }
}
