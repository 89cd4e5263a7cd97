/*
 * Holds one process-wide Context; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.aldabex.take.notes.application

import android.content.Context

object ApplicationContextHolder {
    lateinit var applicationContext: Context
}
