/*
 * Abstract binding base for a contextual toolbar layout; of the three views its constructor
 * receives, only the shadow layout is kept as a field, and the action bar and toolbar arguments
 * are dropped.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.widget.ContextualActionBar;
import com.zennerix.android.common.view.ShadowLayout;

public abstract class ContextualToolbarBinding extends ViewDataBinding {
    @NonNull
    public final ShadowLayout toolbarShadow;

    protected ContextualToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ContextualActionBar cab, Toolbar toolbar, ShadowLayout toolbarShadow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbarShadow = toolbarShadow;
    }
}
