/*
 * Sticker tint modes, each with the string a configuration names it by; forValue accepts only
 * those exact strings and throws IOException, so ConfigLoader leaves an unknown mode out.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * How a sticker may be coloured.
 */
enum class TintMode(private val value: String) {
    NONE("none"),
    SOLID("solid"),
    COLORIZED("colorized"),
    ADJUSTMENTS("adjustments");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TintMode = values().firstOrNull { it.value == value }
            ?: throw IOException("Cannot deserialize TintMode")
    }
}
