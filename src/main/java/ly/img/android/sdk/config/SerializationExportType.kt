/*
 * Maps export types to and from their string values, and forValue throws IOException for any
 * string other than the two known ones.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class SerializationExportType {
  FILE_URL,
  OBJECT;

  fun toValue() = when (this) {
    FILE_URL -> "file-url"
    OBJECT -> "object"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String) = when (value) {
      "file-url" -> FILE_URL
      "object" -> OBJECT
      else -> throw IOException("Cannot deserialize SerializationExportType")
    }
  }
}
