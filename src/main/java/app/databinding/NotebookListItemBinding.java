/*
 * Wraps the notebook_list_item layout, whose root view is itself the title TextView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldabex.take.notes.R;

import java.util.Objects;

public final class NotebookListItemBinding {
  private final TextView rootView;

  public final TextView title;

  private NotebookListItemBinding(TextView rootView, TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static NotebookListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notebook_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotebookListItemBinding bind(View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // The root and the title are the same object. A null root fails in requireNonNull with the
    // message rootView, and a root that is not a TextView fails this cast.
    TextView title = (TextView) rootView;

    return new NotebookListItemBinding(title, title);
  }
}
