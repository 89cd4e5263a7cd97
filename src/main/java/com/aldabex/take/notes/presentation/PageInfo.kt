/*
 * Holds a PageView with integer X and Y offsets, all immutable Java-visible fields.
 */
package com.aldabex.take.notes.presentation

import com.aldabex.take.notes.ui.widget.PageView

class PageInfo(
        @JvmField val pageView: PageView,
        @JvmField val offsetX: Int,
        @JvmField val offsetY: Int
)
