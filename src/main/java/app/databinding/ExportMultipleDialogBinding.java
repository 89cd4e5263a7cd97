/*
 * Abstract binding for the multiple-export dialog. It holds the format list, progress views, text
 * fields and the share, cancel and close controls, along with a listener and a view model that a
 * generated subclass binds into them. Both setters are abstract so the subclass can mark its dirty
 * bits and rebind; the getters only return what is stored. inflate uses the default component
 * unless one is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ExportMultipleDialogViewModel;
import com.aldabex.take.notes.ui.ExportProgressTextProvider;
import com.zennerix.android.common.view.TintedImageView;

public abstract class ExportMultipleDialogBinding extends ViewDataBinding {

	public final Button cancelButton;
	public final RecyclerView formatList;
	public final View separator;
	public final TintedImageView closeIcon;
	public final View progressContainer;
	public final TextView titleText;
	public final TextView subtitleText;
	public final ProgressBar progressBar;
	public final TextView statusText;
	public final TextView sizeText;
	public final TextView pagesText;
	public final Button shareButton;
	public final TextView hintText;
	/**
	 * Supplies export progress text; it is read through getListener and assigned by the subclass's
	 * setListener.
	 */
	protected ExportProgressTextProvider exportListener;
	/**
	 * Dialog state that the subclass reads on its binding passes; it stays null until a subclass
	 * assigns it.
	 */
	protected ExportMultipleDialogViewModel viewModel;

	protected ExportMultipleDialogBinding(Object bindingComponent, View root, int localFieldCount, Button cancelButton, RecyclerView formatList, View separator, TintedImageView closeIcon, View progressContainer, TextView unusedText, TextView titleText, TextView subtitleText, ProgressBar progressBar, TextView statusText, TextView sizeText, TextView pagesText, Guideline guideline, Guideline guideline1, Guideline guideline2, Button shareButton, TextView hintText) {
		super(bindingComponent, root, localFieldCount);
		this.cancelButton = cancelButton;
		this.formatList = formatList;
		this.separator = separator;
		this.closeIcon = closeIcon;
		this.progressContainer = progressContainer;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.progressBar = progressBar;
		this.statusText = statusText;
		this.sizeText = sizeText;
		this.pagesText = pagesText;
		this.shareButton = shareButton;
		this.hintText = hintText;
	}

	public static ExportMultipleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ExportMultipleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object component) {
		// Inflates the export dialog layout into parent, attaching it only when attachToParent is
		// true, and casts the result to this type.
		return (ExportMultipleDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_export_multiple, parent, attachToParent, component);
	}

	public abstract void setListener(ExportProgressTextProvider listener);

	public abstract void setViewModel(ExportMultipleDialogViewModel viewModel);

	public ExportProgressTextProvider getListener() {
		return exportListener;
	}

	public ExportMultipleDialogViewModel getViewModel() {
		return viewModel;
	}
}
