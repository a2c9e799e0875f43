package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.graphics.RectF
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import kotlin.math.abs
import kotlin.math.min
import snap.SpriteSnapHelper

/**
 * A sprite (sticker or text) placed on the image: its centre at the settings' normalized position
 * in the image rect, turned by their rotation, mirrored when they say so, and as large as the
 * subclass measures it ([spriteWidth]×[spriteHeight], image pixels). It answers taps on itself and
 * moves, scales and turns with one- and two-finger gestures, writing the result back through
 * [applyPlacement].
 */
abstract class SpriteTransformLayer(
    stateHandler: StateHandler,
    private val spriteSettings: SpriteLayerSettings
) : AbstractSpriteLayer(stateHandler, spriteSettings) {

    /** The image, in image pixels (0, 0, width, height). */
    protected val imageRect = Rect()

    private var gestureStartX = 0f
    private var gestureStartY = 0f
    private var gestureStartRotation = 0f
    private var gestureStartScale = 1f

    /** The sprite width in image pixels (0 while unknown). */
    abstract fun spriteWidth(): Float

    /** The sprite height in image pixels (0 while unknown). */
    abstract fun spriteHeight(): Float

    /**
     * Writes a new placement: the centre in image rect units (0..1), the rotation in degrees, and
     * [scale] times the sprite size the gesture started with.
     */
    protected abstract fun applyPlacement(normalizedX: Double, normalizedY: Double, rotation: Float, scale: Float)

    /** A move/scale/turn gesture starts: keep the size that [applyPlacement]'s scale refers to. */
    protected abstract fun onGestureStart()

    /** The shorter side of the image, the unit of the sprite sizes. */
    protected val baseSize: Float
        get() = min(imageRect.width(), imageRect.height()).coerceAtLeast(1).toFloat()

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        render()
    }

    override fun isRelativeToCrop() = false

    /** The sprite centre in image pixels. */
    protected fun centerX(): Float = imageRect.left + (spriteSettings.getNormalizedX() * imageRect.width()).toFloat()

    protected fun centerY(): Float = imageRect.top + (spriteSettings.getNormalizedY() * imageRect.height()).toFloat()

    /** The sprite rect around its own centre (image pixels); release it to the pool. */
    protected fun obtainSpriteRect(): MultiRect {
        val w = spriteWidth() / 2f
        val h = spriteHeight() / 2f
        return MultiRect.obtain().apply { set(-w, -h, w, h) }
    }

    /**
     * Maps the sprite rect into the image: mirror first, then turn, then move to the centre (the
     * mirror after the turn would mirror the angle as well).
     */
    protected fun obtainSpriteMatrix(): PooledMatrix {
        val matrix = PooledMatrix.obtain()
        if (spriteSettings.isHorizontalMirrored()) matrix.postScale(-1f, 1f)
        matrix.postRotate(spriteSettings.getRotation())
        matrix.postTranslate(centerX(), centerY())
        return matrix
    }

    /** Whether the image point ([x], [y]) lies on the sprite, with [padding] image pixels around. */
    fun isOnSprite(x: Float, y: Float, padding: Float = 0f): Boolean {
        val matrix = obtainSpriteMatrix()
        val inverse = matrix.createInverse()
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        matrix.releaseToPool()
        inverse.releaseToPool()
        val w = spriteWidth() / 2f + padding
        val h = spriteHeight() / 2f + padding
        return RectF(-w, -h, w, h).contains(point[0], point[1])
    }

    /** The first pointer of [event] in image pixels. */
    protected fun imagePosition(event: TouchEvent): FloatArray {
        val point = event.screenEvent.getPosition(0).copyOf()
        val inverse = imageToScreenUITransformation.createInverse()
        inverse.mapPoints(point)
        inverse.releaseToPool()
        return point
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean {
        val position = imagePosition(event)
        // Ten density units of slack, measured on the screen.
        return isOnSprite(position[0], position[1], uiDensity * 10f / screenScale())
    }

    /** Screen pixels per image pixel. */
    private fun screenScale(): Float = imageToScreenUITransformation.mapRadius(1f).takeIf { it > 0f } ?: 1f

    override fun onMotionEvent(event: TouchEvent) {
        if (!isEnabled) return
        val screen = event.screenEvent
        if (screen.isGestureStart) {
            gestureStartX = centerX()
            gestureStartY = centerY()
            gestureStartRotation = spriteSettings.getRotation()
            gestureStartScale = 1f
            onGestureStart()
            return
        }
        if (screen.isRelease) return
        val diff = screen.obtainTransformDifference()
        try {
            // The centre move, from screen into image pixels (a vector: no translation).
            val move = floatArrayOf(diff.deltaX, diff.deltaY)
            val inverse = imageToScreenUITransformation.createInverse()
            inverse.mapVectors(move)
            inverse.releaseToPool()
            var x = gestureStartX + move[0]
            var y = gestureStartY + move[1]
            x = snapPosition(x, imageRect.left.toFloat(), imageRect.width().toFloat(), TextLayerRenderer.smoothEdges,
                spriteWidth() / 2f, TextLayerRenderer.marginLeft, TextLayerRenderer.marginRight)
            y = snapPosition(y, imageRect.top.toFloat(), imageRect.height().toFloat(), TextLayerRenderer.snapToGrid,
                spriteHeight() / 2f, TextLayerRenderer.marginTop, TextLayerRenderer.marginBottom)
            val rotation = if (screen.pointerCount > 1) {
                snapRotation(gestureStartRotation + diff.deltaRotation)
            } else gestureStartRotation
            val scale = if (screen.pointerCount > 1) gestureStartScale * diff.scaleFactor else gestureStartScale
            applyPlacement(
                ((x - imageRect.left) / imageRect.width().coerceAtLeast(1)).toDouble(),
                ((y - imageRect.top) / imageRect.height().coerceAtLeast(1)).toDouble(),
                rotation, scale
            )
        } finally {
            diff.releaseToPool()
        }
        render()
    }

    /** The snap range in image pixels ([TextLayerRenderer.defaultTextSize] density units on screen). */
    private fun snapRange(): Float = TextLayerRenderer.defaultTextSize * uiDensity / screenScale()

    /**
     * Pulls a centre coordinate onto a snap place within the snap range: the image centre line
     * (when [snapCenter]), or the place where the sprite edge ([halfSize] from the centre) touches
     * a snap line [startMargin]/[endMargin] of [length] inside the image edges (NaN: none).
     */
    private fun snapPosition(value: Float, start: Float, length: Float, snapCenter: Boolean,
                             halfSize: Float, startMargin: Float, endMargin: Float): Float {
        val places = SpriteSnapHelper.places(start, start + length, snapCenter, startMargin, endMargin, halfSize)
        return SpriteSnapHelper.nearest(value, places, snapRange())?.first ?: value
    }

    /** Pulls a rotation onto the nearest of [TextLayerRenderer.rotationAngleSteps] within 5°. */
    private fun snapRotation(rotation: Float): Float {
        val normalized = ((rotation % 360f) + 360f) % 360f
        for (step in TextLayerRenderer.rotationAngleSteps) {
            if (abs(normalized - step) <= ROTATION_SNAP_DEGREES) return step % 360f
        }
        return normalized
    }

    private companion object {
        const val ROTATION_SNAP_DEGREES = 5f
    }
}
