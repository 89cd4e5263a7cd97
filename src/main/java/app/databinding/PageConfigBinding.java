/*
 * Holds the toolbar include binding and the content container of the page configuration layout,
 * plus an editable flag that subclasses receive through setEditable.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class PageConfigBinding extends ViewDataBinding {
  public final FrameLayout container;

  public final TabsBinding toolbar;

  protected boolean mEditable;

  protected PageConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabsBinding toolbar, FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.container = container;
  }

  public abstract void setEditable(boolean editable);

  /**
   * Inflates activity_page_config with no parent and without attaching it, using the given binding
   * component. The cast assumes that layout's binding extends this class.
   */
  @Deprecated
  public static PageConfigBinding inflate(LayoutInflater inflater, Object component) {
    return (PageConfigBinding) ViewDataBinding.inflateInternal(inflater, com.aldabex.take.notes.R.layout.activity_page_config, null, false, component);
  }
}
