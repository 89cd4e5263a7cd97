/*
 * Reports an ITEM_ALREADY_OWNED setup result to analytics, holding its message.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseItemAlreadyOwnedLogException(msg: String) : Exception(msg)
