/*
 * Lists the subscription info pages; declaration order sets the paging order.
 */
package com.aldabex.take.notes.ui;

public enum SubscriptionPage {
    OVERVIEW,
    PAPER,
    PDF,
    TOOLS,
    BACKUP
}
