/*
 * Analytics exception carrying the debug message of an ITEM_UNAVAILABLE setup result.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseItemUnavailableLogException(msg: String) : Exception(msg)
