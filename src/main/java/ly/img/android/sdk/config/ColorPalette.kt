package ly.img.android.sdk.config

/**
 * A named color of a color palette.
 */
class ColorPalette {
    /**
     * Name of the color of Palette
     */
    var name: String="Color"
    /**
     * Value of the color of Palette
     */
    var color: Color?=null
}
