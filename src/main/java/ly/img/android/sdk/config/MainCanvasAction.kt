package ly.img.android.sdk.config

import java.io.IOException

/**
 * An action of the quick bar above the main menu.
 */
enum class MainCanvasAction(private val value: String) {
    REMOVE_BACKGROUND("removebackground"),
    SOUND_ON_OFF("soundonoff"),
    PLAY_PAUSE("playpause"),
    UNDO("undo"),
    REDO("redo");

    fun toValue(): String = value

    companion object {
        /** Exact match first, then with underscores removed ("play_pause"). Anything else throws. */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): MainCanvasAction = values().firstOrNull { it.value == value }
            ?: values().firstOrNull { it.value == value.replace("_", "") }
            ?: throw IOException("Cannot deserialize MainCanvasAction")
    }
}
