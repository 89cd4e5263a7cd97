/*
 * Enumerates the two switchable subscription periods, month and year.
 */
package com.aldabex.take.notes.ui;

public enum SwitchableSub {
    MONTH,
    YEAR
}
