/*
 * Reports an unmatched setup code; its message is the code, a colon, then the debug text.
 */
package com.aldabex.take.notes.billing.googleplay

class PlayBillingResponseUnknownLogException(msg: String) : Exception(msg)
