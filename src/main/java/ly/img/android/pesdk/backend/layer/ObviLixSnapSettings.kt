package ly.img.android.pesdk.backend.layer

/**
 * Snapping of text-design layers, as the configuration sets it: touch padding, the snap distances
 * of position, scale, rotation and alpha, centre and edge snapping, and the rotation angles.
 *
 * These are the values the companion of ObviLixLayerRenderer holds under the same names (that
 * renderer is not part of this build yet); it is to read them from here once it is.
 */
class ObviLixSnapSettings {
    companion object {
        @JvmField
        var touchPadding: Float = 10f

        private var positionSnapDistance = .05f
        private var scaleSnapDistance = .05f
        private var rotationSnapDistance = .05f
        private var alphaSnapDistance = .05f
        private var snapToEdges = true
        private var snapToCenter = true

        /** Steps of 45°; the 360 entry lets angles near a full turn snap as well. */
        private var snapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        fun setPositionSnapDistance(value: Float) { positionSnapDistance = value }
        fun setScaleSnapDistance(value: Float) { scaleSnapDistance = value }
        fun setRotationSnapDistance(value: Float) { rotationSnapDistance = value }
        fun setAlphaSnapDistance(value: Float) { alphaSnapDistance = value }
        fun setSnapToEdges(value: Boolean) { snapToEdges = value }
        fun setSnapToCenter(value: Boolean) { snapToCenter = value }
        fun setSnapAngles(value: FloatArray) { snapAngles = value }

        fun getPositionSnapDistance(): Float = positionSnapDistance
        fun getScaleSnapDistance(): Float = scaleSnapDistance
        fun getRotationSnapDistance(): Float = rotationSnapDistance
        fun getAlphaSnapDistance(): Float = alphaSnapDistance
        fun getSnapToEdges(): Boolean = snapToEdges
        fun getSnapToCenter(): Boolean = snapToCenter
        fun getSnapAngles(): FloatArray = snapAngles
    }
}
