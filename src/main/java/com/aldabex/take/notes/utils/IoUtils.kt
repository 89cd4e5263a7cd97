package com.aldabex.take.notes.utils

import okio.BufferedSource
import okio.ByteString

/**
 * File and stream checks, callable as IoUtils.x from Java and Kotlin.
 */
object IoUtils {

/**
 * Tries every offset from 0 to 1024, so the marker may follow leading bytes. rangeEquals buffers
 * without consuming.
 */
@JvmStatic
fun isPdf(src: BufferedSource) = src.matchesAnySignature(1024, MagicNumbers.pdfSignature)

/**
 * Offset 0 only, so the signature must be the first bytes.
 */
@JvmStatic
fun isZip(src: BufferedSource) = src.matchesAnySignature(0, MagicNumbers.zipSignature)

/**
 * Check if the buffer matches any of the given signatures within the given range
 * @param max The maximum offset to be checked
 * @param signatures The signatures to match against
 */
private fun BufferedSource.matchesAnySignature(max: Long, vararg signatures: ByteString): Boolean {
    // The range is inclusive, so max 1024 tries 1025 offsets.
    fun matchesWithin(signature: ByteString): Boolean = (0L..max).any { offset ->
        rangeEquals(offset, signature)
    }

    return signatures.any(::matchesWithin)
}

/**
 * Drops code points outside the basic multilingual plane and trims every path segment.
 */
@JvmStatic
fun sanitizePath(str: String): String {
    val sb = StringBuilder()
    // Counts code points, not chars, so a surrogate pair is one step.
    val length = str.codePointCount(0, str.length)
    if (length > 0) {
        for (i in 0 until length) {
            (str.codePointAt(str.offsetByCodePoints(0, i)))
                .takeIf { isBmpCodePoint(it) }
                ?.let(sb::appendCodePoint)
        }
    }

    val sanitizedPath = sb.toString()
    // Empty segments are kept, so "a / b/" becomes "a/b/".
    return sanitizedPath.splitToSequence("/").map { it.trim() }.joinToString(separator = "/")
}

/**
 * Anything above U+FFFF has bits above 16 set. Lone surrogates are below that and pass.
 */
@JvmStatic
fun isBmpCodePoint(codePoint: Int): Boolean = (codePoint ushr 16) == 0

/**
 * A name that can be used as a file name: sanitizePath's rules, no control characters, trimmed.
 */
@JvmStatic
fun toValidFileName(name: String): String =
    sanitizePath(name).filterNot { it.isISOControl() }.trim()
}
