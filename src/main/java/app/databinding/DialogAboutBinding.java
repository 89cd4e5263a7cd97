/*
 * Abstract binding for the about-dialog layout, with no views or variables of its own; both
 * inflate methods build the layout through ViewDataBinding.inflateInternal, the short one with the
 * default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class DialogAboutBinding extends ViewDataBinding {

  protected DialogAboutBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static DialogAboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static DialogAboutBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent and attachToParent false, the caller must add the returned root view to a
    // container itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_about, null, false, component);
  }
}
