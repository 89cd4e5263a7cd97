/*
 * Abstract binding for the landing page: it exposes the action bar, a floating action menu with
 * its import and new-note buttons, the drawer, the included drawer layout's own binding and an
 * overlay view as public final fields. Both inflate forms inflate R.layout.landing_page without a
 * parent, and the one-argument form supplies the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.aldabex.take.notes.R;

public abstract class LandingPageBinding extends ViewDataBinding {

    public final View actionBar;
    public final FloatingActionButton importNoteButton;
    public final FloatingActionButton importPapyrButton;
    public final FloatingActionButton importPdfButton;
    public final FloatingActionMenu actionMenu;
    public final FloatingActionButton newDefaultNoteButton;
    public final FloatingActionButton newNoteFromBackgroundButton;
    public final DrawerLayout drawerLayout;
    /**
     * Binding of the included layout rather than its root view; it is null when the subclass finds
     * no view in the include's slot.
     */
    public final DrawerBinding toolbarBinding;
    public final View overlayView;

    /**
     * Each view argument is cast by the subclass from a slot of its mapped array, so the argument
     * order must follow those casts.
     */
    protected LandingPageBinding(Object _bindingComponent, View _root, int _localFieldCount, View actionBar, FloatingActionButton importNoteButton, FloatingActionButton importPapyrButton, FloatingActionButton importPdfButton, FloatingActionMenu actionMenu, FloatingActionButton newDefaultNoteButton, FloatingActionButton newNoteFromBackgroundButton, DrawerLayout drawerLayout, DrawerBinding toolbarBinding, FrameLayout notesFrame, View overlayView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBar = actionBar;
        this.importNoteButton = importNoteButton;
        this.importPapyrButton = importPapyrButton;
        this.importPdfButton = importPdfButton;
        this.actionMenu = actionMenu;
        this.newDefaultNoteButton = newDefaultNoteButton;
        this.newNoteFromBackgroundButton = newNoteFromBackgroundButton;
        this.drawerLayout = drawerLayout;
        this.toolbarBinding = toolbarBinding;
        this.overlayView = overlayView;
    }
    public static LandingPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives {@link LayoutInflater} that may have Factory and Factory2 to help inflate
     * Views. If a precise LayoutInflater is not required, consider using method {@link inflate(LayoutInflater)}.
     */
    @Deprecated
    public static LandingPageBinding inflate(LayoutInflater inflater,
        Object bindingComponent) {
        // A null parent with attachToRoot false gives the root no container layout params until
        // the caller attaches it.
        return (LandingPageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.landing_page, null, false, bindingComponent);
    }
}
