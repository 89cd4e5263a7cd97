package com.aldabex.take.notes.presentation;

/**
 * Fired if permission to draw overlay is denied.
 */
public final class OverlayPermissionDeniedEvent {}
