package com.aldabex.take.notes.presentation;

/**
 * Sent when presentation has stopped, so route buttons refresh their selector.
 */
public final class PresentationRefreshEvent {}
