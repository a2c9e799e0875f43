package app.util

import android.media.MediaFormat

/** Reads an int parameter from [MediaFormat], or returns [or] if it is missing. */
fun MediaFormat.getIntOr(key: String, or: Int) = if (containsKey(key)) getInteger(key) else or

/** Reads a long parameter from [MediaFormat], or returns [or] if it is missing. */
fun MediaFormat.getLongOr(key: String, or: Long) = if (containsKey(key)) getLong(key) else or

/** Reads a string parameter from [MediaFormat], or returns [default] if it is missing. */
fun MediaFormat.getStringOr(key: String, default: String) = getString(key) ?: default

/** Writes an int parameter to [MediaFormat]. */
fun MediaFormat.setInt(key: String, value: Int) = setInteger(key, value)

/** Writes a long parameter to [MediaFormat]. */
fun MediaFormat.setLong(key: String, value: Long) = setLong(key, value)
