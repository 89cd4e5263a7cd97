/*
 * Binds a premium purchase screen made up of a toolbar, a buy button, a header that includes
 * premium_item_info, a progress bar and a status row with text. A PremiumItemTexts2 view model
 * supplies labels and prompts, while a LibItemBindingViewModel handler supplies an item key plus
 * two observables, text and enabled. executeBindings registers those observables in slots 0 and 1,
 * so their changes reach onFieldChange, whereas the two plain variables only mark bits through
 * their setters. Each pass recomputes values under per-dependency masks, forwards both variables
 * into the include and then runs its pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.LibItemBindingViewModel;
import com.aldabex.take.notes.ui.PremiumItemTexts2;

public class PremiumBinding extends ToolbarBaseBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eight slots: the header in slot 1 includes premium_item_info, whose binding is stored in
        // slot 6, and the action bar found by id takes slot 7.
        sIncludes = new IncludedLayouts(8);
        sIncludes.setIncludes(1, new String[]{"premium_item_info"}, new int[]{6},
                new int[]{com.aldabex.take.notes.R.layout.premium_item_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.aldabex.take.notes.R.id.action_bar, 7);
    }

    private final FrameLayout container;
    private final LinearLayout header;
    /**
     * The included binding, which receives this screen's view model and handler in
     * executeBindings.
     */
    private final EditorActionsBaseBinding infoLayout1Buy;
    private final ProgressBar infoLayout1Progress;
    private final LinearLayout infoLayout2Status;
    private final TextView infoLayout2StatusText;

    private long mDirtyFlags = -1;

    public PremiumBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PremiumBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots, 0 for handler.text and 1 for handler.enabled; slot 7 becomes the
        // toolbar and slot 5 the action button.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.Toolbar) bindings[7], (android.widget.Button) bindings[5]
            );
        // The superclass constructor assigns actionButton from bindings[5], so its tag can only be
        // cleared after super returns.
        this.actionButton.setTag(null);
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.header = (android.widget.LinearLayout) bindings[1];
        this.header.setTag(null);
        this.infoLayout1Buy = (EditorActionsBaseBinding) bindings[6];
        // Makes the include a child binding so it is rebound along with this one.
        setContainedBinding(this.infoLayout1Buy);
        this.infoLayout1Progress = (android.widget.ProgressBar) bindings[2];
        this.infoLayout1Progress.setTag(null);
        this.infoLayout2Status = (android.widget.LinearLayout) bindings[3];
        this.infoLayout2Status.setTag(null);
        this.infoLayout2StatusText = (android.widget.TextView) bindings[4];
        this.infoLayout2StatusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
        public boolean hasPendingBindings() {
            synchronized (this) {
                if (mDirtyFlags != 0) {
                        return true;
                    }
                }
            // Pending work in the include also counts as pending here.
            if (infoLayout1Buy.hasPendingBindings()) {
                    return true;
                }
            return false;
        }

    @Override
        public void invalidateAll() {
            synchronized(this) {
                    // 16 is the full-refresh bit 0x10, which every mask in executeBindings
                    // includes.
                    mDirtyFlags = 16;
                }
            // The include is invalidated as well, so it refreshes in the same pass.
            infoLayout1Buy.invalidateAll();
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            // Slot numbers match the updateRegistration calls in executeBindings: 0 for the text
            // field and 1 for the enabled flag.
            switch (localFieldId) {
                case 0 :
                    return onChangeHandlerText((ObservableField<String>) object, fieldId);
                case 1 :
                    return onChangeHandlerEnabled((ObservableBoolean) object, fieldId);
            }
            return false;
        }
    private boolean onChangeHandlerText(ObservableField<String> handlerText, int fieldId) {
        // Only field id 0 marks the text bit.
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        return false;
    }
    private boolean onChangeHandlerEnabled(ObservableBoolean handlerEnabled, int fieldId) {
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        return false;
    }

    @Override
        public void setViewModel(PremiumItemTexts2 ViewModel) {
        // The view model is not observed; only this setter or invalidateAll refreshes what depends
        // on it.
        this.mViewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(27);
            super.requestRebind();
    }
    @Override
        public void setHandler(LibItemBindingViewModel Handler) {
        // The handler itself is not observed either; its text and enabled fields are registered on
        // the next pass.
        this.mHandler = Handler;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(42);
            super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
                // Snapshots and clears the flags under the lock, so notifications arriving
                // mid-pass are kept for the next one.
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
        com.aldabex.take.notes.ui.LibItemBindingViewModel handler = this.mHandler;
        boolean handlerEnabled = false;
        com.aldabex.take.notes.ui.PremiumItemTexts2 viewModel = this.mViewModel;
        java.lang.String handlerText = null;
        java.lang.String libItem = null;
        java.lang.CharSequence viewModelBuyButtonLabel = null;
        java.lang.CharSequence viewModelBuyPrompt = null;
        androidx.databinding.ObservableField<java.lang.String> handlerText1 = null;
        boolean handlerNotEnabled = false;
        androidx.databinding.ObservableBoolean handlerEnabled1 = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x1d covers the text, handler, view model and full-refresh bits, so an enabled
            // change alone (0x2) skips the button label. A missing handler or text field yields
            // null text, which is still passed to getBuyButtonLabel; a missing view model makes
            // the label null.
            if ((dirtyFlags & 0x1dL) != 0) {

                    // read handler.text
                    handlerText1 = (handler != null) ? handler.getText() : null;
                    // Registering here makes slot 0 follow the current handler's text field. A new
                    // handler moves the listener, and a null one leaves nothing registered.
                    updateRegistration(0, handlerText1);


                    // read handler.text.get()
                    handlerText = (handlerText1 != null) ? handlerText1.get() : null;


                    // read viewModel.getBuyButtonLabel(handler.text.get())
                    viewModelBuyButtonLabel = ((viewModel != null) ? viewModel.getBuyButtonLabel(handlerText) : null);
                }
            // 0x1c covers the handler, view model and full-refresh bits. The item key is not
            // observable, so only the setters or invalidateAll recompute the prompt.
            if ((dirtyFlags & 0x1cL) != 0) {

                    // read handler.libItem
                    libItem = ((handler != null) ? handler.getLibItem() : null);


                    // read viewModel.getBuyPrompt(handler.libItem)
                    viewModelBuyPrompt = ((viewModel != null) ? viewModel.getBuyPrompt(libItem) : null);
                }
            // 0x16 covers the enabled, handler and full-refresh bits, so a view model change
            // leaves visibility alone. Without a handler or field, handlerEnabled is false and
            // handlerNotEnabled true.
            if ((dirtyFlags & 0x16L) != 0) {

                    // read handler.enabled
                    handlerEnabled1 = (handler != null) ? handler.getEnabled() : null;
                    // Slot 1 follows the current handler's enabled field in the same way that slot
                    // 0 follows its text.
                    updateRegistration(1, handlerEnabled1);


                    // read handler.enabled.get()
                    handlerEnabled = (handlerEnabled1 != null) ? handlerEnabled1.get() : false;


                    // read !handler.enabled
                    handlerNotEnabled = !handlerEnabled;
                }
        }
        if ((dirtyFlags & 0x1dL) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, viewModelBuyButtonLabel);
            }
        // 0x18 covers the view model and full-refresh bits.
        if ((dirtyFlags & 0x18L) != 0) {

                this.infoLayout1Buy.setViewModel(viewModel);
            }
        // 0x14 covers the handler and full-refresh bits; a change to text or enabled alone does
        // not call setHandler again.
        if ((dirtyFlags & 0x14L) != 0) {

                this.infoLayout1Buy.setHandler(handler);
            }
        if ((dirtyFlags & 0x16L) != 0) {

                // The progress bar and the status row receive opposite values, so exactly one of
                // them is given true.
                adapters.BindingAdapters.setVisible(this.infoLayout1Progress, handlerEnabled);
                adapters.BindingAdapters.setVisible(this.infoLayout2Status, handlerNotEnabled);
            }
        if ((dirtyFlags & 0x1cL) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.infoLayout2StatusText, viewModelBuyPrompt);
            }
        // Runs after the setters above so the include applies the values just passed to it in the
        // same pass.
        ViewDataBinding.executeBindingsOn(this.infoLayout1Buy);
    }

    /* flag mapping
            flag 0 (0x1L): handler.text
            flag 1 (0x2L): handler.enabled
            flag 2 (0x4L): handler
            flag 3 (0x8L): viewModel
            flag 4 (0x10L): null
        flag mapping end*/
}
