package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings.BrushStroke
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent
import requests.RenderRequest
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The brush drawing of [BrushSettings]. While the brush tool is open (the layer is active) a
 * one-finger drag on the canvas records a stroke with the settings' colour, size and hardness; it
 * is added to the settings when the finger lifts, if the finger moved. The strokes (and the one
 * being drawn) are painted into a bitmap of the image's size, uploaded, and drawn over the image in
 * preview and export.
 */
open class BrushLayer(stateHandler: StateHandler, private val settings: BrushSettings) : DrawLayerBase(stateHandler) {

    private val layerRect: GlLayerRect by SetupInit { GlLayerRect() }
    private val strokeTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val program: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

    /** The strokes in the texture, or null when it must be painted again. */
    @Volatile
    private var paintedStrokes: List<BrushStroke>? = null
    private val paintedSize = Rect()

    /** The points (relative to the image) of the stroke being drawn, or null. */
    @Volatile
    private var currentPoints: FloatArray? = null
    private var startX = 0f
    private var startY = 0f
    private var hasMoved = false

    init {
        willDrawUi = false
    }

    override fun glSetup(): Boolean {
        paintedStrokes = null
        return true
    }

    /** The strokes to show: those of the settings and the one being drawn. */
    protected fun visibleStrokes(): List<BrushStroke> {
        val points = currentPoints
        val strokes = settings.strokes
        return if (points == null) strokes else strokes + BrushStroke(points, settings.brushColor, settings.brushSize, settings.brushHardness)
    }

    override fun shouldDrawLayer(): Boolean = settings.strokes.isNotEmpty() || currentPoints != null

    override fun onDrawLayer(requested: RenderRequest) {
        val image = showState.imageRect
        if (image.width() <= 1 || image.height() <= 1) return
        val strokes = visibleStrokes()
        if (strokes.isEmpty()) return
        val scale = min(1f, MAX_BITMAP_SIDE.toFloat() / max(image.width(), image.height()))
        val width = max(1, ceil(image.width() * scale).toInt())
        val height = max(1, ceil(image.height() * scale).toInt())
        if (paintedStrokes != strokes || paintedSize.width() != width || paintedSize.height() != height) {
            paintedStrokes = strokes
            paintedSize.set(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            paintStrokes(Canvas(bitmap), strokes, width, height)
            strokeTexture.setBitmap(bitmap)
        }
        layerRect.setShape(RectF(image), requested.getTransformation(), requested.getRegion())
        layerRect.enable(program)
        program.setUniformImage(strokeTexture)
        layerRect.draw()
        layerRect.disable()
    }

    /**
     * Maps a screen point to the image, relative to its size (0..1), through the inverse of the
     * image-to-screen matrix.
     */
    protected fun screenToImage(point: FloatArray): FloatArray {
        val canvasMatrix = showState.canvasMatrix
        val inverse = Matrix()
        canvasMatrix.invert(inverse)
        canvasMatrix.releaseToPool()
        inverse.mapPoints(point)
        val image = showState.imageRect
        point[0] /= max(1, image.width())
        point[1] /= max(1, image.height())
        return point
    }

    override fun onMotionEvent(event: TouchEvent) {
        if (!isEnabled) return
        val screen = event.screenEvent
        try {
            if (screen.pointerCount != 1 && !event.isRelease) {
                // A second finger is no drawing: the stroke is dropped.
                currentPoints = null
                render()
                return
            }
            val position = screen.getPosition(0)
            if (event.action == MotionEvent.ACTION_DOWN) {
                startX = position[0]
                startY = position[1]
                hasMoved = false
                currentPoints = screenToImage(position)
            } else {
                var points = currentPoints ?: return
                if (MathUtils.distance(startX, startY, position[0], position[1]) > MOVE_SLOP * uiDensity) hasMoved = true
                points += screenToImage(position)
                currentPoints = points
                if (event.isRelease) {
                    currentPoints = null
                    if (hasMoved && event.action == MotionEvent.ACTION_UP) {
                        settings.addStroke(BrushStroke(points, settings.brushColor, settings.brushSize, settings.brushHardness))
                    }
                }
            }
            render()
        } finally {
            screen.releaseToPool()
        }
    }

    override fun doRespondOnClick(event: TouchEvent) = false

    override fun setImageRect(rect: Rect) {
        paintedStrokes = null
    }

    override fun isRelativeToCrop() = false

    companion object {
        /** Longest side of the painted stroke bitmap. */
        private const val MAX_BITMAP_SIDE = 2048

        /** How far (dp) the finger must move from its start to draw a stroke. */
        private const val MOVE_SLOP = 2f

        /**
         * Paints [strokes] into a [width]×[height] canvas: round-capped lines through their points,
         * [BrushStroke.size] of the shorter side wide, in their colour; a hardness below 1 blurs
         * the edge by (1 - hardness) of half the width.
         */
        @JvmStatic
        fun paintStrokes(canvas: Canvas, strokes: List<BrushStroke>, width: Int, height: Int) {
            val shorter = min(width, height).toFloat()
            for (stroke in strokes) {
                if (stroke.pointCount == 0) continue
                val strokeWidth = max(1f, stroke.size * shorter)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = stroke.color
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    this.strokeWidth = strokeWidth
                    val blur = (1f - stroke.hardness.coerceIn(0f, 1f)) * strokeWidth / 2f
                    if (blur >= 0.5f) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                }
                val path = Path()
                path.moveTo(stroke.getX(0) * width, stroke.getY(0) * height)
                if (stroke.pointCount == 1) {
                    path.lineTo(stroke.getX(0) * width, stroke.getY(0) * height)
                }
                for (i in 1 until stroke.pointCount) {
                    path.lineTo(stroke.getX(i) * width, stroke.getY(i) * height)
                }
                canvas.drawPath(path, paint)
            }
        }

    }
}
