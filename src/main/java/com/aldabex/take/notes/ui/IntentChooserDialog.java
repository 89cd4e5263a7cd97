package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog that lists the activities able to handle one or more intents and returns the chosen
 * intent with its component set explicitly. Subclasses supply the intents, the components to hide
 * and the title, and receive the result in onTargetChosen. For each intent, onCreateDialog builds
 * a ResolveListAdapter that queries the package manager, drops unreachable or excluded activities,
 * sorts them by name and groups equal labels. Non-empty adapters are joined into one merged list,
 * optionally under section headers, and picking a row sets that adapter's intent to the row's
 * component and dismisses.
 */
public abstract class IntentChooserDialog extends BaseDialogFragment {

	public static class ChooserTarget {
		public String title;
		public Intent intent;
		public boolean alwaysShow;

		/**
		 * This constructor leaves title null; a section header for such a target shows whatever
		 * title holds at dialog creation.
		 */
		public ChooserTarget(boolean alwaysShow, Intent intent) {
			this(null, intent, alwaysShow);
		}

		private ChooserTarget(String title, Intent intent, boolean alwaysShow) {
			this.title = title;
			this.intent = intent;
			this.alwaysShow = alwaysShow;
		}
	}

	private static View createSectionHeader(Context context, String title) {
		// Inflated with a null parent; the layout's root must be a TextView for the cast to hold.
		TextView titleText = (TextView) LayoutInflater.from(context)
				.inflate(R.layout.dialog_list_section_header, null);
		titleText.setText(title);
		return titleText;
	}

	private void onTargetSelected(final merge.MergeAdapter adapterSections, MaterialDialog dialog,
	                              View itemView, int position, CharSequence text) {
		// position counts rows across the whole merged list, headers included; getItem gives the
		// row and getAdapter gives the sub-adapter it came from.
		ActivityInfo info = ((ResolvedTarget) adapterSections.getItem(position)).resolveInfo.activityInfo;
		Intent targetIntent = ((ResolveListAdapter) adapterSections.getAdapter(position)).getIntent();
		// The package comes from the application info and the class from the activity name, so the
		// intent is delivered only to the chosen activity.
		ComponentName targetComponent = new ComponentName(info.applicationInfo.packageName, info.name);
		// This changes the adapter's stored intent itself, the same object the subclass placed in
		// its ChooserTarget.
		targetIntent.setComponent(targetComponent);
		onTargetChosen(targetIntent);
		dismiss();
	}

	private static class ResolveListAdapter extends ArrayAdapter<ResolvedTarget> {

		private final LayoutInflater inflater;
		private final PackageManager packageManager;
		private final Intent intent;

		/**
		 * excludes may be null, in which case only the export check filters the list.
		 */
		public ResolveListAdapter(Context context, Intent intent, ComponentName[] excludes) {
			super(context, 0, new ArrayList<>());
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			packageManager = context.getPackageManager();
			this.intent = intent;

			List<ResolveInfo> activitiesIntent = packageManager.queryIntentActivities(intent, 0);
			if (activitiesIntent.size() > 0) {
				IntentChooserDialog.removeExcludedActivities(activitiesIntent, excludes);
			}

			// If filtering empties the list, the adapter stays empty and onCreateDialog leaves it
			// out.
			if (activitiesIntent.size() > 0) {
				// Sorting by display name puts equal labels next to each other, which
				// buildDisplayList needs in order to group them.
				Collections.sort(activitiesIntent, new ResolveInfo.DisplayNameComparator(packageManager));
				addAll(buildDisplayList(activitiesIntent));
			}
		}

		/**
		 * Walks the sorted list and keeps a run of equal labels, flushing the run [startIndex,
		 * i-1] as one group whenever the label changes. Example: labels A, A, B flush group 0..1
		 * as A at i=2, and the final call adds 2..2 as B. The list must be non-empty because of
		 * get(0).
		 */
		private List<ResolvedTarget> buildDisplayList(List<ResolveInfo> activities) {
			ResolveInfo firstInfo = activities.get(0);
			final int firstSize = activities.size();
			CharSequence groupLabel = firstInfo.loadLabel(packageManager);
			int startIndex = 0;
			List<ResolvedTarget> resolvedTargets = new ArrayList<>();
			for (int i = 1; i < firstSize; ++i) {
				if (groupLabel == null) {
					// A missing label falls back to the package name, so items can still be
					// compared and grouped.
					groupLabel = firstInfo.activityInfo.packageName;
				}
				ResolveInfo info = activities.get(i);
				CharSequence newLabel = info.loadLabel(packageManager);
				if (newLabel == null) {
					newLabel = info.activityInfo.packageName;
				}
				if (!newLabel.equals(groupLabel)) {
					addGroup(activities, startIndex, i - 1, groupLabel, resolvedTargets, packageManager);
					startIndex = i;
					firstInfo = info;
					groupLabel = newLabel;
				}
			}
			// The loop flushes only on a label change, so the last run is added here.
			addGroup(activities, startIndex, firstSize - 1, groupLabel, resolvedTargets, packageManager);
			return resolvedTargets;
		}

		/**
		 * A single item gets no extra label. In a larger group, each item's second line is its
		 * application label, unless that label is missing or shared within the group, in which
		 * case the package name is used. Example: two "Share" activities from apps Mail and Chat
		 * show Mail and Chat; if both apps are named Mail, both show their package names.
		 */
		private static void addGroup(List<ResolveInfo> activities, int start, int end, CharSequence groupLabel,
		                             List<ResolvedTarget> targets, PackageManager packageManager) {
			final int count = end - start + 1;

			if (count == 1) {
				targets.add(new ResolvedTarget(activities.get(start), groupLabel, null));
			} else {
				// The first pass counts how often each application label occurs in the group; the
				// second pass uses those counts to decide which labels are unique.
				HashMap<ResolveInfo, CharSequence> groupItemsLabels = new HashMap<>();
				HashMap<CharSequence, Integer> groupLabelsCounts = new HashMap<>();
				for (int i = start; i <= end; ++i) {
					ResolveInfo info = activities.get(i);
					CharSequence extraLabel = info.activityInfo.applicationInfo.loadLabel(packageManager);
					if (extraLabel != null) {
						Integer currentCount = groupLabelsCounts.get(extraLabel);
						groupLabelsCounts.put(extraLabel, currentCount != null ? currentCount + 1 : 1);
						groupItemsLabels.put(info, extraLabel);
					}
				}
				for (int i = start; i <= end; ++i) {
					ResolveInfo info = activities.get(i);
					CharSequence extraLabel = groupItemsLabels.get(info);
					int extraLabelCount = extraLabel != null ? groupLabelsCounts.get(extraLabel) : 0;
					if (extraLabel == null || extraLabelCount > 1) {
						extraLabel = info.activityInfo.packageName;
					}
					targets.add(new ResolvedTarget(info, groupLabel, extraLabel));
				}
			}
		}

		public Intent getIntent() {
			return intent;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Only fresh rows get a new holder; recycled rows reuse the holder stored in their
			// tag.
			if (view == null) {
				view = inflater.inflate(R.layout.resolve_info_list_item, parent, false);
				holder = new ViewHolder();
				holder.icon = view.findViewById(R.id.icon);
				holder.text = view.findViewById(R.id.text);
				holder.extraText = view.findViewById(R.id.extra_text);
				view.setTag(holder);
			}

			ResolvedTarget target = getItem(position);
			holder = (ViewHolder) view.getTag();
			Drawable icon = target.resolveInfo.loadIcon(packageManager);
			holder.icon.setImageDrawable(icon);
			holder.text.setText(target.label);
			CharSequence extraLabel = target.extraLabel;
			// Hides the second line when there is no extra label, so single-item groups show one
			// line of text.
			if (extraLabel != null) {
				holder.extraText.setVisibility(View.VISIBLE);
				holder.extraText.setText(extraLabel);
			} else {
				holder.extraText.setVisibility(View.GONE);
			}
			return view;
		}

		private static class ViewHolder {
			ImageView icon;
			TextView text;
			TextView extraText;
		}
	}

	/**
	 * Edits the list in place and returns the same list. It first drops activities that are
	 * neither exported nor owned by this process's uid, which keeps this app's own unexported
	 * activities. It then drops those whose package and class match an excluded component,
	 * ignoring case.
	 */
	private static List<ResolveInfo> removeExcludedActivities(List<ResolveInfo> activities, ComponentName[] excludes) {
		// Always check For only exported or current process activities
		Iterator<ResolveInfo> resolveInfoIterator = activities.iterator();
		while (resolveInfoIterator.hasNext()) {
			ResolveInfo info = resolveInfoIterator.next();
			ActivityInfo activityInfo = info.activityInfo;
			if (!activityInfo.exported && android.os.Process.myUid() != activityInfo.applicationInfo.uid) {
				resolveInfoIterator.remove();
				continue;
			}
			if (excludes != null) {
				for (ComponentName excl : excludes) {
					if (activityInfo.packageName.equalsIgnoreCase(excl.getPackageName()) &&
							activityInfo.name.equalsIgnoreCase(excl.getClassName())) {
						resolveInfoIterator.remove();
						// The item is already removed, and a second remove on the iterator would
						// throw IllegalStateException, so the scan stops here.
						break;
					}
				}
			}
		}
		return activities;
	}

	/**
	 * label is the group's display label; extraLabel is the optional second line, or null.
	 */
	private static final class ResolvedTarget {
		ResolveInfo resolveInfo;
		CharSequence label;
		CharSequence extraLabel;

		ResolvedTarget(ResolveInfo resolveInfo, CharSequence label, CharSequence extraLabel) {
			this.resolveInfo = resolveInfo;
			this.label = label;
			this.extraLabel = extraLabel;
		}
	}

	public abstract void populateTargets(List<ChooserTarget> targets);

	public abstract ComponentName[] getExcludedComponents();

	public abstract String getDialogTitle();

	public abstract void onTargetChosen(Intent targetIntent);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<ChooserTarget> targets = new ArrayList<>();
		// Subclasses fill the list before any adapter is built; order in the list is the order of
		// sections in the dialog.
		populateTargets(targets);

		ComponentName[] excludedComponents = getExcludedComponents();
		merge.MergeAdapter listAdapterSections = new merge.MergeAdapter();
		for (ChooserTarget target : targets) {
			ResolveListAdapter rla = new ResolveListAdapter(requireContext(), target.intent, excludedComponents);
			// A target whose intent resolves to nothing adds no rows and no header.
			if (rla.getCount() > 0) {
				// A header appears only when the target asks for one and there are several
				// targets.
				if (target.alwaysShow && targets.size() > 1) {
					listAdapterSections.addView(createSectionHeader(requireContext(), target.title), false);
				}
				listAdapterSections.addAdapter(rla);
			}
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext());
		builder.title(getDialogTitle());
		// With no resolvable activities at all, the dialog shows the empty text instead of an
		// empty list.
		if (listAdapterSections.getCount() == 0) {
			builder.content(R.string.intent_chooser_empty_text);
		} else {
			builder.adapter(listAdapterSections, (dialog, view, which, label) ->
					onTargetSelected(listAdapterSections, dialog, view, which, label));
		}
		return builder.build();
	}
}
