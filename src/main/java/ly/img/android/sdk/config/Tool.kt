package ly.img.android.sdk.config

import java.io.IOException

/**
 * A tool of the main menu. Configuration.applyOn turns each into its menu entry.
 */
enum class Tool(private val value: String) {
    COMPOSITION("composition"),
    AUDIO("audio"),
    ADJUSTMENT("adjustment"),
    BRUSH("brush"),
    FILTER("filter"),
    FOCUS("focus"),
    FRAME("frame"),
    OVERLAY("overlay"),
    STICKER("sticker"),
    TEXT("text"),
    OBVILIX("textdesign"),
    TRANSFORM("transform"),
    TRIM("trim");

    fun toValue(): String = value

    companion object {
        /**
         * Exact match first, then with underscores removed ("text_design"). Anything else throws.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): Tool = values().firstOrNull { it.value == value }
            ?: values().firstOrNull { it.value == value.replace("_", "") }
            ?: throw IOException("Cannot deserialize Tool")
    }
}
