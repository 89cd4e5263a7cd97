/*
 * Turns three icons active or inactive from a boolean flag and two ObservableBooleans in the view
 * model. setShowFeature and setViewModel set bits 0x4 and 0x8. executeBindings registers the
 * getNextEnabled and getPreviousEnabled observables as local fields 0 and 1, and their changes
 * later set bits 0x1 and 0x2 through onFieldChange. Each pass snapshots and clears the bits, reads
 * the observables whose bits are dirty and passes one boolean per icon to
 * BindingAdapters.setActive.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;


import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.SquidPremiumInfoViewModel;
import com.aldabex.take.notes.ui.widget.CircleIndicator;
import com.zennerix.android.common.view.TintedImageView;

public class SquidPremiumInfoBindingImpl extends SquidPremiumInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The pager and indicator have no binding expressions and are located by id into slots 4
        // and 5.
        sViewsWithIds.put(R.id.viewpager, 4);
        sViewsWithIds.put(R.id.indicator, 5);
    }
    private long mDirtyFlags = -1L;

    public SquidPremiumInfoBindingImpl(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: four tagged views plus the two id-located ones.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SquidPremiumInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Icons are taken in reverse slot order: slot 3 becomes featureIconOne, slot 2
        // featureIconTwo and slot 1 featureIconThree, while slot 0 is the root frame.
        super(bindingComponent, root, 2
            , (TintedImageView) bindings[3]
            , (TintedImageView) bindings[2]
            , (TintedImageView) bindings[1]
            , (FrameLayout) bindings[0]
            , (CircleIndicator) bindings[5]
            , (ViewPager) bindings[4]
            );
        this.featureIconOne.setTag(null);
        this.featureIconTwo.setTag(null);
        this.featureIconThree.setTag(null);
        this.featureContainer.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is in every icon mask (0x1d, 0x19, 0x1a), so invalidateAll refreshes all three
            // icons.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 holds the getNextEnabled observable and field 1 the getPreviousEnabled one, as
        // registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeShowFeature((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeFeatureEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeShowFeature(ObservableBoolean ShowFeature, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFeatureEnabled(ObservableBoolean FeatureEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setShowFeature(boolean ShowFeature) {
        this.mShowFeature = ShowFeature;
        synchronized(this) {
            // 0x4 lies only in the icon-one mask 0x1d, so changing the flag recomputes just the
            // first icon.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable SquidPremiumInfoViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is in all three icon masks, so a new view model refreshes every icon.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean showFeature = this.mShowFeature;
        SquidPremiumInfoViewModel viewModel = this.mViewModel;

        // Local bit 0x40 records showFeature true, which later forces a fresh read of the
        // next-enabled observable for icon one.
        if ((dirtyFlags & 0x1dL) != 0) {
            if(showFeature) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }

        ObservableBoolean viewModelFeatureTwo = null;
        boolean featureOneActive = false;
        boolean featureTwoEnabled;
        boolean featureThreeEnabled;
        // 0x1b is the union of the icon-two mask 0x19 and the icon-three mask 0x1a.
        if ((dirtyFlags & 0x1bL) != 0) {
                if ((dirtyFlags & 0x19L) != 0) {
                        viewModelFeatureTwo = (viewModel != null) ? viewModel.getNextEnabled() : null;
                        // Registering field 0 makes later toggles of this observable set 0x1; a
                        // null model or observable yields false.
                        updateRegistration(0, viewModelFeatureTwo);
                        featureTwoEnabled = (viewModelFeatureTwo != null) ? viewModelFeatureTwo.get() : false;
                }
                else {
                        featureTwoEnabled = false;
                }

                if ((dirtyFlags & 0x1aL) != 0) {
                        ObservableBoolean viewModelFeatureThree = null;
                        if (viewModel != null) {
                            viewModelFeatureThree = viewModel.getPreviousEnabled();
                        }
                        // Registering field 1 makes later toggles set 0x2, which falls only in the
                        // icon-three mask.
                        updateRegistration(1, viewModelFeatureThree);
                        featureThreeEnabled = (viewModelFeatureThree != null) ? viewModelFeatureThree.get() : false;
                }
                else {
                        featureThreeEnabled = false;
                }
        }
        else {
            featureTwoEnabled = false;
            featureThreeEnabled = false;
        }

        boolean featureTwoDisabled;
        if ((dirtyFlags & 0x40L) != 0) {
                // With showFeature true, the observable is read again even if only 0x4 was dirty,
                // so icon one can use its negation.
                ObservableBoolean featureTwo = (viewModel != null) ? viewModel.getNextEnabled() : viewModelFeatureTwo;
                updateRegistration(0, featureTwo);
                if (featureTwo != null) {
                    featureTwoEnabled = featureTwo.get();
                }
                featureTwoDisabled = !featureTwoEnabled;
        }
        else {
            featureTwoDisabled = false;
        }

        // Example: showFeature true with next-enabled false makes icon one active; with
        // next-enabled true, or showFeature false, icon one is inactive.
        if ((dirtyFlags & 0x1dL) != 0) {
            if (showFeature) {
                 featureOneActive = featureTwoDisabled;
            }
                adapters.BindingAdapters.setActive(this.featureIconOne, featureOneActive);
        }
        if ((dirtyFlags & 0x19L) != 0) {
                // Icon two mirrors the next-enabled observable directly.
                adapters.BindingAdapters.setActive(this.featureIconTwo, featureTwoEnabled);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
                // Icon three mirrors the previous-enabled observable directly.
                adapters.BindingAdapters.setActive(this.featureIconThree, featureThreeEnabled);
        }
    }
}
