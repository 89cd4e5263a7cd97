/*
 * Builds the settings screen as a list of headers. onBuildHeaders loads the headers from an XML
 * resource, sets the premium title, removes headers that do not apply, and records the first
 * selectable header and each header's index. setListAdapter then replaces the framework's adapter
 * with HeaderAdapter, which draws category rows as disabled dividers and normal rows with an icon,
 * title and summary. Header clicks either start a separate about activity or go to the superclass,
 * and the selected index survives state saves under "lastSelectedHeaderKey". onCreate reads the
 * cached headers after super.onCreate to open a section named in the "display_section" extra.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.databinding.Observable;

import com.dorderix.supads.activity.AboutActivity;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.utils.StylusUtils;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.DebugFlags;
import navigation.Navigator;

import java.util.ArrayList;
import java.util.List;

public class PreferencesActivity extends BasePreferencesActivity {

	/**
	 * Allow-list checked by isValidFragment; a preference fragment missing from this array is
	 * refused when the framework loads it by class name.
	 */
	private static final String[] FRAGMENT_CLASS_NAMES = new String[] {
			PreferencesFragmentNoteEditor.class.getName(),
			PreferencesFragmentInput.class.getName(),
            PreferencesFragmentNoteDefaults.class.getName(),
            PreferencesFragmentBackup.class.getName(),
            PreferencesFragmentLocalBackup.class.getName(),
            PreferencesFragmentPresentation.class.getName(),
			PreferencesFragmentCloudServices.class.getName(),
			PreferencesFragmentStorageProviders.class.getName(),
			PreferencesFragmentHelp.class.getName(),
			PreferencesFragmentAbout.class.getName(),
			PreferencesFragmentDev.class.getName() };

	/**
	 * Cached list of headers
	 */
	private List<Header> headers;

    /**
     * Maps each header id to its position in the final list, after all removals in onBuildHeaders.
     */
    private final LongSparseArray<Integer> headerIndexById = new LongSparseArray<Integer>();

	/**
	 * The first selectable header, displayed initially
	 */
	private Header initialHeader;

	/**
	 * Index of last selected header
	 */
	private int selectedHeaderIndex;

	private Observable.OnPropertyChangedCallback headersChangedCallback = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			// when headers change, we want to change the displayed headers immediately
			invalidateHeaders();
		}
	};

	@Override
	public boolean hasHeaders() {
		// True only while the list view is visible and no preference manager is attached, which is
		// how this screen tells that the header list is showing.
		return getListView().isShown() && getPreferenceManager() == null;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// only the known preference fragments may be loaded
		for (String fragmentClassName : FRAGMENT_CLASS_NAMES) {
			// Exact match on fully qualified class names, so a subclass or moved fragment class
			// does not pass.
			if (fragmentClassName.equals(fragmentName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Search for the header with the id
	 */
	private Header findHeaderById(List<Header> target, long id) {
		// Linear scan that returns the first header with this id, or null when none matches.
		for (Header header : target) {
			if (header.id == id) {
				return header;
			}
		}
		return null;
	}

	/**
	 * Set the indexed header's state to checked
	 */
	private void selectHeader(int headerIndex) {
		// select the header
		getListView().setItemChecked(headerIndex, true);

		// animate the scroll view to the header position
		getListView().smoothScrollToPosition(headerIndex);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
		// Keeps the same list object the framework fills, so the removals below also apply to the
		// cached headers.
		headers = target;

		{
            // Show "Premium" or "Manage subscription" depending on whether premium is active
            final Header premiumHeader = findHeaderById(target, R.id.pref_header_premium);
            if (premiumHeader != null) {
                // The title resource is chosen only when headers are built, so a later
                // subscription change shows only after a rebuild.
                premiumHeader.titleRes = AbstractApp.getPurchaseLibrary().hasSubscription() ?
                        R.string.pref_header_premium_title_manage
                        : R.string.pref_header_premium_title;
            }
        }

		// strip the stylus header if there is no stylus input
		if (!StylusUtils.hasStylusInput(this) && !AppUtils.isActivePenPrefSet(this)) {
			// The stylus header stays if the device reports stylus input or the active pen
			// preference is already set, so that setting can still be changed.
			removeHeaderById(target, R.id.pref_header_stylus);
		}

		// strip headers if flags set
		if (DebugFlags.hideAboutHeaders) {
            removeHeaderById(target, R.id.pref_header_debug_sync);
			removeHeaderById(target, R.id.pref_header_privacy);
			removeHeaderById(target, R.id.pref_header_about);
		}
		if (DebugFlags.hideHelpHeader) {
			removeHeaderById(target, R.id.pref_header_help);
		}

		// Runs after every removal so the stored indexes match final list positions. For example,
		// with a category at index 0 and a normal header at index 1, the header at index 1 becomes
		// initialHeader and selectedHeaderIndex is 1. initialHeader is assigned only while null,
		// so a later rebuild keeps the earlier choice.
		for (int i = 0; i < target.size(); i++) {
			Header header = target.get(i);
			if (initialHeader == null && HeaderAdapter.getHeaderType(header) != HeaderAdapter.HEADER_TYPE_CATEGORY) {
				initialHeader = header;
                selectedHeaderIndex = i;
			}
			headerIndexById.put(header.id, i);
		}
	}

	/**
	 * Removes the first header with this id and does nothing when none is found.
	 */
	private void removeHeaderById(List<Header> headers, long id) {
		Header header = findHeaderById(headers, id);
		if (header != null) {
			headers.remove(header);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// On restore the index comes from saved state, and the intent extra is not read, so
			// the requested section is not opened a second time.
			selectedHeaderIndex = savedInstanceState.getInt("lastSelectedHeaderKey");
		} else {
			// display a preferences section if specified in the intent extras
			String sectionIdentifier = getIntent().getStringExtra("display_section");
			// Compares the extra with each header's fragment class name and clicks every match, in
			// list order.
			if (sectionIdentifier != null) {
				for (int i = 0; i < headers.size(); i++) {
					Header header = headers.get(i);
					if (sectionIdentifier.equals(header.fragment)) {
						onHeaderClick(header, i);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Header onGetInitialHeader() {
		return initialHeader;
	}

	@Override
	public void onHeaderClick(Header header, int position) {
        // The about header opens its own activity and returns early, skipping the superclass click
        // handling and the index tracking.
        if (header.id == R.id.pref_header_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return;
        }

		// let the super class deal with the preference header click
        final boolean onIsHidingHeaders = false; // never
		super.onHeaderClick(header, position);

		// select the header only if this is a large screen device
		if (isMultiPane()) {
			if (onIsHidingHeaders) {
				selectHeader(selectedHeaderIndex);
			} else {
				// Only multi-pane layouts track the clicked position, which onSaveInstanceState
				// then stores.
				selectedHeaderIndex = position;
			}
		}
	}

	@Override
	public boolean onIsMultiPane() {
		// Read from a boolean resource, so the layout can depend on resource qualifiers such as
		// screen size.
		return getResources().getBoolean(R.bool.preferences_multi_pane);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				// navigate up on multi-pane or while headers are shown, otherwise go back
				if (isMultiPane() || hasHeaders()) {
					Navigator.navigateUp(this);
				} else {
					onBackPressed();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastSelectedHeaderKey", selectedHeaderIndex);
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		// When headers has not been set yet, its items are copied from the framework's adapter, so
		// HeaderAdapter always gets a list.
		if (headers == null) {
			headers = new ArrayList<Header>();
			for (int i = 0; i < adapter.getCount(); i ++) {
				headers.add((Header)adapter.getItem(i));
			}
		}
		// override the given list adapter with our header adapter
		super.setListAdapter(new HeaderAdapter(this, headers));
	}

	/**
	 * Adapter for headers that draws some headers as categories
	 */
	private static class HeaderAdapter extends ArrayAdapter<Header> {

		/**
		 * View type values must run from 0 to HEADER_TYPE_COUNT - 1, which is 2 here, so that the
		 * list view can recycle rows by type.
		 */
		private static final int HEADER_TYPE_CATEGORY = 0;
		private static final int HEADER_TYPE_NORMAL = 1;
		private static final int HEADER_TYPE_COUNT = HEADER_TYPE_NORMAL + 1;

		private final LayoutInflater inflater;

		private static class HeaderViewHolder {
			ImageView icon;
			TextView title;
			TextView summary;
		}

		static int getHeaderType(Header header) {
			// An id of -1 with no fragment marks a category entry. The debug sync header is also
			// typed as a category, which draws it as a divider and makes it unclickable.
			if (header.id == -1L && header.fragment == null) {
				return HEADER_TYPE_CATEGORY; // divider
			}
			if (header.id == R.id.pref_header_debug_sync) {
				return HEADER_TYPE_CATEGORY; // drawn as a category divider
			}
			return HEADER_TYPE_NORMAL;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false; // because of categories
		}

		@Override
		public boolean isEnabled(int position) {
			// Category rows are disabled so they cannot be selected or clicked.
			return getItemViewType(position) != HEADER_TYPE_CATEGORY;
		}

		@Override
		public int getItemViewType(int position) {
			return getHeaderType(getItem(position));
		}

		@Override
		public int getViewTypeCount() {
			return HEADER_TYPE_COUNT;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public HeaderAdapter(Context context, List<Header> objects) {
			// A layout resource of 0 is passed because getView inflates its own layouts for each
			// type.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Header header = getItem(position);
			int headerType = getHeaderType(header);
			View view;
			HeaderViewHolder holder;

			// A new row is inflated per view type. A recycled convertView has the same type as
			// this position, so its holder has the fields this type needs.
			if (convertView == null) {

				holder = new HeaderViewHolder();
				switch (headerType) {
					case HEADER_TYPE_CATEGORY:
						view = inflater.inflate(R.layout.preference_category, parent, false);
						holder.title = (TextView) view;
						break;

					case HEADER_TYPE_NORMAL:
						view = inflater.inflate(R.layout.preference_header_item, parent, false);
						holder.icon = (ImageView) view.findViewById(R.id.icon);
						holder.title = (TextView) view.findViewById(R.id.title);
						holder.summary = (TextView) view.findViewById(R.id.summary);
						break;

					default:
						view = null;
				}
				view.setTag(holder);

			} else { // recycle view holder

				view = convertView;
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// All view fields must be updated every time, because the view may be recycled
			switch (headerType) {
			case HEADER_TYPE_CATEGORY:
				holder.title.setText(header.getTitle(getContext().getResources()));
				break;

			case HEADER_TYPE_NORMAL:
				if (header.iconRes != 0) {
					holder.icon.setImageResource(header.iconRes);
				}
				holder.title.setText(header.getTitle(getContext().getResources()));
				CharSequence summary = header.getSummary(getContext().getResources());
				// An empty summary hides the summary view, so recycled rows do not keep an old
				// summary or leave a blank gap.
				if (!TextUtils.isEmpty(summary)) {
					holder.summary.setVisibility(View.VISIBLE);
					holder.summary.setText(summary);
				} else {
					holder.summary.setVisibility(View.GONE);
				}
				break;
			}

			return view;
		}
	}
}
