/*
 * Converts sticker canvas actions to lowercase strings and back, with unknown strings rejected by
 * an IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerCanvasAction {
  ADD,
  BRINGTOFRONT,
  DELETE,
  FLIP,
  REDO,
  UNDO;

  fun toValue() = when (this) {
    ADD -> "add"
    BRINGTOFRONT -> "bringtofront"
    DELETE -> "delete"
    FLIP -> "flip"
    REDO -> "redo"
    UNDO -> "undo"
  }

  /**
   * The match is exact and case-sensitive, so "Add" throws instead of mapping to ADD.
   */
  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String) = when (value) {
      "add" -> ADD
      "bringtofront" -> BRINGTOFRONT
      "delete" -> DELETE
      "flip" -> FLIP
      "redo" -> REDO
      "undo" -> UNDO
      else -> throw IOException("Cannot deserialize StickerCanvasAction")
    }
  }
}
