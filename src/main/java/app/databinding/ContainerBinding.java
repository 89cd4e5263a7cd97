/*
 * Abstract binding base that exposes an included ToggleItemBinding as container and holds the
 * PageViewModel a subclass stores through setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel;

public abstract class ContainerBinding extends ViewDataBinding {
  public final ToggleItemBinding container;

  protected PageViewModel viewModel;

  protected ContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToggleItemBinding container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  public abstract void setViewModel(PageViewModel viewModel);
}
