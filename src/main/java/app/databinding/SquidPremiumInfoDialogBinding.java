/*
 * Declares the binding for the activity_squid_premium_info_dialog layout, whose constructor takes
 * a toolbar and a fragment container view. inflate creates the binding without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.aldabex.take.notes.R;

public abstract class SquidPremiumInfoDialogBinding extends ViewDataBinding {
  protected SquidPremiumInfoDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar actionBar, FragmentContainerView content) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static SquidPremiumInfoDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SquidPremiumInfoDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent and attachToParent set to false, the caller must attach the returned root
    // itself.
    return (SquidPremiumInfoDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_squid_premium_info_dialog, null, false, component);
  }
}
