/*
 * Carries the debug message of an ERROR setup result to analytics.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseErrorLogException(msg: String) : Exception(msg)
