/*
 * Wraps a DEVELOPER_ERROR setup result's debug message for analytics reporting.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseDeveloperErrorLogException(msg: String) : Exception(msg)
