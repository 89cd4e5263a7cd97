/*
 * Declares the binding for the page_config_content layout. It exposes two child bindings,
 * headerLayout and contentLayout, and keeps a PageViewModel that a subclass stores through
 * setViewModel. Instances are created by inflating through the data binding library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel;

public abstract class PageConfigContentBinding extends ViewDataBinding {
  public final AbstractSpinnerBinding headerLayout;

  public final ContainerBinding contentLayout;

  protected PageViewModel mViewModel;

  protected PageConfigContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AbstractSpinnerBinding headerLayout, ContainerBinding contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
  }

  public abstract void setViewModel(PageViewModel viewModel);

  public static PageConfigContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Uses the library's default binding component, while the deprecated overload below lets a
    // caller pass a specific component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PageConfigContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The library picks the binding class registered for this layout id, and this cast relies on
    // that choice.
    return (PageConfigContentBinding) ViewDataBinding.inflateInternal(inflater, com.aldabex.take.notes.R.layout.page_config_content, parent, attachToParent, component);
  }
}
