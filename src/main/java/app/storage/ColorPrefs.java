/*
 * Tracks the last pen and highlighter colors and a most-recent-first list of recent colors,
 * persisted in the default SharedPreferences. The single instance loads everything at
 * construction; addColor updates memory and calls saveColors only when something changed. The list
 * is an ObservableArrayList, so observers of the one returned by getRecentColors see each change.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.databinding.ObservableArrayList;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.utils.DebugFlags;

import java.util.Iterator;

public class ColorPrefs {
    private static final String LOG_TAG = "b";
    private static final boolean debug = DebugFlags.DEBUG_COLORS;
    private static ColorPrefs instance;
    private final ObservableArrayList<Integer> recentColors = new ObservableArrayList<>();
    private final SharedPreferences prefs;
    private int lastColor = Color.BLACK;

    private int lastHighlighterColor = Color.YELLOW;


    private ColorPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadColors();
    }

    synchronized public static ColorPrefs getInstance() {
        if (instance == null)
            instance = new ColorPrefs(AbstractApp.getAppContext());
        return instance;
    }

    private void loadColors() {
        recentColors.clear();
        // Colors are stored under indexed keys with a matching exists flag; indices whose flag is
        // false are skipped, so the list may be shorter than the stored count.
        int colorCount = prefs.getInt("NUM_RECENT_COLORS", 0);
        for (int i = 0; i < colorCount; i++) {

            if (prefs.getBoolean("RECENT_COLOR_EXISTS_" + i, false)) {

                int color = prefs.getInt("RECENT_COLOR_" + i, 0);
                if (debug)
                    Log.d(LOG_TAG, "Getting pref: RECENT_COLOR_" + i + " color: #" + Integer.toHexString(color));

                recentColors.add(color);
            }

        }

        // Black fills an empty list so get(0) below always succeeds and LAST_COLOR defaults to the
        // head color.
        if (recentColors.isEmpty())
            recentColors.add(Color.BLACK);

        lastColor = prefs.getInt("LAST_COLOR", recentColors.get(0));

        lastHighlighterColor = prefs.getInt("LAST_HIGHLIGHTER_COLOR", Color.YELLOW);

    }

    private void saveColors() {
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Integer> iterator = recentColors.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            int color = iterator.next();

            // The exists flag is written only when not already set, and the stored count below is
            // only ever raised.
            if (!prefs.getBoolean("RECENT_COLOR_EXISTS_" + i, false))
                editor.putBoolean("RECENT_COLOR_EXISTS_" + i, true);

            if (debug)
                Log.d(LOG_TAG, "Saving pref: RECENT_COLOR_" + i + " color: #" + Integer.toHexString(color));
            editor.putInt("RECENT_COLOR_" + i, color);
            i++;
        }

        if (i > prefs.getInt("NUM_RECENT_COLORS", 0))
            editor.putInt("NUM_RECENT_COLORS", i);

        editor.putInt("LAST_COLOR", lastColor);

        editor.putInt("LAST_HIGHLIGHTER_COLOR", lastHighlighterColor);

        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so the caller is not blocked.
        editor.apply();
    }

    synchronized public void addColor(int color, ToolType toolType) {

        boolean changed = false;

        // Only the given tool's last color changes; both tools share one recent list.
        if (toolType == ToolType.HIGHLIGHTER) {
            if (lastHighlighterColor != color) {
                lastHighlighterColor = color;
                changed = true;
            }
        } else {
            if (lastColor != color) {
                lastColor = color;
                changed = true;
            }
        }

        // The Integer cast picks remove(Object), not remove(int index). Example: [red, blue,
        // green] plus blue becomes [blue, red, green]; a color absent from a full list of 12 drops
        // the last entry first. A color already at the head saves nothing unless the tool's last
        // color changed.
        if (recentColors.isEmpty() || recentColors.get(0) != color) {
            // not the head of the list

            if (!recentColors.remove((Integer) color) && recentColors.size() == 12) {
                int removedColor = recentColors.remove(recentColors.size() - 1);

                if (debug)
                    Log.d(LOG_TAG, "Removed last color: #" + Integer.toHexString(removedColor));
            }

            recentColors.add(0, color);
            changed = true;
        }
        // head of the list is the current color
        if (changed)
            saveColors();
    }

    synchronized public ObservableArrayList<Integer> getRecentColors() {
        return recentColors;
    }

    synchronized public int getLastColor(ToolType toolType) {
        return (toolType == ToolType.HIGHLIGHTER) ? lastHighlighterColor : lastColor;
    }


}
