/*
 * Inflates the dialog_pick_page layout and wraps its FrameLayout root and the NumberPicker found
 * by id, failing at once when the picker is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.aldabex.take.notes.R;


public final class DialogPickPageBinding {
  private final FrameLayout rootView;

  public final NumberPicker picker;

  private DialogPickPageBinding(FrameLayout rootView, NumberPicker picker) {
    this.rootView = rootView;
    this.picker = picker;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DialogPickPageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPickPageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand, so when attachToParent is true, parent must
    // be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_pick_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogPickPageBinding bind(View rootView) {
    int id;
    // The labeled block sends every missing view to one shared error path. Here a missing picker
    // ends in a NullPointerException that names the id's resource name.
    missingId: {
      NumberPicker picker = (NumberPicker) views.ViewFinder.findChildViewById(rootView, R.id.picker);
      if (picker == null) {
        id = R.id.picker;
        break missingId;
      }

      return new DialogPickPageBinding((FrameLayout) rootView, picker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
