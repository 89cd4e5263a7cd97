/*
 * Abstract binding base for the password dialog layout that exposes its text input layout and
 * progress bar. It stores a bindable text-input view model, which a subclass sets. Callers use the
 * one-argument inflate, which supplies the default binding component to the deprecated overload.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.aldabex.take.notes.R;

public abstract class PasswordDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ProgressBar progressBar;

  @Bindable
  protected com.aldabex.take.notes.binding.viewmodel.TextInputViewModel mViewModel;

  protected PasswordDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout passwordLayout, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.passwordLayout = passwordLayout;
    this.progressBar = progressBar;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes the default binding component, so callers need not pick one.
    return PasswordDialogBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates dialog_password with no parent and unattached, leaving it to the caller to place the
   * root view.
   */
  @Deprecated
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_password, null, false, component);
  }

  public abstract void setViewModel(@Nullable com.aldabex.take.notes.binding.viewmodel.TextInputViewModel viewModel);
}
