package ly.img.android.pesdk.backend.layer

/**
 * Where layers snap while they are moved and rotated: the rotation angles, the snap range, and the
 * snap lines of the position (as fractions of the image; NaN for no line).
 */
class SnapPoints {
    companion object {
        /** Rotation angles in degrees, in the order they are tried. */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /** How close, in dp, a value must come to a snap point to snap to it. */
        @JvmField
        var SNAP_RANGE_IN_DP: Float = 10f

        private var snapToTop = Float.NaN
        private var snapToLeft = Float.NaN
        private var snapToRight = Float.NaN
        private var snapToBottom = Float.NaN
        private var snapToHorizontalCenter = true
        private var snapToVerticalCenter = true

        fun setSnapToTop(value: Float) { snapToTop = value }
        fun setSnapToLeft(value: Float) { snapToLeft = value }
        fun setSnapToRight(value: Float) { snapToRight = value }
        fun setSnapToBottom(value: Float) { snapToBottom = value }
        fun setSnapToHorizontalCenter(value: Boolean) { snapToHorizontalCenter = value }
        fun setSnapToVerticalCenter(value: Boolean) { snapToVerticalCenter = value }

        fun getSnapToTop(): Float = snapToTop
        fun getSnapToLeft(): Float = snapToLeft
        fun getSnapToRight(): Float = snapToRight
        fun getSnapToBottom(): Float = snapToBottom
        fun getSnapToHorizontalCenter(): Boolean = snapToHorizontalCenter
        fun getSnapToVerticalCenter(): Boolean = snapToVerticalCenter
    }
}
