/*
 * Converts canvas actions between enum constants and the string each constant stores. forValue
 * reverses toValue and also accepts spellings that contain underscores.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class CanvasAction(private val value : String) {
    ADD("add"), BRINGTOFRONT("bringtofront"), DELETE("delete"), FLIP("flip"), INVERT("invert"), REDO("redo"), UNDO("undo"), PLAY_PAUSE("playpause"), SOUND_ON_OFF("soundonoff");

    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction {
            // The exact match is tried first, so a string that matches as given never goes through
            // underscore removal.
            var action = values().find { it.value == value }
            action?.let {
                return it
            }

            // Also accept values written with underscores, e.g. "play_pause"
            action = values().find {it.value == value.replace("_", "")}
            // Reached when neither the string nor its underscore-free form matches a constant; for
            // example "sound-on" throws IOException.
            action?.let {
                return it
            } ?: throw IOException("Cannot deserialize CanvasAction")
        }
    }

}
