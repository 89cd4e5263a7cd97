/*
 * Base class for preference screens. It finds a preference by a string-resource key and removes it
 * from whichever nested group holds it, by searching the preference tree from the root screen. It
 * also shows long and short toasts and inflates a fixed list layout. On creation it calls
 * saveState when the subclass also implements StateSaver.
 */
package com.aldabex.take.notes.preferences

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver

abstract class BasePreferenceFragment : PreferenceFragment() {
    private fun findParentGroup(preference: Preference): PreferenceGroup? =
        findGroupByKey(preferenceScreen, preference.key)

    /**
     * Depth-first search that checks each direct child's key before recursing into child groups,
     * and returns the first group that holds the key, or null. Example: screen > category A > pref
     * "x". The screen's child A does not match, so the search recurses into A, finds "x" and
     * returns A.
     */
    private fun findGroupByKey(group: PreferenceGroup, key: String): PreferenceGroup? {
        val count = group.preferenceCount
        if (count > 0) {
            for (i in 0 until count) {
                val preference = group.getPreference(i)
                val preferenceKey = preference.key
                if (preferenceKey != null && (preferenceKey == key)) {
                    return group
                }
                if (preference is PreferenceGroup) {
                    findGroupByKey(preference, key)?.let {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns false when no group holds the key, or when removePreference reports failure.
     */
    private fun removeFromParent(preference: Preference): Boolean =
        findParentGroup(preference)?.removePreference(preference) ?: false

    /**
     * The cast to T is unchecked, so asking for the wrong type fails with ClassCastException where
     * the caller uses the result, not here.
     */
    protected fun <T : Preference> findPreferenceById(preferenceKeyId: Int): T? =
        findPreference(getString(preferenceKeyId)) as T?

    protected fun removePreferenceById(preferenceKeyId: Int): Boolean =
        findPreferenceById<Preference>(preferenceKeyId)?.let { removeFromParent(it) } ?: false

    protected fun showLongToast(text: Int) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    }

    protected fun showFormattedLongToast(textId: Int, vararg formatArgs: Any) {
        val formattedText = getString(textId, *formatArgs)
        Toast.makeText(activity, formattedText, Toast.LENGTH_LONG).show()
    }

    protected fun showLongText(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    }

    protected fun showShortToast(text: Int) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass opts in by implementing StateSaver, and saveState then runs on every
        // creation, including recreation.
        if (this is StateSaver) {
            saveState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.preference_list_fragment, container, false)
    }
}
