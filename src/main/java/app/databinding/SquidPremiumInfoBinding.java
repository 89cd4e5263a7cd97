/*
 * Abstract binding for the fragment_squid_premium_info layout that exposes three TintedImageViews,
 * a FrameLayout, a CircleIndicator and a ViewPager. It holds two bindable variables, a showFeature
 * flag and a SquidPremiumInfoViewModel, with setters left to a subclass and getters returning the
 * stored values. inflate forwards parent, attach flag and the default component to
 * inflateWithBindingComponent, which inflates and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.SquidPremiumInfoViewModel;
import com.aldabex.take.notes.ui.widget.CircleIndicator;
import com.zennerix.android.common.view.TintedImageView;

public abstract class SquidPremiumInfoBinding extends ViewDataBinding {
    @NonNull
    public final TintedImageView featureIconOne;
    @NonNull
    public final TintedImageView featureIconTwo;
    @NonNull
    public final TintedImageView featureIconThree;
    @NonNull
    public final FrameLayout featureContainer;
    @NonNull
    public final CircleIndicator featureIndicator;
    @NonNull
    public final ViewPager featurePager;
    /**
     * false until setShowFeature stores a value.
     */
    protected boolean mShowFeature;
    /**
     * null until setViewModel stores one; the subclass reads it during binding.
     */
    protected SquidPremiumInfoViewModel mViewModel;

    protected SquidPremiumInfoBinding(Object _bindingComponent, View _root,
        int _localFieldCount, TintedImageView featureIconOne,
        TintedImageView featureIconTwo,
        TintedImageView featureIconThree,
        FrameLayout featureContainer,
        CircleIndicator featureIndicator,
        ViewPager featurePager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.featureIconOne = featureIconOne;
        this.featureIconTwo = featureIconTwo;
        this.featureIconThree = featureIconThree;
        this.featureContainer = featureContainer;
        this.featureIndicator = featureIndicator;
        this.featurePager = featurePager;
    }
    public abstract void setShowFeature(boolean ShowFeature);

    public abstract void setViewModel(@Nullable SquidPremiumInfoViewModel viewModel);

    @NonNull
    public static SquidPremiumInfoBinding inflate(@NonNull LayoutInflater inflater,
         ViewGroup root, boolean attachToRoot) {
        return inflateWithBindingComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SquidPremiumInfoBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object component) {
        return (SquidPremiumInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_squid_premium_info, root, attachToRoot,
                component);
    }

    public boolean getShowFeature() {
        return mShowFeature;
    }

    public SquidPremiumInfoViewModel getViewModel() {
        return mViewModel;
    }
}
