/*
 * View binding without data binding for the notebook list fragment, whose whole layout is one
 * ListView: inflate creates the view unattached, adds it to the parent only when asked, then bind
 * casts the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldabex.take.notes.R;

import java.util.Objects;

public final class NotebookListBinding {
  private final ListView rootView;

  private NotebookListBinding(ListView rootView, ListView list) {
    this.rootView = rootView;
  }

  public ListView getRoot() {
    return rootView;
  }

  public static NotebookListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notebook_list, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotebookListBinding bind(View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // Throws ClassCastException if the root is not a ListView.
    ListView list = (ListView) rootView;

    return new NotebookListBinding(list, list);
  }
}
