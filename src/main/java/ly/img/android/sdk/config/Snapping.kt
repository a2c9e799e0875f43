package ly.img.android.sdk.config

/**
 * Snapping of layers while they are moved and rotated.
 */
class Snapping {
    var rotation: Rotation? = null
    var position: Position? = null

    class Rotation {
        var enabled: Boolean? = null

        /** Angles in degrees a rotation snaps to. */
        var snapToAngles: Array<Float>? = null

        /** Snap distance in dp. */
        var threshold: Number? = null
    }

    class Position {
        var enabled: Boolean? = null

        /** Snap lines as fractions of the image, NaN for none. */
        var snapToTop: Float? = null
        var snapToLeft: Float? = null
        var snapToRight: Float? = null
        var snapToBottom: Float? = null
        var snapToHorizontalCenter: Boolean? = null
        var snapToVerticalCenter: Boolean? = null

        /** Snap distance in dp. */
        var threshold: Number? = null
    }
}
