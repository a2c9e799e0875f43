/*
 * Maps each focus tool to its lowercase config string and back; forValue accepts only those exact
 * strings and throws IOException for anything else, including other letter cases.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FocusTool {
  GAUSSIAN,
  LINEAR,
  MIRRORED,
  NONE,
  RADIAL;

  fun toValue(): String = when (this) {
    NONE -> "none"
    LINEAR -> "linear"
    MIRRORED -> "mirrored"
    RADIAL -> "radial"
    GAUSSIAN -> "gaussian"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FocusTool = when (value) {
      "none" -> NONE
      "linear" -> LINEAR
      "mirrored" -> MIRRORED
      "radial" -> RADIAL
      "gaussian" -> GAUSSIAN
      else -> throw IOException("Cannot deserialize FocusTool")
    }
  }
}
