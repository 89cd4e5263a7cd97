/*
 * Shows the default page setup from PageConfigUtils as a summary and opens
 * DefaultNoteConfigActivity when clicked. The summary lists the page type and size, and adds the
 * orientation only for non-square, non-custom sizes. When the preference is attached, a
 * shared-preference listener is registered. Whenever this preference's key, or a null key,
 * changes, the listener refreshes the summary and notifies the change listener.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.aldabex.take.notes.ui.DefaultNoteConfigActivity;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.takenotes.data.Background;

/**
 * Preference that summarizes the default page config from {@link PageConfigUtils} and opens the screen to edit it.
 * 显示“PageConfigUtils”中默认页面配置的摘要，并打开编辑界面的首选项
 *
 */
public class DefaultNotePreference extends Preference {

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced lambda could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public DefaultNotePreference(Context context) {
        this (context, null);
    }

    public DefaultNotePreference(Context context, AttributeSet attrs) {
        super (context, attrs);

        prefListener = (prefs, key) -> DefaultNotePreference.this.onKeyChanged (prefs, key);
    }

    private void onKeyChanged(SharedPreferences prefs, String key) {
        // A null key counts as a match, so the summary is still refreshed when no specific key is
        // reported.
        if (key == null || key.equals (getKey ())) {
            updateSummary ();

            // Passes the persisted string (null if nothing is stored) to any change listener; its
            // accept/reject result is ignored.
            callChangeListener (getPersistedString (null));
        }
    }

    private void updateSummary() {
        PageConfig defaultPageConfig = PageConfigUtils.getDefaultPageConfig ();
        Background.Options options = defaultPageConfig.getOptions ();
        float width = options.width;
        float height = options.height;
        // 如果宽度和高度相同（正方形），或者具有自定义尺寸，则无需显示方向
        // If the width and height are the same (a square), or it's a custom size, there is no need to show the orientation
        if (width == height || PageConfigUtils.Size.fromDimensions (width, height) == PageConfigUtils.Size.CUSTOM) {
            setSummary (String.format ("%s, %s",
                    PageConfigUtils.getTypeName (defaultPageConfig.getType ()),
                    PageConfigUtils.getSizeNameOf (options)));
        } else {
            setSummary (String.format ("%s, %s, %s",
                    PageConfigUtils.getTypeName (defaultPageConfig.getType ()),
                    PageConfigUtils.getSizeNameOf (options),
                    PageConfigUtils.orientationNameOf (options)));
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Done here rather than in the constructor because getSharedPreferences needs the attached
        // PreferenceManager.
        getSharedPreferences ().registerOnSharedPreferenceChangeListener (prefListener);

        updateSummary ();
    }

    @Override
    protected void onClick() {
        getContext().startActivity(DefaultNoteConfigActivity.createIntent(getContext ()));
    }
}
