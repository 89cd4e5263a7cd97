/*
 * Single-method contract: canClose reports whether the implementer may close now.
 */
package com.aldabex.take.notes.ui;

public interface Cancelable {
	boolean canClose();
}
