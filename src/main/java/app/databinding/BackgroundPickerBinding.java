/*
 * Abstract binding for the background picker screen: it exposes the included tab toolbar and the
 * content frame, and keeps the expanded flag for a subclass to apply. inflate builds the layout
 * without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class BackgroundPickerBinding extends ViewDataBinding {
	/**
	 * Written by setExpanded in the subclass and read on each binding pass.
	 */
	protected boolean expanded;
	public final TabsBinding toolbar;
	public final FrameLayout contentLayout;

	protected BackgroundPickerBinding(Object bindingComponent, View root, int localFieldCount, TabsBinding toolbar, FrameLayout contentLayout) {
		super(bindingComponent, root, localFieldCount);
		this.toolbar = toolbar;
		this.contentLayout = contentLayout;
	}

	@Deprecated
	public static BackgroundPickerBinding inflate(LayoutInflater inflater, Object component) {
		return (BackgroundPickerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_background_picker, null, false, component);
	}

	public abstract void setExpanded(boolean expanded);
}
