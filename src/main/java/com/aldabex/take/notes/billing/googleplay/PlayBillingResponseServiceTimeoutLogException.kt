/*
 * Carries a SERVICE_TIMEOUT setup result's debug message into the analytics log.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseServiceTimeoutLogException(msg: String) : Exception(msg)
