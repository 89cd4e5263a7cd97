/*
 * Binds the multiple-export progress dialog to its view model and a progress-text listener.
 * Thirteen LiveData values read from the view model are each registered under a local field id in
 * executeBindings, and each change callback sets one dirty bit. The two setters set their own bits
 * and request a rebind. executeBindings snapshots the bits, recomputes only the values whose masks
 * are hit, derives extra bits for the finished and cancellable states, and then writes to the
 * views under the same masks. After construction, mDirtyFlags is read and written only inside
 * synchronized(this).
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ExportViewModel;
import com.aldabex.take.notes.binding.viewmodel.ExportMultipleDialogViewModel;
import com.aldabex.take.notes.ui.ExportProgressTextProvider;
import com.zennerix.android.common.view.TintedImageView;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.List;

public class ExportMultipleDialogBinding2 extends ExportMultipleDialogBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps seven view ids to binding slots 13 to 19, so mapBindings fills those slots by id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.guideline_top, 13);
    sViewsWithIds.put(R.id.guideline_start, 14);
    sViewsWithIds.put(R.id.guideline_end, 15);
    sViewsWithIds.put(R.id.details_text, 16);
    sViewsWithIds.put(R.id.details_chevron, 17);
    sViewsWithIds.put(R.id.details_bounds, 18);
    sViewsWithIds.put(R.id.cancel_button, 19);
  }

  @NonNull
  private final ConstraintLayout mboundView0;

  @NonNull
  private final View mboundView18;

  @NonNull
  private final Group mboundView8;

  /**
   * Bit 15 (0x8000) is the invalidate-all bit. Bits 16 to 21 are never stored in this field; they
   * are only ORed into the local copy in executeBindings, where 0x10000/0x20000 record finished
   * false/true, 0x40000/0x80000 running false/true, and 0x100000/0x200000 cancellable false/true.
   * Starting at -1 marks everything dirty.
   */
  private long mDirtyFlags = -1;

  public ExportMultipleDialogBinding2(DataBindingComponent bindingComponent, @NonNull View root) {
    // Walks the root for 20 binding slots (indices 0 to 19) with no included layouts and hands the
    // array to the private constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private ExportMultipleDialogBinding2(DataBindingComponent bindingComponent,
      @NonNull View root, Object[] bindings) {
    // The 13 local fields are the LiveData registration ids 0 to 12 used by executeBindings and
    // onFieldChange. Each slot index here must match its view.
    super(bindingComponent, root, 13, (Button) bindings[19], (RecyclerView) bindings[10], (View) bindings[18], (TintedImageView) bindings[17], (View) bindings[9], (TextView) bindings[16], (TextView) bindings[4], (TextView) bindings[5], (ProgressBar) bindings[2], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[3], (Guideline) bindings[15], (Guideline) bindings[14], (Guideline) bindings[13], (Button) bindings[12], (TextView) bindings[1]
        );
    // Clears the binding tags that mapBindings used to find each bound view.
    this.formatList.setTag(null);
    this.progressContainer.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.progressBar.setTag(null);
    this.statusText.setTag(null);
    this.sizeText.setTag(null);
    this.pagesText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView18 = (View) bindings[11];
    this.mboundView18.setTag(null);
    this.mboundView8 = (Group) bindings[8];
    this.mboundView8.setTag(null);
    this.shareButton.setTag(null);
    this.hintText.setTag(null);
    setRootTag(root);
    // Sets the invalidate-all bit so the first executeBindings fills every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x8000L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeItems((androidx.lifecycle.LiveData<java.util.List<ExportViewModel>>) variable, fieldId);
        case 1 :
            return onChangeCompletedCount((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 2 :
            return onChangeEmptySkippedCount((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 3 :
            return onChangeRunning((androidx.lifecycle.LiveData<java.lang.Boolean>) variable, fieldId);
        case 4 :
            return onChangeFailedCount((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 5 :
            return onChangeLockedSkippedCount((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 6 :
            return onChangeTotalCount((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 7 :
            return onChangeExportedPercent((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 8 :
            return onChangeProgress((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 9 :
            return onChangeFinished((androidx.lifecycle.LiveData<java.lang.Boolean>) variable, fieldId);
        case 10 :
            return onChangeProgressMax((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
        case 11 :
            return onChangeCancelling((androidx.lifecycle.LiveData<java.lang.Boolean>) variable, fieldId);
        case 12 :
            return onChangeCancellable((androidx.lifecycle.LiveData<java.lang.Boolean>) variable, fieldId);
    }
    return false;
  }
  /**
   * Each change method here accepts only fieldId 0, which is what a LiveData observer reports, and
   * ORs in the single bit for its field id (here 0x1 for field 0). Any other fieldId returns
   * false.
   */
  private boolean onChangeItems(androidx.lifecycle.LiveData<java.util.List<ExportViewModel>> ViewModelItems, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCompletedCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelCompletedCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeEmptySkippedCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelEmptySkippedCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeRunning(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelRunning, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeFailedCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelFailedCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeLockedSkippedCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelLockedSkippedCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTotalCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelTotalCount, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeExportedPercent(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelExportedPercent, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeProgress(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelProgress, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeFinished(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelFinished, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeProgressMax(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelProgressMax, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCancelling(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelCancelling, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCancellable(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelCancellable, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setListener(@Nullable ExportProgressTextProvider Listener) {
    this.exportListener = Listener;
    synchronized(this) {
        mDirtyFlags |= 0x4000L;
    }
    notifyPropertyChanged(27);
    super.requestRebind();
  }
  @Override
  public void setViewModel(@Nullable ExportMultipleDialogViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x2000L;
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
    ExportMultipleDialogViewModel viewModel = this.viewModel;
    ExportProgressTextProvider listener = exportListener;
    ConcurrentHashMap<String, File> viewModelExportedFiles = null;
    boolean viewModelNotCancellable;
    int viewModelProgress;
    boolean viewModelFinished;
    boolean viewModelLockedSkippedVisible;
    boolean viewModelRunning;
    String completedOutOfTotalText;
    Drawable progressContainerBackground;
    boolean viewModelCancellable;
    String failedText;
    boolean viewModelCancelling;
    boolean viewModelEmptySkippedVisible;
    String exportedPercentText;
    boolean viewModelFailedVisible;
    List<ExportViewModel> viewModelItems;
    String lockedSkippedText;
    String emptySkippedText;
    Boolean viewModelCancellingValue;
    int viewModelProgressMax;
    LiveData<Boolean> viewModelCancellingData;
    // Bits 0-12 follow the view model's LiveData fields, 13 the view model, 14 the listener.
    if ((dirtyFlags & 0xffffL) != 0) {
        // Mask 0xa001 is the items bit plus the view-model and invalidate bits, and every value
        // below follows this same pattern. Reading the LiveData also registers it under field id
        // 0, so later changes reach onChangeItems.
        if ((dirtyFlags & 0xa001L) != 0) {
            LiveData<List<ExportViewModel>> itemsData = null;
            if (viewModel != null) {
                itemsData = viewModel.getExportDetailsLive();
            }
            updateLiveDataRegistration(0, itemsData);
            viewModelItems = itemsData != null ? itemsData.getValue() : null;
        } else {
            viewModelItems = null;
        }
        // A change to either count (bits 0x2 or 0x40) rereads both LiveData and rebuilds the whole
        // title, since both feed one formatted string. Both are registered again under ids 1 and
        // 6.
        if ((dirtyFlags & 0xa042L) != 0) {
            LiveData<Integer> completedCountData = null;
            LiveData<Integer> totalCountData = null;
            if (viewModel != null) {
                completedCountData = viewModel.getDoneLive();
                totalCountData = viewModel.getSharedLive();
            }
            updateLiveDataRegistration(1, completedCountData);
            updateLiveDataRegistration(6, totalCountData);
            Integer completedCount = completedCountData != null ? completedCountData.getValue() : null;
            Integer totalCount = totalCountData != null ? totalCountData.getValue() : null;
            // The completed count is the first format argument and the total the second.
            completedOutOfTotalText = titleText.getResources().getString(R.string.completed_out_of_total, completedCount, totalCount);
        } else {
            completedOutOfTotalText = null;
        }
        // safeUnbox turns a null count into 0, so before the LiveData holds a value the plural
        // form for 0 is chosen and the text is hidden. A count of 2 selects the form for 2 and
        // shows the text. The raw Integer is still passed as the format argument.
        if ((dirtyFlags & 0xa004L) != 0) {
            LiveData<Integer> emptySkippedCountData = null;
            if (viewModel != null) {
                emptySkippedCountData = viewModel.getSkippedLive();
            }
            updateLiveDataRegistration(2, emptySkippedCountData);
            Integer emptySkippedCount = emptySkippedCountData != null ? emptySkippedCountData.getValue() : null;
            int emptySkippedCountValue = ViewDataBinding.safeUnbox(emptySkippedCount);
            statusText.getResources().getQuantityString(R.plurals.empty_note_skipped, emptySkippedCountValue, emptySkippedCount);
            emptySkippedText = statusText.getResources().getQuantityString(R.plurals.empty_note_skipped, emptySkippedCountValue, emptySkippedCount);
            viewModelEmptySkippedVisible = emptySkippedCountValue != 0;
        } else {
            emptySkippedText = null;
            viewModelEmptySkippedVisible = false;
        }
        // The running flag picks one of two rounded-corner drawables for the progress container.
        // It also drives the visibility of the format list and one more view below.
        if ((dirtyFlags & 0xa008L) != 0) {
            LiveData<Boolean> runningData = null;
            if (viewModel != null) {
                runningData = viewModel.getShareToggle();
            }
            updateLiveDataRegistration(3, runningData);
            viewModelRunning = ViewDataBinding.safeUnbox(runningData != null ? runningData.getValue() : null);
            if ((dirtyFlags & 0xa008L) != 0) {
                dirtyFlags |= viewModelRunning ? 0x80000L : 0x40000L;
            }
            progressContainerBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(progressContainer.getContext(), viewModelRunning ? R.drawable.selected_item_light_top_corner_radius_4dp : R.drawable.selected_item_light_corner_radius_4dp);
        } else {
            progressContainerBackground = null;
            viewModelRunning = false;
        }
        // Follows the same rule as the skipped counts: a null or zero failure count hides the
        // subtitle, and any non-zero count shows its plural text.
        if ((dirtyFlags & 0xa010L) != 0) {
            LiveData<Integer> failedCountData = null;
            if (viewModel != null) {
                failedCountData = viewModel.getErrorLive();
            }
            updateLiveDataRegistration(4, failedCountData);
            Integer failedCount = failedCountData != null ? failedCountData.getValue() : null;
            subtitleText.getResources().getQuantityString(R.plurals.failed_to_export, ViewDataBinding.safeUnbox(failedCount), failedCount);
            failedText = subtitleText.getResources().getQuantityString(R.plurals.failed_to_export, ViewDataBinding.safeUnbox(failedCount), failedCount);
            viewModelFailedVisible = ViewDataBinding.safeUnbox(failedCount) != 0;
        } else {
            failedText = null;
            viewModelFailedVisible = false;
        }
        if ((dirtyFlags & 0xa020L) != 0) {
            LiveData<Integer> lockedSkippedCountData = null;
            if (viewModel != null) {
                lockedSkippedCountData = viewModel.getLockedLive();
            }
            updateLiveDataRegistration(5, lockedSkippedCountData);
            Integer lockedSkippedCount = lockedSkippedCountData != null ? lockedSkippedCountData.getValue() : null;
            int lockedSkippedCountValue = ViewDataBinding.safeUnbox(lockedSkippedCount);
            sizeText.getResources().getQuantityString(R.plurals.locked_note_skipped, lockedSkippedCountValue, lockedSkippedCount);
            lockedSkippedText = sizeText.getResources().getQuantityString(R.plurals.locked_note_skipped, lockedSkippedCountValue, lockedSkippedCount);
            viewModelLockedSkippedVisible = lockedSkippedCountValue != 0;
        } else {
            lockedSkippedText = null;
            viewModelLockedSkippedVisible = false;
        }
        // The percentage value goes straight into the format string; no range check is done here.
        if ((dirtyFlags & 0xa080L) != 0) {
            LiveData<Integer> exportedPercentData = null;
            if (viewModel != null) {
                exportedPercentData = viewModel.getProgressPercentLive();
            }
            updateLiveDataRegistration(7, exportedPercentData);
            Integer exportedPercent = exportedPercentData != null ? exportedPercentData.getValue() : null;
            exportedPercentText = pagesText.getResources().getString(R.string.exported_completion_percentage, exportedPercent);
        } else {
            exportedPercentText = null;
        }
        // The progress value is reread not only when it changes but also when the cancellable or
        // busy flags change (mask 0xb900). This is because setProgress below always receives the
        // progress and the cancelling flag together.
        if ((dirtyFlags & 0xb900L) != 0) {
            LiveData<Integer> progressData = null;
            if (viewModel != null) {
                progressData = viewModel.getOverallLive();
            }
            updateLiveDataRegistration(8, progressData);
            viewModelProgress = ViewDataBinding.safeUnbox(progressData != null ? progressData.getValue() : null);
        } else {
            viewModelProgress = 0;
        }
        // Finished and busy are read together because the hint text needs both, which is why the
        // listener bit is in this mask. The finished result becomes bit 0x20000 (true) or 0x10000
        // (false) only when finished or the view model changed (mask 0xa200), and that bit gates
        // the exported-files check.
        if ((dirtyFlags & 0xfa00L) != 0) {
            LiveData<Boolean> finishedData;
            if (viewModel != null) {
                finishedData = viewModel.getFinishedLive();
                viewModelCancellingData = viewModel.getBusyLive();
            } else {
                finishedData = null;
                viewModelCancellingData = null;
            }
            updateLiveDataRegistration(9, finishedData);
            updateLiveDataRegistration(11, viewModelCancellingData);
            Boolean finishedValue = finishedData != null ? finishedData.getValue() : null;
            if (viewModelCancellingData != null) {
                viewModelCancellingValue = viewModelCancellingData.getValue();
            } else {
                viewModelCancellingValue = null;
            }
            viewModelFinished = ViewDataBinding.safeUnbox(finishedValue);
            viewModelCancelling = ViewDataBinding.safeUnbox(viewModelCancellingValue);
            if ((dirtyFlags & 0xa200L) != 0) {
                if (viewModelFinished) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        } else {
            viewModelCancellingValue = null;
            viewModelCancellingData = null;
            viewModelFinished = false;
            viewModelCancelling = false;
        }
        // The progress maximum comes from getCountLive, and a null value becomes 0.
        if ((dirtyFlags & 0xa400L) != 0) {
            LiveData<Integer> progressMaxData = null;
            if (viewModel != null) {
                progressMaxData = viewModel.getCountLive();
            }
            updateLiveDataRegistration(10, progressMaxData);
            viewModelProgressMax = ViewDataBinding.safeUnbox(progressMaxData != null ? progressMaxData.getValue() : null);
        } else {
            viewModelProgressMax = 0;
        }
        // Mask 0xfb00 is the union of the progress and hint-text masks, the two users of this
        // flag. When the progress mask is hit, false sets 0x100000, which makes the busy flag be
        // reread further down, and true sets 0x200000.
        if ((dirtyFlags & 0xfb00L) != 0) {
            LiveData<Boolean> cancellableData = null;
            if (viewModel != null) {
                cancellableData = viewModel.getEmptyLive();
            }
            updateLiveDataRegistration(12, cancellableData);
            viewModelCancellable = ViewDataBinding.safeUnbox(cancellableData != null ? cancellableData.getValue() : null);
            if ((dirtyFlags & 0xb900L) != 0) {
                if (viewModelCancellable) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            // The group's visibility is the negation of this flag, recomputed only when the flag,
            // the view model or the invalidate bit changed.
            if ((dirtyFlags & 0xb000L) != 0) {
                viewModelNotCancellable = ViewDataBinding.safeUnbox(!viewModelCancellable);
            } else {
                viewModelNotCancellable = false;
            }
        } else {
            viewModelNotCancellable = false;
            viewModelCancellable = false;
        }
    } else {
        failedText = null;
        viewModelItems = null;
        progressContainerBackground = null;
        completedOutOfTotalText = null;
        viewModelCancellingValue = null;
        viewModelCancellingData = null;
        exportedPercentText = null;
        lockedSkippedText = null;
        emptySkippedText = null;
        viewModelProgress = 0;
        viewModelFailedVisible = false;
        viewModelProgressMax = 0;
        viewModelFinished = false;
        viewModelRunning = false;
        viewModelCancellable = false;
        viewModelCancelling = false;
        viewModelEmptySkippedVisible = false;
        viewModelLockedSkippedVisible = false;
        viewModelNotCancellable = false;
    }
    // The hint text is built before the progress override below, so the listener receives the busy
    // value rather than the forced one. With no listener, the hint is set to null.
    long progressDescriptionDirty = dirtyFlags & 0xfa00L;
    CharSequence progressDescription = progressDescriptionDirty != 0 && listener != null ? listener.getProgressText(viewModelCancellable, viewModelCancelling, viewModelFinished) : null;
    boolean hasExportedFiles;
    // The completed-files map is read only when finished was found true: a map with 2 entries
    // gives true, and an empty or missing map gives false. Outside the finished and view-model
    // masks the map is not read at all.
    if ((dirtyFlags & 0x20000L) != 0) {
        if (viewModel != null) {
            viewModelExportedFiles = viewModel.getCompleted();
        }
        hasExportedFiles = (viewModelExportedFiles != null ? viewModelExportedFiles.size() : 0) != 0;
    } else {
        hasExportedFiles = false;
    }
    // When the value is not cancellable and the progress mask was hit, the busy LiveData is
    // fetched and registered again. setProgress then gets the current busy value even when the
    // finished/busy block above did not run, as when only the progress value changed.
    if ((dirtyFlags & 0x100000L) != 0) {
        if (viewModel != null) {
            viewModelCancellingData = viewModel.getBusyLive();
        }
        updateLiveDataRegistration(11, viewModelCancellingData);
        viewModelCancelling = ViewDataBinding.safeUnbox(viewModelCancellingData != null ? viewModelCancellingData.getValue() : viewModelCancellingValue);
    }
    long shareButtonDirty = dirtyFlags & 0xa200L;
    // The share button is shown only when finished is true and at least one exported file exists,
    // and it is updated only under mask 0xa200.
    boolean shareButtonVisible = shareButtonDirty != 0 && viewModelFinished && hasExportedFiles;
    // The flag passed to setProgress works out as cancellable OR busy: it is forced true when the
    // cancellable value is true, and is otherwise the busy value read above. For example,
    // cancellable true with busy false still passes true.
    long progressDirty = dirtyFlags & 0xb900L;
    if (progressDirty != 0) {
        if (viewModelCancellable) {
            viewModelCancelling = true;
        }
    } else {
        viewModelCancelling = false;
    }

    // Each view write reuses the mask of the value it shows, so a view is left untouched when its
    // inputs did not change.
    if ((dirtyFlags & 0xa001L) != 0) {
        adapters.BindingAdapters.setItems(this.formatList, viewModelItems);
    }
    // The one running flag drives three things: the list's visibility, the container's background
    // and a second view's visibility.
    if ((dirtyFlags & 0xa008L) != 0) {
        adapters.BindingAdapters.setVisible(this.formatList, viewModelRunning);
        androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.progressContainer, progressContainerBackground);
        adapters.BindingAdapters.setVisible(this.mboundView18, viewModelRunning);
    }
    if ((dirtyFlags & 0xa042L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, completedOutOfTotalText);
    }
    if ((dirtyFlags & 0xa010L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, failedText);
        adapters.BindingAdapters.setVisible(this.subtitleText, viewModelFailedVisible);
    }
    if ((dirtyFlags & 0xa400L) != 0) {
        this.progressBar.setMax(viewModelProgressMax);
    }
    if (progressDirty != 0) {
        adapters.BindingAdapters.setProgress(this.progressBar, viewModelProgress, viewModelCancelling);
    }
    if ((dirtyFlags & 0xa004L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, emptySkippedText);
        adapters.BindingAdapters.setVisible(this.statusText, viewModelEmptySkippedVisible);
    }
    if ((dirtyFlags & 0xa020L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, lockedSkippedText);
        adapters.BindingAdapters.setVisible(this.sizeText, viewModelLockedSkippedVisible);
    }
    if ((dirtyFlags & 0xa080L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pagesText, exportedPercentText);
    }
    if ((dirtyFlags & 0xb000L) != 0) {
        adapters.BindingAdapters.setVisible(this.mboundView8, viewModelNotCancellable);
    }
    if (shareButtonDirty != 0) {
        adapters.BindingAdapters.setVisible(this.shareButton, shareButtonVisible);
    }
    if (progressDescriptionDirty != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, progressDescription);
    }
  }
}
