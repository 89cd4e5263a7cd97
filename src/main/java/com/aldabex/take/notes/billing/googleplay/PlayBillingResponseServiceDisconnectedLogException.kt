/*
 * Reports a SERVICE_DISCONNECTED setup result's debug message through analytics logging.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseServiceDisconnectedLogException(msg: String) : Exception(msg)
