package snap

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.context.AppContextHolder
import app.geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Snapping of a sprite while it is moved and turned on the screen (all values in screen pixels):
 * its centre snaps to the centre lines of the image, its edges to the snap lines near the image
 * edges, and its rotation to [snapAngles]. The lines it snapped to are drawn as guides until the
 * gesture ends ([resetSnap]).
 *
 * @param snapRangeInDp how close (density units on the screen) a value must come to a snap place.
 * @param snapToLeft snap line for the left sprite edge, as a part of the image width from the left
 *   image edge; [snapToTop], [snapToRight] and [snapToBottom] alike (NaN: no line).
 * @param snapToHorizontalCenter the centre snaps to the vertical centre line of the image (x).
 * @param snapToVerticalCenter the centre snaps to the horizontal centre line of the image (y).
 * @param snapAngles rotations (degrees) the sprite snaps to; empty: no rotation snapping.
 * @param stateHandler the editor the sprite belongs to.
 */
class SpriteSnapHelper(
    snapRangeInDp: Float,
    private val snapToLeft: Float,
    private val snapToTop: Float,
    private val snapToRight: Float,
    private val snapToBottom: Float,
    private val snapToHorizontalCenter: Boolean,
    private val snapToVerticalCenter: Boolean,
    private val snapAngles: FloatArray,
    @Suppress("UNUSED_PARAMETER") stateHandler: StateHandler
) {
    private val density = AppContextHolder.getAppResources().displayMetrics.density

    /** The snap range in screen pixels. */
    private val snapRange = snapRangeInDp * density

    /** The line the centre (x) / edge is snapped to now, NaN: none. */
    private var guideX = Float.NaN
    private var guideY = Float.NaN

    /** The screen rotation snapped to now, NaN: none. */
    private var guideRotation = Float.NaN

    /** How far the last snap moved the position when it engaged (0 while it holds or is off). */
    private var offsetX = 0f
    private var offsetY = 0f

    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.argb(200, 255, 255, 255)
    }

    /** The nearest snap place within the snap range, or null. */
    private fun nearest(value: Float, places: List<Pair<Float, Float>>) = nearest(value, places, snapRange)

    private fun placesX(stage: MultiRect, sprite: MultiRect) =
        places(stage.left, stage.right, snapToHorizontalCenter, snapToLeft, snapToRight, sprite.width() / 2f)

    private fun placesY(stage: MultiRect, sprite: MultiRect) =
        places(stage.top, stage.bottom, snapToVerticalCenter, snapToTop, snapToBottom, sprite.height() / 2f)

    /** The start centre x of a gesture, on its snap place if it lies within the range. */
    fun startSnapX(x: Float, stage: MultiRect, sprite: MultiRect): Float = nearest(x, placesX(stage, sprite))?.first ?: x

    /** The start centre y of a gesture, on its snap place if it lies within the range. */
    fun startSnapY(y: Float, stage: MultiRect, sprite: MultiRect): Float = nearest(y, placesY(stage, sprite))?.first ?: y

    /** The start rotation of a gesture, on its snap angle if it lies within the range at [distance]. */
    fun startSnapRotation(rotation: Float, distance: Float): Float = nearestAngle(rotation, distance)?.first ?: rotation

    /**
     * The centre x moved to [x], snapped when within range of a snap place of [stage] for a sprite
     * as wide as [sprite]. When the snap engages, its move is kept as [snapOffsetX].
     */
    fun snapX(x: Float, stage: MultiRect, sprite: MultiRect): Float {
        val place = nearest(x, placesX(stage, sprite))
        offsetX = if (place != null && guideX.isNaN()) place.first - x else 0f
        guideX = place?.second ?: Float.NaN
        return place?.first ?: x
    }

    /** Like [snapX], for the centre y. */
    fun snapY(y: Float, stage: MultiRect, sprite: MultiRect): Float {
        val place = nearest(y, placesY(stage, sprite))
        offsetY = if (place != null && guideY.isNaN()) place.first - y else 0f
        guideY = place?.second ?: Float.NaN
        return place?.first ?: y
    }

    /**
     * The nearest snap angle to [rotation] (full turns kept) and the angle itself, or null. The range
     * is the snap range as an arc at [distance] from the centre, at most [MAX_ROTATION_RANGE]
     * degrees: the farther the finger, the finer the snap.
     */
    private fun nearestAngle(rotation: Float, distance: Float): Pair<Float, Float>? {
        if (snapAngles.isEmpty() || !rotation.isFinite()) return null
        val range = if (distance > 0f) min(Math.toDegrees((snapRange / distance).toDouble()).toFloat(), MAX_ROTATION_RANGE)
                    else MAX_ROTATION_RANGE
        val normalized = ((rotation % 360f) + 360f) % 360f
        val angle = snapAngles.filter { abs(angleDelta(normalized, it)) <= range }.minByOrNull { abs(angleDelta(normalized, it)) } ?: return null
        return (rotation + angleDelta(normalized, angle)) to angle
    }

    /** The shortest signed turn from [from] to [to], in degrees within [-180, 180). */
    private fun angleDelta(from: Float, to: Float): Float = (((to - from) % 360f) + 540f) % 360f - 180f

    /**
     * The rotation turned to [rotation], snapped to the nearest snap angle in range while
     * [isActive] (a turning gesture); otherwise it is left as it is.
     */
    fun snapRotation(rotation: Float, distance: Float, isActive: Boolean): Float {
        val snapped = if (isActive) nearestAngle(rotation, distance) else null
        guideRotation = snapped?.second ?: Float.NaN
        return snapped?.first ?: rotation
    }

    /** Whether the last move engaged a position snap (its move is [snapOffsetX]/[snapOffsetY]). */
    fun hasSnapOffset(): Boolean = offsetX != 0f || offsetY != 0f

    fun snapOffsetX(): Float = offsetX

    fun snapOffsetY(): Float = offsetY

    /** Forgets the snaps of the last gesture: no guides, no offsets. */
    fun resetSnap() {
        guideX = Float.NaN
        guideY = Float.NaN
        guideRotation = Float.NaN
        offsetX = 0f
        offsetY = 0f
    }

    /**
     * Draws the guides of the snaps that hold now: the snapped position lines across [stage], and
     * the snapped angle as a line through the sprite centre ([vector] destination) as long as the
     * sprite's turned bounds ([rotatedSprite]) are wide, plus the range on each end. [sprite] is the
     * unturned sprite rect on the screen.
     */
    fun drawSnapGuides(canvas: Canvas, vector: TransformedVector, sprite: MultiRect, rotatedSprite: MultiRect, stage: MultiRect) {
        if (guideX.isFinite()) canvas.drawLine(guideX, stage.top, guideX, stage.bottom, guidePaint)
        if (guideY.isFinite()) canvas.drawLine(stage.left, guideY, stage.right, guideY, guidePaint)
        if (guideRotation.isFinite()) {
            val half = max(max(rotatedSprite.width(), rotatedSprite.height()), sprite.width()) / 2f + snapRange
            val radians = Math.toRadians(vector.destinationRotationRaw.toDouble())
            val dx = (cos(radians) * half).toFloat()
            val dy = (sin(radians) * half).toFloat()
            canvas.drawLine(vector.destinationX - dx, vector.destinationY - dy,
                vector.destinationX + dx, vector.destinationY + dy, guidePaint)
        }
    }

    companion object {
        /** The widest rotation snap range, in degrees (fingers very near the centre). */
        const val MAX_ROTATION_RANGE = 10f

        /**
         * The snap places of one axis: the centre line, and the centre positions at which the
         * sprite edge ([halfSize] from its centre) touches the start or end snap line (a part of
         * the length from that end; NaN: none). Pairs of (centre position, guide line).
         */
        fun places(start: Float, end: Float, snapCenter: Boolean, startLine: Float, endLine: Float,
                   halfSize: Float): List<Pair<Float, Float>> {
            val length = end - start
            val places = ArrayList<Pair<Float, Float>>(3)
            if (snapCenter) (start + length / 2f).let { places.add(it to it) }
            if (!startLine.isNaN()) (start + startLine * length).let { places.add(it + halfSize to it) }
            if (!endLine.isNaN()) (end - endLine * length).let { places.add(it - halfSize to it) }
            return places
        }

        /** The nearest of [places] to [value] within [range], or null. */
        fun nearest(value: Float, places: List<Pair<Float, Float>>, range: Float): Pair<Float, Float>? =
            places.filter { abs(value - it.first) <= range }.minByOrNull { abs(value - it.first) }
    }
}
