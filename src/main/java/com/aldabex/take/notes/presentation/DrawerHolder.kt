/*
 * Holds one PresentationDrawer in an immutable field that Java sees directly.
 */
package com.aldabex.take.notes.presentation

class DrawerHolder(@JvmField val drawer: PresentationDrawer)
