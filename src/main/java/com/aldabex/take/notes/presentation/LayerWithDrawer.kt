/*
 * Pairs a LayerView with a PresentationDrawer as two immutable Java-visible fields.
 */
package com.aldabex.take.notes.presentation

import com.aldabex.take.notes.ui.widget.LayerView

class LayerWithDrawer(@JvmField val layerView: LayerView,
                      @JvmField val drawer: PresentationDrawer)
