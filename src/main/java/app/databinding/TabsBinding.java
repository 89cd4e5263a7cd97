/*
 * Abstract data-binding base for a tab bar layout. It exposes the TabLayout, a ShadowLayout and a
 * bindable visible flag, which a concrete subclass applies through setVisible.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.zennerix.android.common.view.ShadowLayout;

/**
 * Databinding base class for the provided `Binding` layout
 */
@SuppressWarnings("all")
public abstract class TabsBinding extends ViewDataBinding {

    @Bindable
    protected boolean visible;

    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final ShadowLayout shadowLayout;

    /**
     * The first three arguments go to ViewDataBinding, and tabs and shadow_layout become public
     * fields.
     */
    protected TabsBinding(Object _bindingComponent, View _root, int _localFieldCount
     , TabLayout tabs, Toolbar toolbar, ShadowLayout shadow_layout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabs = tabs;
        this.shadowLayout = shadow_layout;
    }

    /**
     * Sets the backing field for the `visible` property.
     */
    public abstract void setVisible(boolean newValue);
}
