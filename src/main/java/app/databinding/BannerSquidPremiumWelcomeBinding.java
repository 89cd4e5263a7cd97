/*
 * Abstract entry point for the premium welcome banner layout; its two inflate methods create the
 * view tree through the data binding library and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class BannerSquidPremiumWelcomeBinding extends ViewDataBinding {

    protected BannerSquidPremiumWelcomeBinding(Object bindingComponent, View root, int localFieldCount
            , Button dismiss
            , Button learnMore
            , TextView title) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    public static BannerSquidPremiumWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static BannerSquidPremiumWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (BannerSquidPremiumWelcomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.banner_grid_item_squid_premium_welcome, root, attachToRoot, component);
    }
}
