/*
 * Abstract data-binding base for the main content layout. It keeps four view references and three
 * bindable view-model fields; the setters are abstract so a subclass decides how a new model is
 * stored and rebound, and the getters return whatever the protected fields currently hold, which
 * is null until something sets them.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

/**
 * Abstract base for the main content binding. Of the view references, only manage may be
 * null, and the toolbar argument is not stored.
 */
public abstract class MainContentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final FrameLayout container;
    @Nullable
    public final ButtonPanelBinding manage;
    @NonNull
    public final AbstractDialogButtonsBinding subscribe;
    @Bindable
    protected PremiumPriceTexts toolbarViewModel;
    @Bindable
    protected SwitchableSubViewModel navViewModel;
    @Bindable
    protected PurchaseViewModel settingsViewModel;

    protected MainContentBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar,
            LinearLayout content, FrameLayout container, ButtonPanelBinding manage,
            AbstractDialogButtonsBinding subscribe) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.container = container;
        // Stored as given with no null check; the NonNull annotations on the other fields are not
        // enforced at runtime either.
        this.manage = manage;
        this.subscribe = subscribe;
    }

    public abstract void setSettingsViewModel(@Nullable PurchaseViewModel settingsViewModel);

    public abstract void setToolbarViewModel(@Nullable PremiumPriceTexts toolbarViewModel);

    public abstract void setNavViewModel(@Nullable SwitchableSubViewModel navViewModel);

    @Nullable
    public PurchaseViewModel getSettingsViewModel() {
        return settingsViewModel;
    }

    @Nullable
    public PremiumPriceTexts getToolbarViewModel() {
        return toolbarViewModel;
    }

    @Nullable
    public SwitchableSubViewModel getNavViewModel() {
        return navViewModel;
    }
}
