/*
 * Walks a menu item by item, replacing each icon with a tinted wrapper and recursing into
 * sub-menus, so one call covers every level.
 */
package menus;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints the icons of a menu, including the icons of its sub-menus.
 */
public final class MenuTint {

    private MenuTint() {
    }

    public static void tintIcons(Menu menu, ColorStateList colors) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate keeps the tint from reaching other drawables sharing the same state; wrap
                // lets DrawableCompat apply the tint list on older platforms.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTintList(icon, colors);
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) {
                tintIcons(item.getSubMenu(), colors);
            }
        }
    }
}
