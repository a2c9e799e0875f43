package ly.img.android.sdk.config

import java.io.IOException

/**
 * The Enum `BrushAction` represents the available actions of the brush tool.
 */
enum class BrushAction {
    /** The color  of the brush  */
    COLOR,

    /** The hardness of the brush  */
    HARDNESS,

    /** The size of the brush  */
    SIZE;

    /**
     * The strings must match forValue exactly, so COLOR turns into "color" and back into COLOR.
     */
    fun toValue(): String {
        return when (this) {
            COLOR -> "color"
            HARDNESS -> "hardness"
            SIZE -> "size"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushAction {
            // An unknown or differently cased value throws an IOException.
            return when {
                "color" == value -> COLOR
                "hardness" == value -> HARDNESS
                "size" == value -> SIZE
                else -> throw IOException("Cannot deserialize BrushAction")
            }
        }
    }
}
