/*
 * Draws the on-canvas guides and handles for the linear, mirrored and radial focus modes, and
 * turns touch gestures on them into new focus values. At gesture start the current settings are
 * mapped into screen space in focusTransform and a hit test picks the grabbed part. Each later
 * move rebuilds editTransform from that snapshot, applies the gesture difference for the grabbed
 * part, and writes the result back to focusSettings. Drawing rebuilds editTransform from
 * focusSettings every frame. fadeProgress, driven by a delayed animator, controls how visible the
 * guides are, and one rotation matrix is shared by drawing and hit testing.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import app.context.AppContextHolder
import ly.img.android.pesdk.utils.ColorUtils
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.layer.base.WorldRectLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.FocusMode
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import resources.HandleBitmapIds

/**
 * The Layer on top of the canvas that draws the focus guides and handles.
 */
open class FocusLayer(stateHandler: StateHandler) : WorldRectLayer(stateHandler) {

    /**
     * These values are read only when a layer builds its animator, so changing them affects only
     * layers created afterwards. touchRadius is multiplied by uiDensity: 24 at a density of 3
     * gives a 72-pixel hit distance.
     */
    companion object {
        @JvmField
        var animationStartDelay = 2000L
        @JvmField
        var animationDuration = 500L
        /**
         * NO_FOCUS and GAUSSIAN are left out, so touch handling and drawing both do nothing in
         * those modes.
         */
        private val enabledModes = arrayListOf(
            FocusMode.LINEAR, FocusMode.MIRRORED, FocusMode.RADIAL)
        @JvmField
        var touchRadius = 24f
    }

    /**
     * Part of the guide grabbed at gesture start; it is kept in touchArea for the rest of that
     * gesture.
     */
    protected enum class TouchArea {
        NONE,
        INNER_RADIUS,
        OUTER_RADIUS,
    }

    /**
     * CENTER centres the handle bitmap on the offset point; BOTTOM puts the bitmap's bottom edge
     * there, so the bitmap sits outside the guide.
     */
    protected enum class HandleAlignment {
        CENTER,
        BOTTOM
    }

    /**
     * Ranges from 0, where nothing is drawn, to 1, where the guides are fully visible; it scales
     * the paint alpha.
     */
    private var fadeProgress = 0f
    /**
     * Counts from 1 down to 0 after the start delay; each update stores the value and schedules a
     * UI redraw.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = animationDuration
        startDelay = animationStartDelay
        addUpdateListener {
            fadeProgress = it.animatedValue as? Float ?: 0f
            postInvalidateUi()
        }
    }

    /**
     * Shared by the lines, the circle and the handle bitmaps; its alpha and stroke width are set
     * again on every visible frame.
     */
    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val ovalRect = RectF()
    private var touchArea = TouchArea.NONE
    private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    private val radialHandleBitmap = BitmapLoader.decodeResource(AppContextHolder.getAppContext(), HandleBitmapIds.radialHandle)
    private val linearHandleBitmap = BitmapLoader.decodeResource(AppContextHolder.getAppContext(), HandleBitmapIds.linearHandle)
    /**
     * Reused by rotatePoints and by both handle drawers, each of which resets it first.
     */
    private val matrix = PooledMatrix.obtainPermanent()
    private val handleRect = RectF()
    /**
     * focusTransform holds the gesture-start snapshot, and editTransform is the working copy that
     * gets changed and written back.
     */
    private val focusTransform = TransformedVector.obtain()
    private val editTransform = TransformedVector.obtain()

    /**
     * Both transforms must take the current world transform and image size before any screen-space
     * values are set or read.
     */
    private fun updateTransforms() {
        val imgRect = showState.imageRect
        focusTransform.updateTransformationInt(worldTransform, imgRect.width(), imgRect.height())
        editTransform.updateTransformationInt(worldTransform, imgRect.width(), imgRect.height())
    }

    override fun onMotionEvent(event: TouchEvent) {
        if (!isEnabled || focusSettings.focusMode !in enabledModes) {
            return
        }

        // A finger going down cancels any fade and shows the guides fully; lifting it starts the
        // delayed fade-out.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> setAnimating(true)
            MotionEvent.ACTION_UP -> setAnimating(false)
        }

        updateTransforms()
        val touch = event.screenEvent
        // Gesture start: the snapshot of the current settings is taken in screen space, and the
        // later moves are measured from it.
        if (event.start) {
            focusTransform.setSourceAndDestination(focusSettings.focusX, focusSettings.focusY,
                focusSettings.getClampedFocusInnerRadius(), focusSettings.getClampedFocusOuterRadius(),
                focusSettings.focusAngle)

            // The hit test runs only for a single-finger start.
            if (event.pointerCount == 1) {
                val point = touch.getPosition(0)
                touchArea = touchAreaAt(point)
                // For a radius drag, the touch is anchored at the focus centre with setPosition,
                // so the difference obtained later is measured around that centre.
                if (touchArea == TouchArea.INNER_RADIUS && focusSettings.focusMode == FocusMode.RADIAL ||
                    touchArea == TouchArea.OUTER_RADIUS) {
                    touch.setPosition(
                        focusTransform.destinationX,
                        focusTransform.destinationY)
                }
            }
        } else {
            // editTransform is rebuilt from the start snapshot on every move, so each move applies
            // the gesture difference to the start values and does not add it to the previous
            // move's result.
            editTransform.setSourceRotationAndRadius(focusTransform.sourceX, focusTransform.sourceY,
                focusTransform.sourceRadiusScaled, focusTransform.destinationRadius,
                focusTransform.sourceRotationRaw)

            if (touchArea == TouchArea.INNER_RADIUS && focusSettings.focusMode == FocusMode.RADIAL ||
                touchArea == TouchArea.OUTER_RADIUS) {
                touch.setPosition(
                    focusTransform.destinationX,
                    focusTransform.destinationY)
            }

            val info = touch.obtainTransformDifference()
            when (touchArea) {
                TouchArea.INNER_RADIUS -> when (focusSettings.focusMode) {
                    // Radial inner radius: the circle grows by the change in the touch's distance
                    // from the centre.
                    FocusMode.RADIAL -> editTransform.scaledSourceRadius += info.deltaRadius
                    FocusMode.MIRRORED -> {
                        // Measure the drag in the unrotated focus space
                        val updatePoints = rotatePoints(focusTransform.destinationX,
                            focusTransform.destinationY, worldTransform.mapAngle(
                                -focusTransform.destinationRotationRaw), floatArrayOf(
                            info.startX, info.startY, info.endX, info.endY))

                        var startY = updatePoints[1]
                        var endY = updatePoints[3]
                        // The pair is swapped when the drag ends above the centre line, so dragging
                        // away from the centre grows the radius on both mirrored lines.
                        if (endY < focusTransform.destinationY) {
                            startY = endY
                            endY = updatePoints[1]
                        }

                        // Example: centre at y=500. A drag from 520 to 560 adds 40. A drag from
                        // 480 to 440 swaps the pair to 440 and 480, which also adds 40.
                        editTransform.scaledSourceRadius += endY - startY
                    }
                    else -> {}
                }
                // Outer handle: rotates the guide and stretches the handle distance. In linear
                // mode the inner radius is kept at half of it, so an outer value of 200 gives 100.
                TouchArea.OUTER_RADIUS -> {
                    editTransform.destinationRotationRaw += info.deltaRotation
                    editTransform.scaledDestinationRadius += info.deltaRadius
                    if (focusSettings.focusMode == FocusMode.LINEAR) {
                        editTransform.scaledSourceRadius = editTransform.scaledDestinationRadius / 2
                    }
                }
                else -> {
                    // Free drag or pinch: the guide moves, rotates and scales both radii, then its
                    // centre is clamped into the image rectangle in screen space.
                    editTransform.translateDestinationPosition(info.deltaX, info.deltaY)
                    editTransform.destinationRotationRaw += info.deltaRotation
                    editTransform.scaledSourceRadius *= info.scaleFactor
                    editTransform.scaledDestinationRadius *= info.scaleFactor
                    // Pooled rectangle, released after the clamp.
                    val editRect = this.showState.transformRect(worldTransform, MultiRect.obtain())
                    val clampedX = MathUtils.clamp(editTransform.destinationX, editRect.left, editRect.right)
                    val clampedY = MathUtils.clamp(editTransform.destinationY, editRect.top, editRect.bottom)

                    val xDiff = clampedX - editTransform.destinationX
                    val yDiff = clampedY - editTransform.destinationY
                    // Example: centre dragged to x=-30 with the left edge at 0 gives clampedX 0
                    // and xDiff 30. That overshoot is also added to the snapshot's destination,
                    // which the later moves start from.
                    if (xDiff != 0f || yDiff != 0f) {
                        focusTransform.setDestination(
                            focusTransform.destinationX + xDiff,
                            focusTransform.destinationY + yDiff)
                    }

                    editTransform.setDestinationPosition(clampedX, clampedY)
                    editRect.releaseToPool()
                }
            }
            // The edited values are written back to focusSettings in source terms; touch handling
            // changes the settings only here.
            focusSettings.setFocusValues(editTransform.sourceScaleX, editTransform.sourceScaleY,
                editTransform.sourceRotationRaw, editTransform.sourceRadiusRatio, editTransform.destinationScale)
            info.releaseToPool()
        }

        // The pooled screen event is released on every path, including gesture start.
        touch.releaseToPool()
        requestRedraw()
    }

    /**
     * The rectangle is ignored, because transforms are rebuilt from showState on each draw and
     * touch.
     */
    override fun setImageRect(rect: Rect) {
        requestRedraw()
    }

    /**
     * Taps are never consumed by this layer.
     */
    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return false
    }

    /**
     * Draws the bitmap centred on (x, y), rotated about that point. Each half-extent is capped by
     * scale: a 40×40 bitmap with a radius of 12 is drawn into a 24×24 box.
     */
    private fun drawRadialHandle(canvas: Canvas, x: Float, y: Float, angle: Float, scale: Float) {
        canvas.save()
        matrix.reset()
        matrix.setRotate(angle, x, y)
        canvas.concat(matrix)

        val halfWidth = radialHandleBitmap.width / 2f
        val halfHeight = radialHandleBitmap.height / 2f
        handleRect.set(x - MathUtils.min(halfWidth, scale),
            y - MathUtils.min(halfHeight, scale),
            x + MathUtils.min(halfWidth, scale),
            y + MathUtils.min(halfHeight, scale))
        canvas.drawBitmap(radialHandleBitmap, null, handleRect, paint)

        canvas.restore()
    }

    /**
     * Places the bitmap radius pixels above (x, y) in the rotated frame. Calling it again with
     * angle+180 mirrors it below the centre.
     */
    private fun drawLinearHandle(canvas: Canvas, x: Float, y: Float, angle: Float, radius: Float, alignment: HandleAlignment) {
        canvas.save()
        matrix.reset()
        matrix.setRotate(angle, x, y)
        canvas.concat(matrix)

        when (alignment) {
            HandleAlignment.CENTER -> handleRect.set(x - linearHandleBitmap.width / 2f,
                y - linearHandleBitmap.height / 2f - radius,
                x + linearHandleBitmap.width / 2f,
                y + linearHandleBitmap.height / 2f - radius)
            HandleAlignment.BOTTOM -> handleRect.set(x - linearHandleBitmap.width / 2f,
                y - linearHandleBitmap.height - radius,
                x + linearHandleBitmap.width / 2f,
                y - radius)
        }
        canvas.drawBitmap(linearHandleBitmap, null, handleRect, paint)

        canvas.restore()
    }

    /**
     * Settings are mapped again on every frame, so while dragging this shows the values that
     * onMotionEvent has just written.
     */
    override fun onDrawUI(canvas: Canvas) {
        if (isEnabled && focusSettings.focusMode in enabledModes) {
            updateTransforms()
            editTransform.setSourceAndDestination(
                focusSettings.focusX, focusSettings.focusY, focusSettings.getClampedFocusInnerRadius(),
                focusSettings.getClampedFocusOuterRadius(), focusSettings.focusAngle)

            val focusX = editTransform.destinationX
            val focusY = editTransform.destinationY
            val angle = editTransform.destinationRotationRaw
            val radius = editTransform.scaledSourceRadius
            val handleHeight = editTransform.scaledDestinationRadius

            // Nothing is drawn once the fade reaches 0; the alpha is scaled by fadeProgress, so
            // 0.5 passes 64 to toAlpha.
            if (fadeProgress > 0) {
                paint.strokeWidth = 2 * uiDensity
                paint.alpha = ColorUtils.toAlpha(128 * fadeProgress)
                when (focusSettings.focusMode) {
                    FocusMode.NO_FOCUS -> {}
                    FocusMode.GAUSSIAN -> {}

                    FocusMode.LINEAR -> {
                        // The line is five times the larger view side on each side of the centre,
                        // so its ends stay off-screen at any rotation.
                        val mult = max(sizeRect.width(), sizeRect.height()) * 5f

                        val points = rotatePoints(focusX, focusY, angle,
                            floatArrayOf(focusX - mult, focusY, focusX + mult, focusY))

                        // Draw handles
                        drawRadialHandle(canvas, focusX, focusY, angle, radius)
                        canvas.drawLine(points[0], points[1], points[2], points[3], paint)
                        drawLinearHandle(canvas, focusX, focusY, angle, handleHeight, HandleAlignment.CENTER)
                    }

                    FocusMode.MIRRORED -> {
                        val mult = max(sizeRect.width(), sizeRect.height()) * 5f
                        // Two parallel lines at ±radius from the centre, rotated together as one
                        // point array.
                        val lineTop = rotatePoints(focusX, focusY, angle,
                            floatArrayOf(
                                focusX - mult, focusY - radius, focusX + mult, focusY - radius,
                                focusX - mult, focusY + radius, focusX + mult, focusY + radius))

                        canvas.drawLine(lineTop[0], lineTop[1], lineTop[2], lineTop[3], paint)
                        canvas.drawLine(lineTop[4], lineTop[5], lineTop[6], lineTop[7], paint)

                        drawRadialHandle(canvas, focusX, focusY, angle, radius)
                        drawLinearHandle(canvas, focusX, focusY, angle, handleHeight, HandleAlignment.BOTTOM)
                        drawLinearHandle(canvas, focusX, focusY, angle + 180f, handleHeight, HandleAlignment.BOTTOM)
                    }

                    FocusMode.RADIAL -> {
                        // Draw circle
                        ovalRect.set(focusX - radius, focusY - radius, focusX + radius, focusY + radius)
                        canvas.drawOval(ovalRect, paint)

                        // Draw handles
                        drawRadialHandle(canvas, focusX, focusY, angle, radius)
                        drawLinearHandle(canvas, focusX, focusY, angle, handleHeight, HandleAlignment.BOTTOM)
                        drawLinearHandle(canvas, focusX, focusY, angle + 180f, handleHeight, HandleAlignment.BOTTOM)
                    }
                }
            }
        }
    }

    /**
     * All instances of the same class compare equal, and hashCode matches by also using only the
     * class.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    @Suppress("RedundantOverride")
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    /**
     * The outer handle is tested first, so it wins where both hit areas overlap.
     */
    protected fun touchAreaAt(screenTouchPos: FloatArray): TouchArea =
       when {
           isOuterRadius(screenTouchPos) -> TouchArea.OUTER_RADIUS
           isInsideInnerRadius(screenTouchPos) -> TouchArea.INNER_RADIUS
           else -> TouchArea.NONE
       }

    /**
     * Returns true when the touch lies within the hit distance of the circle's edge (radial), or
     * of the nearer mirrored line after the touch is unrotated. Example: radius 100 with the touch
     * 110 from the centre gives 10, which is within 72.
     */
    protected fun isInsideInnerRadius(screenTouchPos: FloatArray): Boolean {
        return (when (focusSettings.focusMode) {
            FocusMode.NO_FOCUS -> return false
            FocusMode.RADIAL -> abs(focusTransform.scaledSourceRadius - MathUtils.distance(screenTouchPos[0], screenTouchPos[1],
                focusTransform.destinationX, focusTransform.destinationY))
            FocusMode.GAUSSIAN -> return false
            FocusMode.LINEAR -> return false
            FocusMode.MIRRORED -> {
                val points = rotatePoints(focusTransform.destinationX, focusTransform.destinationY,
                    -focusTransform.destinationRotationRaw, floatArrayOf(screenTouchPos[0], screenTouchPos[1]))

                min(abs(points[1] - focusTransform.destinationY + focusTransform.scaledSourceRadius),
                    abs(points[1] - focusTransform.destinationY - focusTransform.scaledSourceRadius))
            }
        }) <= touchRadius * uiDensity
    }

    /**
     * The handle points sit at ±outer radius along the rotated vertical axis, and the hit test
     * uses the nearer of the two.
     */
    protected fun isOuterRadius(touchPos: FloatArray): Boolean {

        val points = rotatePoints(focusTransform.destinationX, focusTransform.destinationY,
            focusTransform.destinationRotationRaw, floatArrayOf(
                focusTransform.destinationX, focusTransform.destinationY - focusTransform.scaledDestinationRadius,
                focusTransform.destinationX, focusTransform.destinationY + focusTransform.scaledDestinationRadius))

        val dist1 = MathUtils.distance(touchPos[0], touchPos[1], points[0], points[1])

        // Only the linear mode has a single outer handle
        return (if (focusSettings.focusMode != FocusMode.LINEAR) {
            val dist2 = MathUtils.distance(touchPos[0], touchPos[1], points[2], points[3])
            MathUtils.min(dist2, dist1)
        } else {
            dist1
        }) <= touchRadius * uiDensity
    }

    /**
     * Shows the guides fully and cancels any fade until setAnimating(false) is called.
     */
    fun showFocusHandles() {
        setAnimating(true)
    }

    fun updateFocusUi() {
        requestRedraw()
    }

    /**
     * Starts the delayed fade-out unless focus is off, then redraws.
     */
    fun restartFocusAnimation() {
        if (focusSettings.focusMode != FocusMode.NO_FOCUS) {
            setAnimating(false)
        }
        requestRedraw()
    }

    /**
     * Synchronized because the matrix is shared. The given array is rotated in place and returned.
     */
    @Synchronized
    protected fun rotatePoints(x: Float, y: Float, angle: Float, points: FloatArray): FloatArray {
        matrix.reset()
        matrix.setRotate(angle, x, y)
        matrix.mapPoints(points)
        return points
    }

    /**
     * Both activation changes redraw the UI so the overlay appears or disappears.
     */
    override fun onActivated() {
        super.onActivated()
        postInvalidateUi()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        postInvalidateUi()
    }

    /**
     * true stops the fade at full visibility; false restarts it from 1, and the cancel first makes
     * a running fade start over.
     */
    protected fun setAnimating(animating: Boolean) {
        if (animating) {
            animator.cancel()
            fadeProgress = 1f
        } else {
            fadeProgress = 1f
            animator.cancel()
            animator.start()
        }
        postInvalidateUi()
    }

    /**
     * Overlay coordinates do not follow the crop.
     */
    override fun isRelativeToCrop() = false

    override fun applyWorldTransformation(state: EditorShowState) {
        super.applyWorldTransformation(state)
    }
}
