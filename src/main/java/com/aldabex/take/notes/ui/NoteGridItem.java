/*
 * A custom grid cell for one note. It inflates its child views through data binding and exposes
 * setters that callers use to fill in the name, date, star and trash state. The star touch area
 * toggles the star checkbox itself and then tells the registered listener. setStarred changes only
 * the checkbox and does not call the listener. The error, locked and placeholder drawables are
 * each created on first request and cached on the item, alongside getThumbnailView for the image
 * itself.
 */
package com.aldabex.take.notes.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.databinding.NoteGridItemBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import java.text.DateFormat;
import java.util.Date;


/**
 * An item in the note grid.
 */
public class NoteGridItem extends FrameLayout {
    private ImageView thumbnailView;
    private CheckableTintedImageView starCheckBox;
    private View starView;
    private View trashView;
    private TextView nameView;
    private TextView dateView;

    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private Drawable lockedDrawable;

    /**
     * Medium-length date in the app's locale, fixed when the item is constructed.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, AbstractApp.getLocale());

    /**
     * May be null. Clicks still toggle the star, but nobody is notified.
     */
    private OnItemStarChangedListener starChangedListener;

    public NoteGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToParent is true, so the inflated layout becomes a child of this FrameLayout.
        final NoteGridItemBinding binding = NoteGridItemBinding.inflate(inflater, this, true);

        // A ViewGroup skips its own drawing by default; clearing this flag makes this view draw.
        setWillNotDraw(false);

        thumbnailView = binding.thumbnail;
        starCheckBox = binding.star;
        starView = binding.starTouchArea;
        starView.setOnClickListener(this::onStarClicked);

        trashView = binding.trash;
        nameView = binding.name;
        dateView = binding.modified;
    }

    private void onStarClicked(View v) {
        // Inverts the current checked state, so each click flips the star before the listener sees
        // the new value.
        boolean isStarred = !starCheckBox.isChecked();
        starCheckBox.setChecked(isStarred);
        if (starChangedListener != null) {
            starChangedListener.onStarChanged(isStarred);
        }
    }

    public Drawable getErrorDrawable() {
        // Built once per item. The wrapped drawable is tinted grey_600 and returned again on later
        // calls.
        if (errorDrawable == null) {
            errorDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_note_black_96dp));
            androidx.core.graphics.drawable.DrawableCompat.setTint(errorDrawable,
                    getResources().getColor(R.color.grey_600));
        }
        return errorDrawable;
    }

    public Drawable getLockedNoteDrawable() {
        // Same lazy, tinted pattern as getErrorDrawable, using the lock icon.
        if (lockedDrawable == null) {
            lockedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_closed_black_96dp));
            androidx.core.graphics.drawable.DrawableCompat.setTint(lockedDrawable,
                    getResources().getColor(R.color.grey_600));
        }
        return lockedDrawable;
    }

    public Drawable getPlaceholderDrawable() {
        if (placeholderDrawable == null) {
            // A transparent fill, created once and reused.
            placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        return placeholderDrawable;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setModified(long modifiedTime) {
        // modifiedTime is in epoch milliseconds, as java.util.Date expects.
        dateView.setText(dateFormat.format(new Date(modifiedTime)));
    }

    public void setName(String name) {
        Typeface typeface;
        // Null or empty names show the untitled string in italic. Either font falls back to
        // Typeface.DEFAULT, after logging the exception, if the resource is not found.
        if (TextUtils.isEmpty(name)) {
            nameView.setText(getResources().getString(R.string.untitled_note));
            try {
                typeface = androidx.core.content.res.ResourcesCompat.getFont(getContext(), R.font.roboto_medium_italic);
            } catch (Resources.NotFoundException e) {
                AnalyticsEvents.logException(e);
                typeface = Typeface.DEFAULT;
            }
        } else {
            nameView.setText(name);
            try {
                typeface = androidx.core.content.res.ResourcesCompat.getFont(getContext(), R.font.roboto_medium);
            } catch (Resources.NotFoundException e) {
                AnalyticsEvents.logException(e);
                typeface = Typeface.DEFAULT;
            }
        }
        nameView.setTypeface(typeface);
    }

    public void setOnItemStarChangedListener(OnItemStarChangedListener listener) {
        this.starChangedListener = listener;
    }

    public void setOnItemTrashClickListener(OnClickListener listener) {
        trashView.setOnClickListener(listener);
    }

    public void setStarVisible(boolean visible) {
        starView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setStarred(boolean starred) {
        // Does not call the star listener, unlike a click.
        starCheckBox.setChecked(starred);
    }

    public void setTrashVisible(boolean visible) {
        trashView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTrashed(boolean trashed) {
        // Trashed items hide the star and show the trash view; untrashed items do the reverse.
        setStarVisible(!trashed);
        setTrashVisible(trashed);
    }

    public interface OnItemStarChangedListener {
        void onStarChanged(boolean starred);
    }

}
