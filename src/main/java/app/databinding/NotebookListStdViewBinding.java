/*
 * Inflates the notebook_list_std_view layout and wraps its root, which must be a TextView. Nothing
 * else in the layout is exposed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldabex.take.notes.R;

import java.util.Objects;

public final class NotebookListStdViewBinding {
  private final TextView rootView;

  private NotebookListStdViewBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static NotebookListStdViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NotebookListStdViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added only when attachToParent is true, so parent may be
    // null only when that flag is false.
    View root = inflater.inflate(R.layout.notebook_list_std_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotebookListStdViewBinding bind(View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    return new NotebookListStdViewBinding((TextView) rootView);
  }
}
