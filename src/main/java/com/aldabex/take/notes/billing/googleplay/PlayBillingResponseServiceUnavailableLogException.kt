/*
 * Exception used to log a SERVICE_UNAVAILABLE setup result's debug message.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseServiceUnavailableLogException(msg: String) : Exception(msg)
