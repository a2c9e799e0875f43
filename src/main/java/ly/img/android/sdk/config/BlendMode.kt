/*
 * Maps blend modes between their lowercase configuration strings and the PlaybackMode values used
 * for playback. toValue and forValue are inverses, so forValue(m.toValue()) returns m for every
 * constant.
 */
package ly.img.android.sdk.config

import playback.PlaybackMode
import java.io.IOException

/**
 * The Enum `BlendMode` lists the supported blendModes.
 */
enum class BlendMode {
    COLORBURN,
    DARKEN,
    HARDLIGHT,
    LIGHTEN,
    MULTIPLY,
    NORMAL,
    OVERLAY,
    SCREEN,
    SOFTLIGHT;

    fun toValue(): String {
        return when (this) {
            COLORBURN -> "colorburn"
            DARKEN -> "darken"
            HARDLIGHT -> "hardlight"
            LIGHTEN -> "lighten"
            MULTIPLY -> "multiply"
            NORMAL -> "normal"
            OVERLAY -> "overlay"
            SCREEN -> "screen"
            SOFTLIGHT -> "softlight"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BlendMode {
            return when {
                "colorburn" == value -> COLORBURN
                "darken" == value -> DARKEN
                "hardlight" == value -> HARDLIGHT
                "lighten" == value -> LIGHTEN
                "multiply" == value -> MULTIPLY
                "normal" == value -> NORMAL
                "overlay" == value -> OVERLAY
                "screen" == value -> SCREEN
                "softlight" == value -> SOFTLIGHT
                else -> throw IOException("Cannot deserialize BlendMode")
            }
        }
    }

    /**
     * Computed on first access per constant and then cached. Each constant maps to the
     * PlaybackMode of the same name with an underscore between words, for example HARDLIGHT to
     * HARD_LIGHT.
     */
    val native: PlaybackMode by lazy {
        when (this) {
            COLORBURN -> PlaybackMode.COLOR_BURN
            DARKEN -> PlaybackMode.DARKEN
            HARDLIGHT -> PlaybackMode.HARD_LIGHT
            LIGHTEN -> PlaybackMode.LIGHTEN
            MULTIPLY -> PlaybackMode.MULTIPLY
            NORMAL -> PlaybackMode.NORMAL
            OVERLAY -> PlaybackMode.OVERLAY
            SCREEN -> PlaybackMode.SCREEN
            SOFTLIGHT -> PlaybackMode.SOFT_LIGHT
        }
    }
}
