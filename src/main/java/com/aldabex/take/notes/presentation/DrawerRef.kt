/*
 * Carries a single PresentationDrawer as an immutable field exposed to Java.
 */
package com.aldabex.take.notes.presentation

class DrawerRef(@JvmField val drawer: PresentationDrawer)
