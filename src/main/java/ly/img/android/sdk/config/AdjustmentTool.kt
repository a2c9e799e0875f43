/*
 * Names each adjustment tool and converts it to and from a lowercase string key. forValue reverses
 * toValue, so both mappings must change together when a constant is added or renamed.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Selects an adjustments tool to show
 */
enum class AdjustmentTool {
    BLACKS,
    BRIGHTNESS,
    CLARITY,
    CONTRAST,
    EXPOSURE,
    GAMMA,
    HIGHLIGHTS,
    SATURATION,
    SHADOWS,
    SHARPNESS,
    TEMPERATURE,
    WHITES;

    fun toValue(): String {
        return when (this) {
            BLACKS -> "blacks"
            BRIGHTNESS -> "brightness"
            CLARITY -> "clarity"
            CONTRAST -> "contrast"
            EXPOSURE -> "exposure"
            GAMMA -> "gamma"
            HIGHLIGHTS -> "highlights"
            SATURATION -> "saturation"
            SHADOWS -> "shadows"
            SHARPNESS -> "sharpness"
            TEMPERATURE -> "temperature"
            WHITES -> "whites"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): AdjustmentTool {
            // Matching is exact and case-sensitive; any other string, including an empty one,
            // throws IOException.
            return when (value) {
                "blacks" -> BLACKS
                "brightness" -> BRIGHTNESS
                "clarity" -> CLARITY
                "contrast" -> CONTRAST
                "exposure" -> EXPOSURE
                "gamma" -> GAMMA
                "highlights" -> HIGHLIGHTS
                "saturation" -> SATURATION
                "shadows" -> SHADOWS
                "sharpness" -> SHARPNESS
                "temperature" -> TEMPERATURE
                "whites" -> WHITES
                else -> throw IOException("Cannot deserialize AdjustmentTool")
            }
        }
    }
}
