/*
 * Wraps one PresentationDrawer in an immutable field that Java can access directly.
 */
package com.aldabex.take.notes.presentation

class DrawerWrapper(@JvmField val drawer: PresentationDrawer)
