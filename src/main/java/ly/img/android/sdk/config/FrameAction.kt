/*
 * Maps each frame action to its lowercase config string and back; forValue throws IOException for
 * any string other than those three.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FrameAction {
  OPACITY,

  REPLACE,

  WIDTH;

  fun toValue(): String = when (this) {
    REPLACE -> "replace"
    OPACITY -> "opacity"
    WIDTH -> "width"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FrameAction = when (value) {
      "replace" -> REPLACE
      "opacity" -> OPACITY
      "width" -> WIDTH
      else -> throw IOException("Cannot deserialize FrameAction")
    }
  }
}
