package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import app.geometry.MultiRect

import kotlin.math.round

import ly.img.android.pesdk.backend.layer.base.WorldRectLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent

/**
 * Layer that handles the touches inside the export box and show the selection circle
 *
 * @see WorldRectLayer
 * @see ColorPipetteState
 *
 */
class ColorPipetteLayer(stateHandler: StateHandler) : WorldRectLayer(stateHandler) {
    /** This state contains all state that this layer needs to work and modify */
    private val colorPipetteState: ColorPipetteState = stateHandler[ColorPipetteState::class.java]

    private val permanentRect: MultiRect = MultiRect.obtainPermanent()

    /** Paint for the offscreen layer that holds the magnified circle */
    private val layerPaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    /** Paint for masking the color picked in the circle */
    private val maskPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
        // Filtering is off so magnified pixels are drawn unfiltered instead of smoothed.
        isFilterBitmap = false
    }

    /** Paint for the white circle that defines the mask shape */
    private val circlePaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    /** Paint for painting the background below the picked circle */
    private val backgroundPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = 0x66FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }

    /** Paint for the crosshair lines */
    private val crosshairPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = (2f * uiDensity)
        isAntiAlias = true
        isFilterBitmap = true
    }

    /** Paint for the ring around the color picked */
    private val ringPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = (1f * uiDensity)
        isAntiAlias = true
        isFilterBitmap = true
    }

    /** Picker X position at the start of the current touch */
    private var pickedX: Float = 0.toFloat()
    /** Picker Y position at the start of the current touch */
    private var pickedY: Float = 0.toFloat()
    /**
     * Time of the last touch start, used to detect taps shorter than 150ms
     */
    private var lastTouchTime: Long = 0
    /**
     * Detect if the background under the picker is bright or dark for adopting more components
     */
    private var lightBackground = false

    /**
     * Get a permanent Rect that cover the crop rect in the world coordinate system
     *
     * @return a permanent world rectangle
     */
    private val boundsRect: MultiRect
        get() {
            // The same permanent rect is rewritten on every read, so a caller must not keep it
            // across another read of boundsRect.
            val p = permanentRect
            showState.mapRectToWorld(worldTransform, p)
            // Pulls bottom and right one unit inward and rounds to whole units, so a clamped
            // position stays on the last row and column inside the crop.
            p.setBottomClamped(p.bottom - 1f)
            p.setRightClamped(p.right - 1f)
            p.roundIn()
            return p
        }

    /**
     * Detect if the background under the picker is bright.
     *
     * @return true if the background is color is bright
     */
    private val isLightBackground: Boolean
        get() {
            // Rec. 709 luminance scaled to 0..1, e.g. pure white gives 1.0. Mid grey near 0.5
            // keeps whatever state was set before.
            val y = round(
                    0.2126f * Color.red(colorPipetteState.targetColor) +
                            0.7152f * Color.green(colorPipetteState.targetColor) +
                            0.0722f * Color.blue(colorPipetteState.targetColor)) / 255f

            // Hysteresis, so the state does not flicker around a single threshold
            if (!lightBackground && y > 0.7) {
                lightBackground = true
            } else if (lightBackground && y < 0.3) {
                lightBackground = false
            }
            return lightBackground
        }

    /**
     * Creates a Pick Rect centered on the current picker position
     *
     * @return a pick Rect
     */
    private val createPickRect: MultiRect
        get() {
            val radius = RADIUS_DP
            // A square of twice the radius, e.g. 270 px at density 3 for 45 dp.
            val r = MultiRect.obtainWithBounds(
                    -radius.toFloat() * uiDensity,
                    -radius.toFloat() * uiDensity,
                    radius.toFloat() * uiDensity,
                    radius.toFloat() * uiDensity)
            r.centerOn(colorPipetteState.posX, colorPipetteState.posY)
            return r
        }

    override fun isRelativeToCrop(): Boolean = false

    override fun onActivated() {
        super.onActivated()
        // Pulls a stored position back inside the current crop bounds.
        val rect = boundsRect
        if (colorPipetteState.hasPosition()) {
            colorPipetteState.setPosition(
                    MathUtils.clamp(colorPipetteState.posX, rect.left, rect.right),
                    MathUtils.clamp(colorPipetteState.posY, rect.top, rect.bottom))
        }
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return false
    }

    /**
     * Moves the picker position on taps and drags
     *
     * @param event the current touch event
     */
    override fun onMotionEvent(event: TouchEvent) {
        super.onMotionEvent(event)

        val screenEvent = event.screenEvent
        val m = screenEvent.obtainTransformDifference()
        val r = boundsRect
        // Counts as a tap only for a single pointer, within 150 ms of the last touch start, and
        // with less than 20 dp of movement. Subtracting the drag offset from the pointer position
        // jumps the picker to that point.
        if (event.isSingleTouch && event.isActionUp && 150 > System.currentTimeMillis() - lastTouchTime && 20 * uiDensity > MathUtils.distance(0f, 0f, m.dx, m.dy)) {

            val p: FloatArray = screenEvent.getPointerPosition(0)
            colorPipetteState.setPosition(
                    MathUtils.clamp(p[0] - m.dx, r.left, r.right),
                    MathUtils.clamp(p[1] - m.dy, r.top, r.bottom))
        } else if (event.isTouchStart) {
            lastTouchTime = System.currentTimeMillis()

            pickedX = colorPipetteState.posX
            pickedY = colorPipetteState.posY
        } else {
            var x = m.dx + pickedX
            var y = m.dy + pickedY
            // When the drag passes an edge, the overshoot is moved into the anchor. With left 0,
            // pickedX 50 and dx -70, x is -20, so pickedX becomes 70 and x becomes 0. Dragging
            // back then moves off the edge at once.
            if (r.left > x) {
                pickedX += r.left - x
                x = r.left
            }
            if (r.right < x) {
                pickedX += r.right - x
                x = r.right
            }
            if (r.top > y) {
                pickedY += r.top - y
                y = r.top
            }
            if (r.bottom < y) {
                pickedY += r.bottom - y
                y = r.bottom
            }
            // Eases halfway toward the dragged target on each move, e.g. from 100 toward a target
            // of 120 lands at 110, which smooths jitter.
            colorPipetteState.setPosition(0.5f * x + 0.5f * colorPipetteState.posX, 0.5f * y + 0.5f * colorPipetteState.posY)
        }

        colorPipetteState.requestUpdate()
        // A new frame, from which the preview takes the sample under the moved picker.
        showState.notifyPreviewDirty()

        // Both objects come from obtain calls and are recycled once here, after their last use.
        m.recycle()
        screenEvent.recycle()

        postInvalidateUi()
    }

    /**
     * The image moved on the screen (a new world transformation): the picker moves with it and keeps
     * its point of the image, e.g. the image centre that [setImageRect] gave before the first one.
     */
    override fun applyWorldTransformation(editorShowState: EditorShowState) {
        val point = floatArrayOf(colorPipetteState.posX, colorPipetteState.posY)
        val toImage = worldTransform.createInverse()
        toImage.mapPoints(point)
        toImage.releaseToPool()
        super.applyWorldTransformation(editorShowState)
        if (colorPipetteState.hasPosition()) {
            worldTransform.mapPoints(point)
            colorPipetteState.setPosition(point[0], point[1])
        }
    }

    override fun setImageRect(rect: Rect) {
        // Centres the picker only when it has no position yet, so a chosen position survives later
        // image rect changes.
        if (!colorPipetteState.hasPosition()) {
            colorPipetteState.setPosition(rect.exactCenterX(), rect.exactCenterY())
        }
    }

    /**
     * Takes a new sample of the rendered preview under the pipette, when the pipette asked for one
     * (it moved, see [ColorPipetteState.requestUpdate]): the [SAMPLE_SIZE] square of pixels centred
     * on its position, edges repeated where it runs over the frame. The sample becomes the magnified
     * circle, and the colour moves toward its centre pixel (smoothed by the state). The preview calls
     * this after each frame while the pipette is the active layer.
     *
     * @param preview the frame as shown, in view coordinates.
     * @return true if a sample was taken.
     */
    fun samplePreview(preview: Bitmap): Boolean {
        if (!colorPipetteState.isActiveLayer || !colorPipetteState.hasPosition()) return false
        if (!colorPipetteState.consumeUpdateRequest()) return false
        val half = SAMPLE_SIZE / 2
        val centerX = colorPipetteState.posX.toInt()
        val centerY = colorPipetteState.posY.toInt()
        val data = IntArray(SAMPLE_SIZE * SAMPLE_SIZE)
        for (row in 0 until SAMPLE_SIZE) {
            val y = MathUtils.clamp(centerY - half + row, 0, preview.height - 1)
            for (column in 0 until SAMPLE_SIZE) {
                val x = MathUtils.clamp(centerX - half + column, 0, preview.width - 1)
                data[row * SAMPLE_SIZE + column] = preview.getPixel(x, y)
            }
        }
        colorPipetteState.updateSample(data, SAMPLE_SIZE, SAMPLE_SIZE)
        colorPipetteState.blendCenterColor()
        postInvalidateUi()
        return true
    }

    /**
     * Draws the picker overlay with colors, rings and crosshair.
     *
     * @param canvas the canvas to draw on
     */
    override fun onDrawUI(canvas: Canvas) {
        if (colorPipetteState.isActiveLayer) {
            val pickRect = createPickRect
            run {
                canvas.drawCircle(pickRect.centerX(),
                        pickRect.centerY(),
                        OUTER_RADIUS_DP.toFloat() * uiDensity,
                        backgroundPaint.apply { color = colorPipetteState.displayColor })
                // The layer is bounded to the pick rect. The white circle drawn first is the mask
                // that the SRC_IN bitmap is clipped to.
                canvas.saveLayer(pickRect, layerPaint, Canvas.ALL_SAVE_FLAG)
                run {
                    canvas.drawCircle(pickRect.centerX(),
                            pickRect.centerY(),
                            RADIUS_DP.toFloat() * uiDensity,
                            circlePaint.apply { color = Color.WHITE })

                    // releaseBitmap runs even when no bitmap was returned, so each acquire stays
                    // paired with a release.
                    colorPipetteState.acquireBitmap()?.let {
                        canvas.drawBitmap(it, null, pickRect, maskPaint)
                    }
                    colorPipetteState.releaseBitmap()
                }
                canvas.restore()

                canvas.drawCircle(pickRect.centerX(),
                        pickRect.centerY(),
                        RADIUS_DP.toFloat() * uiDensity,
                        ringPaint())
                canvas.drawCircle(pickRect.centerX(),
                        pickRect.centerY(),
                        OUTER_RADIUS_DP.toFloat() * uiDensity,
                        ringPaint())
            }
            run {
                // Each stroke starts 2 dp from the centre and runs 3 dp, leaving the centre open.
                // At density 2 that is 4 px to 10 px.
                val xd = 2 * uiDensity
                val h = 3 * uiDensity
                canvas.drawLine(pickRect.centerX(), pickRect.centerY() - xd, pickRect.centerX(), pickRect.centerY() - (xd + h), crosshairPaint())

                canvas.drawLine(pickRect.centerX(), pickRect.centerY() + xd, pickRect.centerX(), pickRect.centerY() + (xd + h), crosshairPaint())

                canvas.drawLine(pickRect.centerX() - xd, pickRect.centerY(), pickRect.centerX() - (xd + h), pickRect.centerY(), crosshairPaint())

                canvas.drawLine(pickRect.centerX() + xd, pickRect.centerY(), pickRect.centerX() + (xd + h), pickRect.centerY(), crosshairPaint())
            }
            // pickRect is taken from the pool on each draw and returned here.
            pickRect.releaseToPool()
        }
    }

    /**
     * Returns the ring paint with a color that fits the background
     *
     * @return current paint for the rings
     * @see ringPaint
     */
    private fun ringPaint(): Paint {
        run {
            // A dark ring on light backgrounds and a light one otherwise. Each call also updates
            // the hysteresis state.
            val color = if (isLightBackground) 0x29000000 else 0x29FFFFFF
            ringPaint.color = color
        }
        return ringPaint
    }

    private fun crosshairPaint(): Paint {
        run {
            val color = if (isLightBackground) 0x66000000 else 0x66FFFFFF
            crosshairPaint.color = color
        }
        return crosshairPaint
    }


    companion object {

        /** The radius of the magnified circle in dp */
        @JvmField
        val RADIUS_DP = 45
        /** The outer radius of the picker background in dp */
        @JvmField
        val OUTER_RADIUS_DP = 53
        /** Edge of the sampled pixel square; odd, so one pixel is its centre. */
        const val SAMPLE_SIZE = 15

    }
}
