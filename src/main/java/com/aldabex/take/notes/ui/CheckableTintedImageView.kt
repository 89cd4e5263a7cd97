/*
 * Tinted image view with a checked flag, set from android:checked in layout XML or by code. The
 * flag is added to the drawable state as state_checked, so state-list drawables and tints can draw
 * the checked look, and every change rebuilds that state at once.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import com.zennerix.android.common.view.TintedImageView

class CheckableTintedImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TintedImageView(context, attrs, defStyleAttr), Checkable {

    private var checked: Boolean = false

    init {
        // The one-item attribute array means index 0 is android:checked. recycle() sits in finally
        // so the TypedArray is returned even if reading fails.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.checked), defStyleAttr, 0).run {
            try {
                checked = getBoolean(0, false)
            } finally {
                recycle()
            }
        }
    }

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (isChecked) {
            // One extra slot is asked for so mergeDrawableStates has room to add state_checked.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_checked))

        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    /**
     * The drawable state is rebuilt at once, so onCreateDrawableState shows the new checked state.
     */
    override fun setChecked(checked: Boolean) {
        this.checked = checked
        refreshDrawableState()
    }

    /**
     * Flips the flag and redraws just as setChecked does.
     */
    override fun toggle() {
        checked = !checked
        refreshDrawableState()
    }

}
