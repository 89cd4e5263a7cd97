/*
 * Holds file signatures as okio ByteStrings, decoded from hex on first use; the PDF and ZIP ones
 * are public for signature checks.
 */
package com.aldabex.take.notes.utils

import okio.ByteString.Companion.decodeHex

object MagicNumbers {
    val pdfSignature by lazy { "25504446".decodeHex() }  // %PDF
    val zipSignature by lazy { "504B0304".decodeHex() }   // PK..
    private val jpegSignature0 by lazy { "FFD8FFE1".decodeHex() }
    private val jpegSignature1 by lazy { "FFD8FFE0".decodeHex() }
    private val jpegSignature2 by lazy { "FFD8FFFE".decodeHex() }
    private val pngSignature by lazy { "89504E47".decodeHex() }
}
