/*
 * Binds a note grid item by finding six child views under a LinearLayout root and keeping them in
 * final fields. inflate builds the view from note_grid_item_content and then delegates to bind.
 * bind throws a NullPointerException that names the first required view it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.CheckableTintedImageView;

public final class NoteGridItemBinding {
  public final TextView modified;

  public final TextView name;

  public final CheckableTintedImageView star;

  public final FrameLayout starTouchArea;

  public final ImageView thumbnail;

  public final FrameLayout trash;

  private NoteGridItemBinding(LinearLayout rootView, TextView modified,
      TextView name, LinearLayout root,
      CheckableTintedImageView star, FrameLayout starTouchArea,
      ImageView thumbnail, FrameLayout trash) {
    this.modified = modified;
    this.name = name;
    this.star = star;
    this.starTouchArea = starTouchArea;
    this.thumbnail = thumbnail;
    this.trash = trash;
  }

  public static NoteGridItemBinding bind(View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // id is assigned before each lookup, so when a lookup returns null and the block is left, id
    // still names that view. For example, a missing star leaves id at R.id.star.
    missingId: {
      id = R.id.modified;
      TextView modified = (TextView) views.ViewFinder.findChildViewById(rootView, R.id.modified);
      if (modified == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) views.ViewFinder.findChildViewById(rootView, R.id.name);
      if (name == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a LinearLayout throws ClassCastException here rather
      // than the missing-view error.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.star;
      CheckableTintedImageView star = (CheckableTintedImageView) views.ViewFinder.findChildViewById(rootView, R.id.star);
      if (star == null) {
        break missingId;
      }

      id = R.id.star_touch_area;
      FrameLayout starTouchArea = (FrameLayout) views.ViewFinder.findChildViewById(rootView, R.id.star_touch_area);
      if (starTouchArea == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) views.ViewFinder.findChildViewById(rootView, R.id.thumbnail);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.trash;
      FrameLayout trash = (FrameLayout) views.ViewFinder.findChildViewById(rootView, R.id.trash);
      if (trash == null) {
        break missingId;
      }

      return new NoteGridItemBinding(root, modified, name, root, star,
          starTouchArea, thumbnail, trash);
    }
    // Reached only by a break out of the labelled block; getResourceName turns the failing id into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static NoteGridItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that the returned view is the item root, then attaches
    // it by hand. parent must therefore be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.note_grid_item_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
