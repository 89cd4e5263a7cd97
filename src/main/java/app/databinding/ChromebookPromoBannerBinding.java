/*
 * Abstract binding for the promo banner grid item; it holds the banner image and title text for a
 * generated subclass to fill. The three-argument inflate passes the default binding component to
 * the four-argument form. That form inflates the grid item layout into the given parent and
 * attaches it only when asked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class ChromebookPromoBannerBinding extends ViewDataBinding {
	public final ImageView bannerImage;
	public final TextView titleText;

	protected ChromebookPromoBannerBinding(Object bindingComponent, View root, int localFieldCount, Button dismissButton, ImageView bannerImage, Button learnMoreButton, TextView titleText) {
		super(bindingComponent, root, localFieldCount);
		this.bannerImage = bannerImage;
		this.titleText = titleText;
	}

	/**
	 * Callers without a custom binding component use this overload.
	 */
	public static ChromebookPromoBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static ChromebookPromoBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object component) {
		return (ChromebookPromoBannerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chromebook_promo_banner_grid_item, parent, attachToParent, component);
	}
}
