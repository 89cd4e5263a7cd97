/*
 * Binds the paper promo banner to a PurchaseViewModel. The banner SVG is loaded on a full refresh,
 * and the add button is enabled only while the model reports no purchase. setViewModel registers
 * the model as local field 0 and sets bit 1. Model notifications set bit 1 for a whole-object
 * change or bit 2 for field id 34, and invalidateAll sets bit 4. executeBindings snapshots and
 * clears these bits before applying them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.zennerix.android.common.view.ShadowLayout;


public class PaperBannerBinding extends PaperBannerGridItemBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long mDirtyFlags = -1L;

	private final ShadowLayout shadowLayout;
	private final ImageView bannerImage;

	public PaperBannerBinding(DataBindingComponent component, View view) {
		this(component, view, ViewDataBinding.mapBindings(component, view, 4, INCLUDES, VIEW_IDS));
	}

	private PaperBannerBinding(DataBindingComponent component, View view, Object[] objects) {
		// Slot 3 is the dismiss button, found by id, and slot 2 is the add button. Slots 0 and 1
		// are the shadow layout and banner image kept in this class.
		super(component, view, 1, ((Button) (objects[3])), ((Button) (objects[2])));
		this.shadowLayout = ((ShadowLayout) objects[0]);
		this.shadowLayout.setTag(null);
		bannerImage = ((ImageView) objects[1]);
		this.bannerImage.setTag(null);
		this.addButton.setTag(null);
		this.setRootTag(view);
		this.invalidateAll();
	}

	private boolean onChangeViewModel(PurchaseViewModel model, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 1L;
			}

			return true;
		} else if (fieldId == 34) {
			synchronized(this) {
				mDirtyFlags |= 2L;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0L) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 4L;
		}

		this.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		if (localFieldId == 0) {
			return onChangeViewModel(((PurchaseViewModel) (object)), fieldId);
		} else {
			return false;
		}
	}

	@Override
	public void setViewModel(PurchaseViewModel viewModel) {
		// Registering first moves the change listener from any previous model to this one, so
		// later notifications reach onChangeViewModel under local field 0.
		this.updateRegistration(0, viewModel);
		this.mViewModel = viewModel;
		synchronized(this) {
			mDirtyFlags |= 1L;
		}

		this.notifyPropertyChanged(40);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		PurchaseViewModel model = mViewModel;
		// Mask 7 takes any of the three bits. Example: with no model set, purchased stays false
		// and the button is enabled. After the model reports a purchase via field 34, bit 2
		// triggers a pass and enabled becomes false.
		long viewModelFlags = dirtyFlags & 7L;
		boolean enabled;
		boolean purchased = false;
		if (viewModelFlags != 0L) {
			if (model != null) {
				purchased = model.isPurchased();
			}

			// The button stays usable only until the purchase is made.
			enabled = !purchased;
		} else {
			enabled = false;
		}

		// Only the full-refresh bit reloads the image, so purchase changes leave it alone.
		if ((dirtyFlags & 4L) != 0L) {
			adapters.BindingAdapters.loadSvg(bannerImage, "promo/paper_banner.svg", null, true);
		}

		if (viewModelFlags != 0L) {
			adapters.BindingAdapters.setEnabled(addButton, enabled);
		}
	}

	static {
		VIEW_IDS = new SparseIntArray();
		INCLUDES = null;
		VIEW_IDS.put(R.id.dismiss, 3);
	}
}
