/*
 * Abstract binding for the page view fragment layout, exposing the page container and progress bar
 * and holding the PageViewModel2 that subclasses store through setViewModel. getViewModel returns
 * whatever was last stored, which is null before any set. The inflate overloads pass root and
 * attachToRoot unchanged to ViewDataBinding.inflateInternal, with the default or a given binding
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.ui.widget.PageViewContainer;

public abstract class PageViewBinding extends ViewDataBinding {
  public final PageViewContainer pageView;

  public final ProgressBar progressBar;

  protected PageViewModel2 viewModel;

  protected PageViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PageViewContainer pageView, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pageView = pageView;
    this.progressBar = progressBar;
  }

  public abstract void setViewModel(PageViewModel2 viewModel);

  public PageViewModel2 getViewModel() {
    return viewModel;
  }

  public static PageViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static PageViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_page_view, root, attachToRoot, component);
  }
}
