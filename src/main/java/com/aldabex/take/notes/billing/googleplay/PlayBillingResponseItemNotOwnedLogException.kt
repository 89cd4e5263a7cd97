/*
 * Holds an ITEM_NOT_OWNED setup result's debug message for analytics logging.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseItemNotOwnedLogException(msg: String) : Exception(msg)
