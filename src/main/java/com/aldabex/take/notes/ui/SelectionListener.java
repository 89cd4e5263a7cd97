package com.aldabex.take.notes.ui;

/**
 * Registry for Cancelable callbacks, with methods to add and remove one.
 */
public interface SelectionListener {
	void addCallback(Cancelable callback);

	void removeCallback(Cancelable callback);
}
