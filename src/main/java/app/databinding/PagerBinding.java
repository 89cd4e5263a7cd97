/*
 * Abstract binding for the background-picker layout that exposes its ViewPager and declares
 * setViewModel for a BackgroundPicker. Both inflate overloads go through
 * ViewDataBinding.inflateInternal, the shorter one with the default binding component, passing
 * root and attachToRoot unchanged.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.BackgroundPicker;

public abstract class PagerBinding extends ViewDataBinding {
  public final ViewPager pager;

  protected PagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
  }

  public static PagerBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static PagerBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.background_picker, root, attachToRoot, component);
  }

  public abstract void setViewModel(BackgroundPicker viewModel);
}
