/*
 * Bundles a BackgroundView and a PresentationDrawer as immutable fields that Java sees directly.
 */
package com.aldabex.take.notes.presentation

import com.aldabex.take.notes.ui.widget.BackgroundView

class BackgroundWithDrawer(@JvmField val backgroundView: BackgroundView,
                           @JvmField val drawer: PresentationDrawer)
