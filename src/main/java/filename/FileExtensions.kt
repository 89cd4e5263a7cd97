@file:JvmName("FileExtensions")

package filename

import com.aldabex.take.notes.utils.IoUtils

/** Characters that file systems or share targets refuse in a file name. */
private val disallowedChars = "[|\\\\?*<\":>+\\[\\]/']+".toRegex()

/**
 * A file name without disallowed characters (each run becomes one "_"), control characters or
 * characters outside the basic multilingual plane.
 */
fun sanitize(name: String): String = IoUtils.toValidFileName(name.replace(disallowedChars, "_"))
