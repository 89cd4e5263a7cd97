/*
 * Abstract binding base that holds a ShadowLayout view; the constructor also receives a
 * ContextualActionBar and a Toolbar but keeps only the shadow layout in a field.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.widget.ContextualActionBar;
import com.zennerix.android.common.view.ShadowLayout;

public abstract class ActionBarBinding2 extends ViewDataBinding {
  public final ShadowLayout shadowLayout;

  protected ActionBarBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ContextualActionBar cab, Toolbar toolbar, ShadowLayout shadowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shadowLayout = shadowLayout;
  }
}
