/*
 * Converts sticker actions to lowercase string values and back. toValue and forValue must stay
 * inverses, so a new constant needs a branch in both.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerAction {
  BRIGHTNESS,
  COLOR,
  CONTRAST,
  OPACITY,
  REPLACE,
  SATURATION,
  STRAIGHTEN,
  REMOVE_BACKGROUND,
  DURATION;

  fun toValue() = when (this) {
    BRIGHTNESS -> "brightness"
    COLOR -> "color"
    CONTRAST -> "contrast"
    OPACITY -> "opacity"
    REPLACE -> "replace"
    SATURATION -> "saturation"
    STRAIGHTEN -> "straighten"
    // The string drops the underscore, so forValue matches "removebackground" and not the enum
    // name.
    REMOVE_BACKGROUND -> "removebackground"
    DURATION -> "duration"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String) = when (value) {
      "brightness" -> BRIGHTNESS
      "color" -> COLOR
      "contrast" -> CONTRAST
      "opacity" -> OPACITY
      "replace" -> REPLACE
      "saturation" -> SATURATION
      "straighten" -> STRAIGHTEN
      "removebackground" -> REMOVE_BACKGROUND
      "duration" -> DURATION
      else -> throw IOException("Cannot deserialize StickerAction")
    }
  }
}
