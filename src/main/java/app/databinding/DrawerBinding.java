/*
 * Plain view binding for the navigation drawer: bind treats the root view itself as the navigation
 * view and looks up three child views by ID, returning a binding that holds all four or throwing
 * if any child is missing.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.SquidNavigationView;
import com.zennerix.android.common.view.ShadowLayout;
import com.zennerix.android.common.view.TintedImageView;

public final class DrawerBinding {
    @NonNull
    public final SquidNavigationView navigationView;
    @NonNull
    public final ShadowLayout toolbarShadow;
    @NonNull
    public final TintedImageView helpButton;
    @NonNull
    public final TintedImageView settingsButton;

    private DrawerBinding(@NonNull SquidNavigationView root, @NonNull SquidNavigationView navigationView,
            @NonNull ShadowLayout toolbarShadow, @NonNull TintedImageView helpButton,
            @NonNull TintedImageView settingsButton) {
        this.navigationView = navigationView;
        this.toolbarShadow = toolbarShadow;
        this.helpButton = helpButton;
        this.settingsButton = settingsButton;
    }

    @NonNull
    public static DrawerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID before searching, so breaking out of this block leaves id
        // naming the first view that was not found, and the code after the block builds the error
        // from it.
        missingId: {
            SquidNavigationView navigationView = (SquidNavigationView) rootView;

            id = R.id.drawer_toolbar_shadow;
            ShadowLayout toolbarShadow = (ShadowLayout) views.ViewFinder.findChildViewById(rootView, R.id.drawer_toolbar_shadow);
            if (toolbarShadow == null) {
                break missingId;
            }

            id = R.id.help;
            TintedImageView helpButton = (TintedImageView) views.ViewFinder.findChildViewById(rootView, R.id.help);
            if (helpButton == null) {
                break missingId;
            }

            id = R.id.settings;
            TintedImageView settingsButton = (TintedImageView) views.ViewFinder.findChildViewById(rootView, R.id.settings);
            if (settingsButton == null) {
                break missingId;
            }

            // The root is cast a second time as the constructor's root argument, which the
            // constructor does not keep.
            return new DrawerBinding((SquidNavigationView) rootView, navigationView, toolbarShadow, helpButton,
                    settingsButton);
        }
        // getResourceName turns the numeric ID into its full resource name so the exception
        // message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
