/*
 * Abstract binding base for the note editor layout that keeps four views as final fields, one of
 * them an included tool binding. It offers a static inflate that builds a binding from the
 * note_editor_view layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.github.clans.fab.FloatingActionButton;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.ContentContainer;

public abstract class NoteEditorViewBinding extends ViewDataBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ToolItemBinding includedBinding;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ContentContainer contentContainer;

  protected NoteEditorViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View rootView, ToolItemBinding includedBinding, FloatingActionButton fab,
      ContentContainer contentContainer, FrameLayout frameLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootView = rootView;
    this.includedBinding = includedBinding;
    this.fab = fab;
    this.contentContainer = contentContainer;
  }

  /**
   * Inflates the layout with no parent and without attaching it, so the caller must add the root
   * view itself. The binding type is inferred from this method's return type.
   */
  @Deprecated
  public static NoteEditorViewBinding inflate(LayoutInflater inflater, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.note_editor_view, null, false, component);
  }
}
