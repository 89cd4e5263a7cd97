/*
 * Binds an ExportViewModel to one export status row: a title, a progress bar and a tinted status
 * icon inside a container, plus a status frame handed to the superclass. Three LiveData values
 * from the model are observed in slots 0 to 2: progress, total and export status. Their changes, a
 * new view model and invalidateAll set bits 1, 2, 4, 8 and 16 in mDirtyFlags. executeBindings
 * takes and clears those bits, then uses masks to refresh only the views whose inputs changed, for
 * example 0x1a (total, model, invalidate) for the bar's maximum.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ExportViewModel;
import com.zennerix.android.common.view.TintedImageView;

public class StatusItemBinding extends ExportDetailsItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the status view's id to slot 4 so that mapBindings returns it even without a binding
     * expression; that view becomes the FrameLayout passed to the superclass.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.status, 4);
    }
    private final LinearLayout container;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TintedImageView iconView;

    /**
     * Starts with every bit set so that hasPendingBindings reports work before the constructor's
     * invalidateAll narrows it to bit 16.
     */
    private long mDirtyFlags = -1L;

    public StatusItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns 5 views: the container at 0, the title at 1, the progress bar at 2,
        // the icon at 3 and the status frame at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StatusItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 3 matches the three LiveData slots registered in executeBindings.
        super(bindingComponent, root, 3
                , (android.widget.FrameLayout) bindings[4]
        );
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleView = (android.widget.TextView) bindings[1];
        this.titleView.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.iconView = (com.zennerix.android.common.view.TintedImageView) bindings[3];
        this.iconView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 16 is part of every mask used in executeBindings (0x1f, 0x1b, 0x1c, 0x18 and
            // 0x1a), so an invalidation refreshes all views.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean _databindingt_dirtyFlagsChanged = false;
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is progress, 1 is total
        // and 2 is export status. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                _databindingt_dirtyFlagsChanged = onChangeViewModelProgress((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
                break;
            case 1 :
                _databindingt_dirtyFlagsChanged = onChangeViewModelCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
                break;
            case 2 :
                _databindingt_dirtyFlagsChanged = onChangeViewModelState((androidx.lifecycle.LiveData<com.aldabex.take.notes.binding.viewmodel.ExportViewModel.ExportStatus>) object, fieldId);
                break;
        }
        return _databindingt_dirtyFlagsChanged;
    }
    private boolean onChangeViewModelProgress(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelProgress, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks progress dirty; the count and state handlers below follow the
            // same rule with bits 2 and 4.
            case 0: {
                synchronized(this) {
                    this.mDirtyFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelCount, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    this.mDirtyFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.lifecycle.LiveData<com.aldabex.take.notes.binding.viewmodel.ExportViewModel.ExportStatus> ViewModelState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    this.mDirtyFlags |= 4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(com.aldabex.take.notes.binding.viewmodel.ExportViewModel ViewModel) {
        // The model itself is not registered for observation; only its three LiveData values are.
        // The title is therefore read only on passes that carry bit 8 or bit 16.
        this.viewModel = ViewModel;
        synchronized(this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Copying and clearing the flags inside the lock lets changes made during this pass
            // schedule a new one.
            this.mDirtyFlags = 0L;
        }
        ExportViewModel viewModel = this.viewModel;
        int progress;
        int count;
        ExportViewModel.ExportStatus viewModelState;
        boolean hasState;
        int tintColor;
        boolean viewModelStateIdle;
        boolean viewModelStateFailure;
        String viewModelTitle;
        boolean viewModelTitleEmpty;
        boolean countZero;
        if ((0x1fL & dirtyFlags) != 0L) {
            // 0x1b covers progress, total, view model and invalidation, so both numbers are read
            // together whenever either LiveData or the model changes.
            if ((dirtyFlags & 0x1bL) != 0L) {
                LiveData progressData;
                LiveData countData;
                if (viewModel != null) {
                    progressData = viewModel.getProgress();
                    countData = viewModel.getTotal();
                } else {
                    progressData = null;
                    countData = null;
                }
                // Re-registering on each pass moves observation to the LiveData of the current
                // model; with no model, both slots get null.
                updateLiveDataRegistration(0, progressData);
                updateLiveDataRegistration(1, countData);
                java.lang.Integer progressValue = progressData != null ? (java.lang.Integer) progressData.getValue() : null;
                java.lang.Integer countValue = countData != null ? (java.lang.Integer) countData.getValue() : null;
                // safeUnbox turns a missing value into 0, so a total that was never set counts as
                // zero and countZero becomes true.
                progress = ViewDataBinding.safeUnbox(progressValue);
                count = ViewDataBinding.safeUnbox(countValue);
                if (count == 0) {
                    countZero = true;
                } else {
                    countZero = false;
                }
            } else {
                progress = 0;
                count = 0;
                countZero = false;
            }
            // 0x1c covers status, view model and invalidation.
            long stateFlags = dirtyFlags & 0x1cL;
            if (stateFlags != 0L) {
                LiveData stateData;
                if (viewModel != null) {
                    stateData = viewModel.getExportStatus();
                } else {
                    stateData = null;
                }
                updateLiveDataRegistration(2, stateData);
                if (stateData != null) {
                    viewModelState = (ExportViewModel.ExportStatus) stateData.getValue();
                } else {
                    viewModelState = null;
                }
                hasState = viewModelState != null;
                viewModelStateIdle = viewModelState instanceof ExportViewModel.ExportStatus.Idle;
                viewModelStateFailure = viewModelState instanceof ExportViewModel.ExportStatus.Failure;
                if (stateFlags != 0L) {
                    // Bit 0x100 is set in this pass only when a status exists, and it later
                    // selects that status's own icon resource.
                    if (hasState) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if ((dirtyFlags & 0x1cL) != 0L) {
                    if (viewModelStateFailure) {
                        dirtyFlags |= 0x40L | 0x400L;
                    } else {
                        dirtyFlags |= 0x20L | 0x200L;
                    }
                }
                // A Failure status tints the icon red; any other status, including none, tints it
                // green.
                tintColor = ViewDataBinding.getColorFromResource(this.iconView,
                        viewModelStateFailure ? R.color.red_A700 : R.color.green_A700);
            } else {
                viewModelState = null;
                hasState = false;
                tintColor = 0;
                viewModelStateIdle = false;
                viewModelStateFailure = false;
            }
            long titleFlags = dirtyFlags & 0x18L;
            if (titleFlags != 0L) {
                if (viewModel != null) {
                    viewModelTitle = viewModel.getNoteTitle();
                } else {
                    viewModelTitle = null;
                }
                if (viewModelTitle != null) {
                    // A null title leaves viewModelTitleEmpty false and is bound as null text;
                    // only an empty string is replaced by the untitled_note string below.
                    viewModelTitleEmpty = viewModelTitle.isEmpty();
                } else {
                    viewModelTitleEmpty = false;
                }
                if (titleFlags != 0L) {
                    dirtyFlags |= viewModelTitleEmpty ? 4096L : 2048L;
                }
            } else {
                viewModelTitle = null;
                viewModelTitleEmpty = false;
            }
        } else {
            viewModelTitle = null;
            progress = 0;
            count = 0;
            viewModelState = null;
            hasState = false;
            tintColor = 0;
            countZero = false;
            viewModelStateIdle = false;
            viewModelStateFailure = false;
            viewModelTitleEmpty = false;
        }
        Drawable drawableIcon;
        if ((0x100L & dirtyFlags) != 0L) {
            // Because 0x100 implies a non-null status, the icon comes from that status's
            // getIconResId.
            int iconValueState = viewModelState != null ? viewModelState.getIconResId() : 0;
            drawableIcon = ContextCompat.getDrawable(getRoot().getContext(), iconValueState);
        } else {
            drawableIcon = null;
        }
        // For a non-failure status, this is true only when the status is Success.
        boolean viewModelStateSuccess = (dirtyFlags & 0x20L) != 0L ? viewModelState instanceof ExportViewModel.ExportStatus.Success : false;
        long titleBindFlags = dirtyFlags & 0x18L;
        if (titleBindFlags != 0L) {
            if (viewModelTitleEmpty) {
                viewModelTitle = this.titleView.getResources().getString(R.string.untitled_note);
            }
        } else {
            viewModelTitle = null;
        }
        long stateBindFlags = dirtyFlags & 0x1cL;
        if (stateBindFlags != 0L) {
            // Failure also counts here, so the icon is visible for Success and Failure and hidden
            // for Idle, for other statuses and when there is no status.
            if (viewModelStateFailure) {
                viewModelStateSuccess = true;
            }
            // without a state the alert icon is shown
            if (!hasState) {
                drawableIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.iconView.getContext(), R.drawable.ic_alert_black_36dp);
            }
        } else {
            viewModelStateSuccess = false;
            drawableIcon = null;
        }
        if (titleBindFlags != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelTitle);
        }
        if ((0x1aL & dirtyFlags) != 0L) {
            // The maximum follows the total under 0x1a (total, model or invalidation), so a change
            // to progress alone skips this call.
            this.progressBar.setMax(count);
        }
        if (stateBindFlags != 0L) {
            // The progress bar is visible only while the status is Idle.
            adapters.BindingAdapters.setVisible(this.progressBar, viewModelStateIdle);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, drawableIcon);
            adapters.BindingAdapters.setVisible(this.iconView, viewModelStateSuccess);
            // The tint color is converted to a ColorStateList and passed to
            // BindingAdapters.setTint with null as the last argument.
            adapters.BindingAdapters.setTint(this.iconView, androidx.databinding.adapters.Converters.convertColorToColorStateList(tintColor), null);
        }
        if ((dirtyFlags & 0x1bL) != 0L) {
            // setProgress receives whether the total is zero along with the progress value; that
            // case is handled inside BindingAdapters.
            adapters.BindingAdapters.setProgress(this.progressBar, progress, countZero);
        }
    }
}
