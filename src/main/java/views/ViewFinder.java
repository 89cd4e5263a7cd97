/*
 * Searches each direct child of a root in turn and returns the first match. A view carrying the
 * root's own id is never returned, and duplicate ids resolve to the earliest child.
 */
package views;

import android.view.View;
import android.view.ViewGroup;

/** Looks up the views of a view-binding layout. */
public class ViewFinder {
    private ViewFinder() {
    }

    /** The view with this id under one of the root's children (not the root itself), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup rootViewGroup = (ViewGroup) rootView;
        final int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The result is cast to T unchecked, so a wrong type fails only when the caller uses
            // it.
            final T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
