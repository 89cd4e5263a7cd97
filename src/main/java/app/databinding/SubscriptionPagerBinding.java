/*
 * Declares the binding for the subscription_pager_view layout. It exposes the container
 * LinearLayout and a LayoutTransitioningImageView, keeps a SubscriptionPage and a
 * SubscriptionPageTexts view model, and inflates through the data binding library. Subclasses
 * implement setPage and setViewModel to store these values and schedule a rebind, and the getters
 * return whatever was stored last, null before any setter runs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.SubscriptionPage;
import com.aldabex.take.notes.ui.SubscriptionPageTexts;
import com.aldabex.take.notes.ui.widget.LayoutTransitioningImageView;

public abstract class SubscriptionPagerBinding extends ViewDataBinding {
  public final LinearLayout container;

  public final LayoutTransitioningImageView image;

  protected SubscriptionPage mPage;

  protected SubscriptionPageTexts mViewModel;

  protected SubscriptionPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, LayoutTransitioningImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.image = image;
  }

  public static SubscriptionPagerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionPagerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The library chooses the binding class registered for this layout id, and this cast relies on
    // that choice.
    return (SubscriptionPagerBinding) ViewDataBinding.inflateInternal(inflater, com.aldabex.take.notes.R.layout.subscription_pager_view, parent, attachToParent, component);
  }

  public abstract void setPage(SubscriptionPage page);

  public abstract void setViewModel(SubscriptionPageTexts viewModel);

  public SubscriptionPage getPage() {
    return mPage;
  }

  public SubscriptionPageTexts getViewModel() {
    return mViewModel;
  }
}
