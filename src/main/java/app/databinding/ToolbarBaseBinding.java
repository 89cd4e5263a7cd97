/*
 * Abstract binding base for a toolbar layout that keeps its action button and holds a handler and
 * a view model. Subclasses store these through the abstract setters, and the getters return them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.LibItemBindingViewModel;
import com.aldabex.take.notes.ui.PremiumItemTexts2;

public abstract class ToolbarBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @Bindable
  protected LibItemBindingViewModel mHandler;

  @Bindable
  protected PremiumItemTexts2 mViewModel;

  protected ToolbarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, Button actionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
  }

  public abstract void setHandler(@Nullable LibItemBindingViewModel handler);

  public abstract void setViewModel(@Nullable PremiumItemTexts2 viewModel);

  /**
   * Returns null until a subclass's setHandler has stored a handler; the same holds for
   * getViewModel and setViewModel.
   */
  public LibItemBindingViewModel getHandler() {
    return mHandler;
  }

  public PremiumItemTexts2 getViewModel() {
    return mViewModel;
  }
}
