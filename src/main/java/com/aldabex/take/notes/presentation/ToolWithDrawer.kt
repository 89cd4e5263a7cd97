/*
 * Pairs a ToolLayerView with a PresentationDrawer as two immutable Java-visible fields.
 */
package com.aldabex.take.notes.presentation

import com.aldabex.take.notes.ui.widget.ToolLayerView

class ToolWithDrawer(@JvmField val toolView: ToolLayerView,
                     @JvmField val drawer: PresentationDrawer)
