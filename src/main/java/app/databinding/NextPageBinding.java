/*
 * Abstract binding for the next-page action button layout, carrying a PageViewModel2 that
 * subclasses set through setViewModel. The one-argument inflate uses the default binding
 * component, and both inflate the layout with no parent and without attaching it, leaving that to
 * the caller.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;

public abstract class NextPageBinding extends ViewDataBinding {

  protected PageViewModel2 viewModel;

  protected NextPageBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(PageViewModel2 viewModel);

  public static NextPageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static NextPageBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.action_btn_next_page, null, false, component);
  }
}
