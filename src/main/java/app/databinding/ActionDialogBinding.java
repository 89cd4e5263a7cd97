/*
 * Binds a dialog's message text, two offer buttons and a disclaimer to two view models: the second
 * supplies eight observable values, and the first turns them into display text. Each observable of
 * the second model is registered in one of eight local slots, and a change reported through
 * onFieldChange sets that slot's bit in dirtyFlags. The two setters set bits 0x100 and 0x200, and
 * invalidateAll sets 0x400. executeBindings takes a snapshot of the flags and clears them, reads
 * only the value groups whose mask matches, re-registers the observables it read, and writes text
 * only to the views whose mask matched. Every flag update happens under the binding's own lock.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;


import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

public class ActionDialogBinding extends AbstractDialogButtonsBinding  {

    /**
     * There are no included layouts and no id-based lookups, so mapBindings finds all five views
     * by their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS = null;

    // views
    private final LinearLayout container;
    private final TextView messageText;

    // dirty flag: one bit per observed value that needs rebinding
    private long dirtyFlags = -1;

    public ActionDialogBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 5-element array: index 0 is the root container, 1 the message text,
        // 2 and 3 the two buttons, and 4 the disclaimer. The private constructor depends on that
        // order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, INCLUDES, VIEW_IDS));
    }

    private ActionDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of local observable slots that onFieldChange dispatches; the three views
        // passed here are the ones later used as monthlyButton, yearlyButton and disclaimer.
        super(bindingComponent, root, 8
            , (Button) bindings[2]
            , (Button) bindings[3]
            , (TextView) bindings[4]
        );
        // Clearing each tag removes the marker that mapBindings used to locate the view.
        this.monthlyButton.setTag(null);
        this.yearlyButton.setTag(null);
        this.disclaimer.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        setRootTag(root);
        // Bit 0x400 marks every group dirty, so the first executeBindings fills all four views.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending work, whatever group it belongs to.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x400 lies in every mask in executeBindings (0x781,
            // 0x75a, 0x724, 0x600), so this single bit forces every group to be recomputed.
            dirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings, not the
        // meaning in the handler's name. Slot n sets bit 1<<n: the subtitle observable registered
        // in slot 0 sets 0x1 through onTitleChanged, and the count registered in slot 7 sets 0x80
        // through onColorChanged.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 1 :
                return onEnabledChanged((ObservableBoolean) object, fieldId);
            case 2 :
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
            case 3 :
                return onVisibleChanged((ObservableBoolean) object, fieldId);
            case 4 :
                return onCountChanged((ObservableInt) object, fieldId);
            case 5 :
                return onIconChanged((ObservableInt) object, fieldId);
            case 6 :
                return onHintChanged((ObservableField<String>) object, fieldId);
            case 7 :
                return onColorChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds the observable from getSubtitle(); its bit 0x1 is in mask 0x781, so the yearly
     * button text is rebuilt.
     */
    private boolean onTitleChanged(ObservableField<String> FirstSwitchablePriceTextsTitle, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the id a change of the whole observable is reported with, marks the
            // bit; any other id is ignored and reports no change.
            case 0: {
                synchronized (this) {
                    // The lock keeps this update from racing the snapshot-and-clear step in
                    // executeBindings.
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 1 holds the observable from getVisible(); its bit 0x2 is in mask 0x75a, so the message
     * text is rebuilt.
     */
    private boolean onEnabledChanged(ObservableBoolean FirstSwitchablePriceTextsEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 2 holds getTitle(); bit 0x4 is in mask 0x724, which rebuilds the monthly button text.
     */
    private boolean onSubtitleChanged(ObservableField<String> FirstSwitchablePriceTextsSubtitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 3 holds getEnabled(); bit 0x8 is in mask 0x75a (message text).
     */
    private boolean onVisibleChanged(ObservableBoolean FirstSwitchablePriceTextsVisible, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 4 holds getBackgroundIndex(); bit 0x10 is in mask 0x75a (message text).
     */
    private boolean onCountChanged(ObservableInt FirstSwitchablePriceTextsCount, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 5 holds getTypeIndex(); bit 0x20 is in mask 0x724 (monthly button).
     */
    private boolean onIconChanged(ObservableInt FirstSwitchablePriceTextsIcon, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 6 holds getMessage(); bit 0x40 is in mask 0x75a (message text).
     */
    private boolean onHintChanged(ObservableField<String> FirstSwitchablePriceTextsHint, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 7 holds getSampleIndex(); bit 0x80 is in mask 0x781 (yearly button).
     */
    private boolean onColorChanged(ObservableInt FirstSwitchablePriceTextsColor, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFirstViewModel(PremiumPriceTexts FirstViewModel) {
        // This setter does not register the first model with updateRegistration. The texts it
        // produces are recomputed when bit 0x200 is set here, which lies in all four masks, or
        // when an observed value of the second model changes.
        this.firstViewModel = FirstViewModel;
        synchronized (this) {
            dirtyFlags |= 0x200L;
        }
        // Notifies listeners of this binding with property id 27.
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setSecondViewModel(SwitchableSubViewModel SecondViewModel) {
        // Bit 0x100 is in the first three masks but not in 0x600, so replacing the second model
        // leaves the disclaimer untouched. The new model's observables are registered during the
        // next executeBindings, replacing the old ones in slots 0–7.
        this.secondViewModel = SecondViewModel;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock. A change reported while the views are
        // being updated sets new bits and is handled in the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SwitchableSubViewModel SecondViewModel = this.secondViewModel;
        PremiumPriceTexts FirstViewModel = this.firstViewModel;
        CharSequence string = null;
        ObservableInt SecondViewModelCount = null;
        int SecondViewModelCountGet = 0;
        CharSequence string2 = null;
        ObservableBoolean SecondViewModelVisible = null;
        boolean SecondViewModelVisibleGet = false;
        CharSequence string3 = null;
        ObservableField<String> SecondViewModelTitle = null;
        String SecondViewModelTitleGet = null;
        ObservableInt SecondViewModelIcon = null;
        int SecondViewModelIconGet = 0;
        CharSequence string4 = null;
        ObservableField<String> SecondViewModelHint = null;
        String SecondViewModelHintGet = null;
        ObservableBoolean SecondViewModelEnabled = null;
        boolean SecondViewModelEnabledGet = false;
        ObservableField<String> SecondViewModelSubtitle = null;
        String SecondViewModelSubtitleGet = null;
        int SecondViewModelColorGet = 0;
        ObservableInt SecondViewModelColor = null;
        boolean stringNotEmpty = false;

        // 0x7ff covers all eleven bits, and each inner group reads only what its own view needs.
        // For example, a change in slot 6 alone gives 0x40, which matches only 0x75a, so only the
        // message text is recomputed and set.
        if ((dirtyFlags & 0x7ffL) != 0) {


            if ((dirtyFlags & 0x781L) != 0) {

                    // With no second model the observables stay null, updateRegistration with null
                    // drops the listeners in slots 0 and 7, and yearlyOffer receives null and 0.
                    if (SecondViewModel != null) {
                        // read secondViewModel.subtitle
                        SecondViewModelSubtitle = SecondViewModel.getSubtitle();
                        // read secondViewModel.count
                        SecondViewModelCount = SecondViewModel.getSampleIndex();
                    }
                    // Registering again on every pass keeps the slots pointing at the current
                    // model's observables, so their later changes reach onFieldChange.
                    updateRegistration(0, SecondViewModelSubtitle);
                    updateRegistration(7, SecondViewModelCount);


                    if (SecondViewModelSubtitle != null) {
                        // read secondViewModel.subtitle.get()
                        SecondViewModelSubtitleGet = SecondViewModelSubtitle.get();
                    }
                    if (SecondViewModelCount != null) {
                        // read secondViewModel.count.get()
                        SecondViewModelCountGet = SecondViewModelCount.get();
                    }


                    // With no first model, string stays null and the yearly button is given null
                    // text.
                    if (FirstViewModel != null) {
                        // read firstViewModel.getSubtitle(secondViewModel.subtitle.get(), secondViewModel.count.get())
                        string = FirstViewModel.yearlyOffer(SecondViewModelSubtitleGet, SecondViewModelCountGet);
                    }
            }
            if ((dirtyFlags & 0x75aL) != 0) {

                    if (SecondViewModel != null) {
                        // read secondViewModel.visible
                        SecondViewModelVisible = SecondViewModel.getVisible();
                        // read secondViewModel.enabled
                        SecondViewModelEnabled = SecondViewModel.getEnabled();
                        // read secondViewModel.icon
                        SecondViewModelIcon = SecondViewModel.getBackgroundIndex();
                        // read secondViewModel.hint
                        SecondViewModelHint = SecondViewModel.getMessage();
                    }
                    // Each slot number matches its bit in this group's mask: 1→0x2, 3→0x8, 4→0x10,
                    // 6→0x40, all inside 0x75a.
                    updateRegistration(1, SecondViewModelVisible);
                    updateRegistration(3, SecondViewModelEnabled);
                    updateRegistration(4, SecondViewModelIcon);
                    updateRegistration(6, SecondViewModelHint);


                    if (SecondViewModelVisible != null) {
                        // read secondViewModel.visible.get()
                        SecondViewModelVisibleGet = SecondViewModelVisible.get();
                    }
                    if (SecondViewModelEnabled != null) {
                        // read secondViewModel.enabled.get()
                        SecondViewModelEnabledGet = SecondViewModelEnabled.get();
                    }
                    if (SecondViewModelIcon != null) {
                        // read secondViewModel.icon.get()
                        SecondViewModelIconGet = SecondViewModelIcon.get();
                    }
                    if (SecondViewModelHint != null) {
                        // read secondViewModel.hint.get()
                        SecondViewModelHintGet = SecondViewModelHint.get();
                    }


                    // getUpgradePrompt receives the enabled, visible, hint and icon values in that
                    // order. A missing second model supplies false, false, null and 0.
                    if (FirstViewModel != null) {
                        // read firstViewModel.getMessage(secondViewModel.enabled.get(), secondViewModel.visible.get(), secondViewModel.hint.get(), secondViewModel.icon.get())
                        string2 = FirstViewModel.getUpgradePrompt(SecondViewModelEnabledGet, SecondViewModelVisibleGet, SecondViewModelHintGet, SecondViewModelIconGet);
                    }
            }
            // Mask 0x724 covers invalidation, either model, slot 2 (title) and slot 5 (type
            // index), and it feeds only the monthly button.
            if ((dirtyFlags & 0x724L) != 0) {

                    if (SecondViewModel != null) {
                        // read secondViewModel.title
                        SecondViewModelTitle = SecondViewModel.getTitle();
                        // read secondViewModel.color
                        SecondViewModelColor = SecondViewModel.getTypeIndex();
                    }
                    updateRegistration(2, SecondViewModelTitle);
                    updateRegistration(5, SecondViewModelColor);


                    if (SecondViewModelTitle != null) {
                        // read secondViewModel.title.get()
                        SecondViewModelTitleGet = SecondViewModelTitle.get();
                    }
                    if (SecondViewModelColor != null) {
                        // read secondViewModel.color.get()
                        SecondViewModelColorGet = SecondViewModelColor.get();
                    }


                    if (FirstViewModel != null) {
                        // read firstViewModel.getTitle(secondViewModel.title.get(), secondViewModel.color.get())
                        string3 = FirstViewModel.monthlyOffer(SecondViewModelTitleGet, SecondViewModelColorGet);
                    }
            }
            // 0x600 is only invalidation or a new first model, because no observable feeds the
            // disclaimer. TextUtils.isEmpty treats null and "" as empty, so a missing first model
            // or an empty disclaimer yields stringNotEmpty false.
            if ((dirtyFlags & 0x600L) != 0) {


                    if (FirstViewModel != null) {
                        // read firstViewModel.getDisclaimer()
                        string4 = FirstViewModel.getDisclaimer();
                    }


                // read !TextUtils.isEmpty(firstViewModel.getDisclaimer())
                stringNotEmpty = !TextUtils.isEmpty(string4);
            }
        }
        // Each view is written under the same mask as its reads above. A view whose inputs were
        // not recomputed is skipped, so its null local never overwrites the current text.
        if ((dirtyFlags & 0x724L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.monthlyButton, string3);
        }
        if ((dirtyFlags & 0x781L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.yearlyButton, string);
        }
        if ((dirtyFlags & 0x600L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.disclaimer, string4);
            // Visibility follows the emptiness check, so the disclaimer is hidden whenever its
            // text is null or empty.
            adapters.BindingAdapters.setVisible(this.disclaimer, stringNotEmpty);
        }
        if ((dirtyFlags & 0x75aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, string2);
        }
    }
}
