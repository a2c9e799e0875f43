/*
 * Each mode stores its config string. forValue tries an exact match, then the input with
 * underscores removed, so 'if_needed' gives IF_NEEDED, and throws IOException otherwise.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ForceTrimMode(private val value: String) {
  ALWAYS("always"),

  SILENT("silent"),

  IF_NEEDED("ifneeded");

  fun toValue(): String = value

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ForceTrimMode = values()
      .firstOrNull { it.value == value }
      ?: // also accept values written with underscores
      values().firstOrNull { it.value == value.replace("_", "") }
      ?: throw IOException("Cannot deserialize ForceTrimMode")
  }
}
