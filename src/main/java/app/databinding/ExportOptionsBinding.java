/*
 * Binds the export configuration options: radio groups for the page range, for note or PDF format
 * and for PNG or JPG image format, plus a zip check box. The views are located through the id
 * table and handed to the parent. No expression drives them, because executeBindings only clears
 * the dirty flags, so a binding pass leaves every view untouched.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public class ExportOptionsBinding extends DialogExportConfigBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;

	private long mDirtyFlags = -1L;
	private final LinearLayout optionsLayout;

	public ExportOptionsBinding(DataBindingComponent component, View view) {
		// Eleven slots: 0 is the root LinearLayout, taken by tag, and 1 to 10 are the radio
		// groups, radio buttons and check box listed in VIEW_IDS.
		this(component, view, ViewDataBinding.mapBindings(component, view, 11, INCLUDES, VIEW_IDS));
	}

	private ExportOptionsBinding(DataBindingComponent component, View view, Object[] objects) {
		super(component, view, 0, ((CheckBox) (objects[10])), ((RadioButton) (objects[2])), ((RadioGroup) (objects[7])), ((RadioGroup) (objects[4])), ((RadioGroup) (objects[1])), ((RadioButton) (objects[9])), ((RadioButton) (objects[6])), ((RadioButton) (objects[5])), ((RadioButton) (objects[8])), ((RadioButton) (objects[3])));
		this.optionsLayout = ((LinearLayout) objects[0]);
		this.optionsLayout.setTag(null);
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
		// No observable fields are registered (the local field count is 0), so every change report
		// is ignored.
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized(this) {
			mDirtyFlags = 0L;
		}
	}

	static {
		VIEW_IDS = new SparseIntArray();
		INCLUDES = null;
		VIEW_IDS.put(R.id.radio_btn_group_pages, 1);
		VIEW_IDS.put(R.id.radio_btn_entire_note, 2);
		VIEW_IDS.put(R.id.radio_btn_this_page, 3);
		VIEW_IDS.put(R.id.radio_btn_group_file_format_pdf_note, 4);
		VIEW_IDS.put(R.id.radio_btn_pdf, 5);
		VIEW_IDS.put(R.id.radio_btn_note, 6);
		VIEW_IDS.put(R.id.radio_btn_group_file_format_image, 7);
		VIEW_IDS.put(R.id.radio_btn_png, 8);
		VIEW_IDS.put(R.id.radio_btn_jpg, 9);
		VIEW_IDS.put(R.id.check_box_zip, 10);
	}
}
