/*
 * Declares the binding for the dialog_premium_item layout. It holds a PremiumItemTexts presenter
 * and a LibItemViewModel item that subclasses set and these getters return.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.PremiumItemTexts;
import com.aldabex.take.notes.ui.LibItemViewModel;

public abstract class PremiumItemBinding extends ViewDataBinding {
  /**
   * Stays null until setPresenter is called.
   */
  protected PremiumItemTexts mPresenter;

  protected LibItemViewModel mItem;

  protected PremiumItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPresenter(PremiumItemTexts presenter);

  public abstract void setItem(LibItemViewModel item);

  public static PremiumItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PremiumItemBinding bind(View view, Object component) {
    // Binds a view that has already been inflated instead of inflating one. The view must come
    // from dialog_premium_item for the cast to hold.
    return (PremiumItemBinding) ViewDataBinding.bind(component, view, R.layout.dialog_premium_item);
  }

  public PremiumItemTexts getPresenter() {
    return mPresenter;
  }

  public LibItemViewModel getItem() {
    return mItem;
  }
}
