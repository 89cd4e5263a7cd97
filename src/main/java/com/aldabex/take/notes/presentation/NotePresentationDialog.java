/*
 * Media route controller dialog that offers one action for an optional note. newInstance stores
 * the note id and name in the fragment arguments, and onCreateDialog reads them back before
 * anything else uses them. onCreateDialog then titles the dialog with the selected route's name
 * and builds a single-row list from createRouteItem, which compares that id with
 * PresentationService's current note id. Tapping the row posts ConnectNoteEvent or
 * DisconnectNoteEvent on the default EventBus and dismisses the dialog. The positive button posts
 * OverlayPermissionDeniedEvent.
 */
package com.aldabex.take.notes.presentation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.media.MediaRouter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import de.greenrobot.event.EventBus;

public class NotePresentationDialog extends MediaRouteControllerDialogFragment {

    /**
     * Shows "connected" when this note is the one presented and "available" when an id was given
     * but is not presented. With no id, it shows "connected" if some note is presented. It returns
     * null only when there is neither an id nor a presented note.
     */
    private RouteItem createRouteItem() {
        RouteItem routeItem = null;

        if (isCurrentNotePresented()) {
            routeItem = new RouteItem(R.string.menu_item_cast_connected_title, R.drawable.ic_presentation_off_black_24dp);
        } else if (hasNoteId()) {
            routeItem = new RouteItem(R.string.menu_item_cast_available_title, R.drawable.ic_presentation_black_24dp);
        } else if (!TextUtils.isEmpty(PresentationService.getCurrentNoteId())) {
            routeItem = new RouteItem(R.string.menu_item_cast_connected_title, R.drawable.ic_presentation_off_black_24dp);
        }

        return routeItem;
    }

    /**
     * Resource 0 is passed to the superclass because getView inflates its own row layout.
     */
    private static class ItemAdapter extends ArrayAdapter<RouteItem> {

        public ItemAdapter(Context context, RouteItem... objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so inflation happens only for a new row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_media_control_view_presentation, parent, false);
            }

            RouteItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.iconRes);
            ((TextView) convertView.findViewById(R.id.text)).setText(item.titleRes);

            return convertView;
        }

    }

    /**
     * String and drawable resource ids for the single row.
     */
    private static class RouteItem {

        private int titleRes;
        private int iconRes;

        public RouteItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

    }


    private boolean hasNoteId() {
        return !TextUtils.isEmpty(this.noteId);
    }

    /**
     * This is false when nothing is presented, even if noteId is null as well, because the null
     * check runs before equals.
     */
    private boolean isCurrentNotePresented() {
        String s = PresentationService.getCurrentNoteId();
        return s != null && s.equals(this.noteId);
    }

    /**
     * Static handler for the positive button; it ignores both arguments and posts an
     * OverlayPermissionDeniedEvent.
     */
    private static void onDisconnectClicked(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        EventBus.getDefault().post(new OverlayPermissionDeniedEvent());
    }


    /**
     * These stay null until onCreateDialog runs, and remain null when the dialog was created
     * without a note.
     */
    private String noteId;
    private String noteName;


    private void onItemSelected(MaterialDialog dialog, View itemView, int index, CharSequence text)  {
        // This branch disconnects when this note is already presented or no id was given, matching
        // the "connected" row. The event carries PresentationService's current id, not noteId.
        if (isCurrentNotePresented() || !hasNoteId()) {
            EventBus.getDefault().post(new DisconnectNoteEvent(PresentationService.getCurrentNoteId()));
            dismiss();
        } else {
            // Otherwise this note is shown as available, so choosing it asks to connect it.
            EventBus.getDefault().post(new ConnectNoteEvent(noteId, noteName));
            dismiss();
        }
    }

    /**
     * Both values may be null. The "note_id" and "note_name" keys must match those read in onCreateDialog.
     */
    public static NotePresentationDialog newInstance(String entryId, String entryTitle) {
        NotePresentationDialog dialog = new NotePresentationDialog();

        Bundle args = new Bundle();
        args.putString("note_id", entryId);
        args.putString("note_name", entryTitle);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The values are read from the arguments, which the framework keeps across fragment
        // re-creation, rather than kept only in fields.
        noteId = getArguments().getString("note_id");
        noteName = getArguments().getString("note_name");

        MediaRouter.RouteInfo info = MediaRouter.getInstance(requireContext()).getSelectedRoute();

        RouteItem routeItem = createRouteItem();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext())
                .title(info.getName())
                .iconRes(R.drawable.ic_cast_black_24dp)
                .positiveText(R.string.cast_notification_disconnect)
                .onPositive(NotePresentationDialog::onDisconnectClicked);

        // With no row to offer, the dialog shows the landing-page text instead of a list.
        if (routeItem == null) {
            builder.content(R.string.presentation_media_router_landing_page);
        } else {
            builder.adapter(new ItemAdapter(requireContext(), routeItem), this::onItemSelected);
        }

        return builder.build();
    }
}
