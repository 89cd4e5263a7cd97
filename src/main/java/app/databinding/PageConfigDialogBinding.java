/*
 * Binds a page-settings dialog's views to a PageViewModel and drives one included layout binding.
 * The view model is registered in local slot 1, and onViewModelChanged maps each property id it
 * reports to its own dirty bit. Bit 0x2 (model replaced, or a whole-object change) and bit 0x200
 * (invalidateAll) reach every group. executeBindings takes a snapshot of the flags, reads only the
 * properties whose masks matched, and applies enabled state, visibility, text and swatch color to
 * the matching views. It then executes the included binding; pending state and invalidation are
 * forwarded to that binding so both refresh together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

public class PageConfigDialogBinding extends AbstractSpinnerBinding  {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;

    private static final SparseIntArray VIEW_IDS;

    static {
        // There are 14 view slots. The included layout sits inside the view in slot 1, and its
        // binding is stored in slot 13.
        INCLUDES = new ViewDataBinding.IncludedLayouts(14);
        INCLUDES.setIncludes(1, new String[]{"page_config_list_simple_item"}, new int[]{13}, new int[]{R.layout.page_config_list_simple_item});
        VIEW_IDS = null;
    }


    // views
    private final ScrollView scrollView;
    private final LinearLayout container;
    private final ColorSwatchCircleView colorSwatch;
    private final View divider;
    private final TextView titleText;
    private final TextView subtitleText;
    private final TextView hintText;
    private final View separatorView;

    // dirty flag: one bit per observed value that needs rebinding
    private long dirtyFlags = -1;

    public PageConfigDialogBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 14 slots: 0 is the scroll view, 1 the container, 2–12 the inner views,
        // and 13 the included binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, INCLUDES, VIEW_IDS));
    }

    private PageConfigDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local observable slots: 0 is dispatched to onSettingsChanged and 1 to
        // onViewModelChanged.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[6]
            , (Spinner) bindings[8]
            , (LinearLayout) bindings[2]
            , (Spinner) bindings[4]
            , (StringValueBinding) bindings[13]
        );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.container = (LinearLayout) bindings[1];
        this.container.setTag(null);
        this.colorSwatch = (ColorSwatchCircleView) bindings[11];
        this.colorSwatch.setTag(null);
        this.divider = (View) bindings[12];
        this.divider.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[5];
        this.subtitleText.setTag(null);
        this.hintText = (TextView) bindings[7];
        this.hintText.setTag(null);
        this.separatorView = (View) bindings[9];
        this.separatorView.setTag(null);
        this.firstLayout.setTag(null);
        this.secondLayout.setTag(null);
        this.firstSpinner.setTag(null);
        this.thirdLayout.setTag(null);
        this.secondSpinner.setTag(null);
        // Marks the included binding as contained in this one, so its rebind requests are routed
        // through this binding.
        setContainedBinding(includedBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts as pending here.
        if (includedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x200 is in every mask in executeBindings and also guards the one-time block that
            // applies resource values. The included binding is invalidated too, so its views
            // refresh in the same pass.
            dirtyFlags = 0x200L;
        }
        includedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 sets bit 0x1, which no mask in executeBindings tests, so such a change
                // leads only to the final executeBindingsOn call.
                return onSettingsChanged((StringValueBinding) object, fieldId);
            case 1 :
                return onViewModelChanged((PageViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onSettingsChanged(StringValueBinding Settings, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    // maps each changed property id of the view model to its dirty bit
    private boolean onViewModelChanged(PageViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is the whole-object change id. It sets 0x2, the same bit setViewModel
            // sets, and every read mask includes 0x2, so all properties are read again.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            // For example, id 22 sets 0x4, which matches only mask 0x206, so only the included
            // binding's first text is rebuilt.
            case 22: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 33: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 21: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 6: {
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
            case 7: {
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
            case 2: {
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            }
            case 1: {
                synchronized (this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(PageViewModel ViewModel) {
        // Registering in slot 1 makes property changes of the new model reach onViewModelChanged;
        // a null model removes the listener.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Notifies listeners of this binding with property id 40.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock, so changes that arrive during the pass
        // set fresh bits for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean paperNight = false;
        PageViewModel ViewModel = viewModel;
        String secondTitle = null;
        boolean showThirdSpinner = false;
        boolean isPollingType = false;
        boolean isFixedSize = false;
        String firstTitle = null;
        boolean scrollModeSelected = false;
        int color = 0;

        // 0x3fe covers every bit except 0x1.
        if ((dirtyFlags & 0x3feL) != 0) {
                // With a null ViewModel every local keeps its default: null titles, false flags
                // and color 0.
                if ((dirtyFlags & 0x206L) != 0 && ViewModel != null) {
                    // read viewModel.secondTitle
                    secondTitle = ViewModel.getSecondTitle();
                }
                if ((dirtyFlags & 0x222L) != 0 && ViewModel != null) {
                    // read viewModel.showThirdSpinner
                    showThirdSpinner = ViewModel.getShowThirdSpinner();
                }
                // paperNight is the negation of scrollModeSelected. With no view model it is true,
                // so subtitleText is shown and secondSpinner is hidden.
                if ((dirtyFlags & 0x20aL) != 0) {
                    if (ViewModel != null) {
                        // read viewModel.scrollModeSelected
                        scrollModeSelected = ViewModel.isScrollModeSelected();
                    }
                    // read !viewModel.scrollModeSelected
                    paperNight = !scrollModeSelected;
                }
                if ((dirtyFlags & 0x212L) != 0 && ViewModel != null) {
                    // read viewModel.firstTitle
                    firstTitle = ViewModel.getFirstTitle();
                }
                if ((dirtyFlags & 0x282L) != 0 && ViewModel != null) {
                    // read viewModel.showSecondSpinner
                    isPollingType = ViewModel.getShowSecondSpinner();
                }
                if ((dirtyFlags & 0x242L) != 0 && ViewModel != null) {
                    // read viewModel.isFixedSize
                    isFixedSize = ViewModel.isFixedSize();
                }
                if ((dirtyFlags & 0x302L) != 0 && ViewModel != null) {
                    // read viewModel.paperColor
                    color = ViewModel.getPaperColor();
                }
        }
        // This block runs only after invalidateAll. It sets the swatch styling, the spinner
        // entries from string-array resources, and the included binding's second text, all taken
        // from resources rather than from the model.
        if ((dirtyFlags & 0x200L) != 0) {
            this.colorSwatch.setAnimateOnHover(false);
            this.colorSwatch.setAnimateOnTouch(false);
            this.colorSwatch.setBorderColor(getColorFromResource(this.colorSwatch, R.color.grey_300));
            this.colorSwatch.setBorderEnabled(true);
            adapters.BindingAdapters.setEntries(this.firstSpinner, this.firstSpinner.getResources().getStringArray(R.array.pref_page_direction_entries));
            adapters.BindingAdapters.setEntries(this.secondSpinner, this.secondSpinner.getResources().getStringArray(R.array.pref_page_size_entries));
            this.includedBinding.setTextTwo(getRoot().getResources().getString(R.string.page_settings_dialog_page_type_text));
        }
        // The swatch color follows paperColor, which is 0 when no view model is set.
        if ((dirtyFlags & 0x302L) != 0) {
            this.colorSwatch.setColor(color);
        }
        if ((dirtyFlags & 0x282L) != 0) {
            adapters.BindingAdapters.setVisible(this.divider, isPollingType);
            adapters.BindingAdapters.setVisible(this.firstLayout, isPollingType);
        }
        // For example, id 33 sets 0x8, which matches only 0x20a. titleText and thirdLayout are
        // enabled and secondSpinner is shown when scroll mode is selected; subtitleText is shown
        // when it is not.
        if ((dirtyFlags & 0x20aL) != 0) {
            this.titleText.setEnabled(scrollModeSelected);
            adapters.BindingAdapters.setVisible(this.subtitleText, paperNight);
            this.thirdLayout.setEnabled(scrollModeSelected);
            adapters.BindingAdapters.setVisible(this.secondSpinner, scrollModeSelected);
        }
        if ((dirtyFlags & 0x212L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, firstTitle);
        }
        // Bit 0x20 (id 6) toggles the enabled state of these three views together.
        if ((dirtyFlags & 0x222L) != 0) {
            this.hintText.setEnabled(showThirdSpinner);
            this.secondLayout.setEnabled(showThirdSpinner);
            this.firstSpinner.setEnabled(showThirdSpinner);
        }
        if ((dirtyFlags & 0x242L) != 0) {
            adapters.BindingAdapters.setVisible(this.separatorView, isFixedSize);
            adapters.BindingAdapters.setVisible(this.secondLayout, isFixedSize);
        }
        // setTextOne only queues the value on the included binding; the executeBindingsOn call
        // below applies it.
        if ((dirtyFlags & 0x206L) != 0) {
            this.includedBinding.setTextOne(secondTitle);
        }
        // Runs on every pass, after the text above is set, so the included views show this pass's
        // values.
        ViewDataBinding.executeBindingsOn(this.includedBinding);
    }
}
