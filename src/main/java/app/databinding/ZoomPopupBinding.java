/*
 * Abstract binding for the zoom popup layout that exposes its seven named views: lock and
 * expand-arrow icons, the expand container, the zoom text with its padding view, the expanded view
 * and the list. It has no variables; bind attaches a binding to an already inflated view, using
 * the default binding component unless one is passed.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

public abstract class ZoomPopupBinding extends ViewDataBinding {
  public final LinearLayout expandedView;

  public final TintedImageView zoomExpandArrow;

  public final LinearLayout zoomExpandContainer;

  public final ListView zoomList;

  public final TintedImageView zoomLock;

  public final TextView zoomText;

  public final View zoomTextPadding;

  protected ZoomPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout expandedView, TintedImageView zoomExpandArrow,
      LinearLayout zoomExpandContainer, ListView zoomList, TintedImageView zoomLock,
      TextView zoomText, View zoomTextPadding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expandedView = expandedView;
    this.zoomExpandArrow = zoomExpandArrow;
    this.zoomExpandContainer = zoomExpandContainer;
    this.zoomList = zoomList;
    this.zoomLock = zoomLock;
    this.zoomText = zoomText;
    this.zoomTextPadding = zoomTextPadding;
  }

  public static ZoomPopupBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ZoomPopupBinding bind(View view, Object component) {
    // The result is cast to ZoomPopupBinding, so the view is expected to come from the zoom_popup
    // layout.
    return (ZoomPopupBinding)ViewDataBinding.bind(component, view, R.layout.zoom_popup);
  }
}
