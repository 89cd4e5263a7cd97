/*
 * Exception type reporting a FEATURE_NOT_SUPPORTED setup result's message to analytics.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseFeatureNotSupportedLogException(msg: String) : Exception(msg)
