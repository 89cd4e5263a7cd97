/*
 * Immutable float x/y pair with data-class equality, used as a lasso vertex.
 */
package com.aldabex.take.notes.tools

data class Point(val x: Float, val y: Float)
