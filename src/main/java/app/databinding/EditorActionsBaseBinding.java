/*
 * Abstract binding base with no view fields that holds two bindable variables, a handler and a
 * view model. Concrete subclasses store these through the two abstract setters.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.LibItemBindingViewModel;
import com.aldabex.take.notes.ui.PremiumItemTexts2;

public abstract class EditorActionsBaseBinding extends ViewDataBinding {
  @Bindable
  protected LibItemBindingViewModel mHandler;

  @Bindable
  protected PremiumItemTexts2 mViewModel;

  protected EditorActionsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHandler(@Nullable LibItemBindingViewModel handler);

  public abstract void setViewModel(@Nullable PremiumItemTexts2 viewModel);
}
