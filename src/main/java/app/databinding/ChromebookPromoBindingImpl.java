/*
 * Binds the promo banner on a full refresh: it loads the banner SVG from its asset path into the
 * image and hands the title to the text adapter. Only invalidateAll sets a dirty bit. The dismiss
 * and learn-more buttons are found by view id and sit in slots 4 and 3. The root, title and image
 * take slots 0 to 2 by tag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.ShadowLayout;


public class ChromebookPromoBindingImpl extends ChromebookPromoBannerBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	// Previous value handed to the text adapter on the last binding pass.
	private boolean mBannerShown;
	private long mDirtyFlags = -1L;

	private final ShadowLayout shadowLayout;

	public ChromebookPromoBindingImpl(DataBindingComponent component, View view) {
		this(component, view, ViewDataBinding.mapBindings(component, view, 5, INCLUDES, VIEW_IDS));
	}

	private ChromebookPromoBindingImpl(DataBindingComponent component, View view, Object[] objects) {
		super(component, view, 0, ((Button) (objects[4])), ((ImageView) (objects[2])), ((Button) (objects[3])), ((TextView) (objects[1])));
		this.bannerImage.setTag(null);
		this.shadowLayout = ((ShadowLayout) objects[0]);
		this.shadowLayout.setTag(null);
		this.titleText.setTag(null);
		this.setRootTag(view);
		this.invalidateAll();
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
			mDirtyFlags = 1L;
		}

		this.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Accepts any variable id without storing the value, so setting a variable changes nothing
		// in the bound views.
		return true;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		long initialFlags = dirtyFlags & 1L;
		if (initialFlags != 0L) {
			adapters.BindingAdapters.loadSvg(bannerImage, "promo/chromebook_promo_banner.svg", null, true);
			// mBannerShown is still false on the first pass, so the adapter receives false as the
			// prior state and true as the new one.
			adapters.BindingAdapters.setTextShown(titleText, mBannerShown, true);
		}

		if (initialFlags != 0L) {
			// After this assignment, a repeat full refresh from invalidateAll passes true for both
			// the prior and the new state.
			mBannerShown = true;
		}

	}

	static {
		INCLUDES = null;
		VIEW_IDS = new SparseIntArray();
		VIEW_IDS.put(R.id.learn_more, 3);
		VIEW_IDS.put(R.id.dismiss, 4);
	}
}
