package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.audio.FrameAsset
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import requests.RenderRequest
import sprite.Frame
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the chosen frame around the crop, in preview and export: a nine-part sprite frame
 * ([Frame]: corners and edges, [FrameSettings.frameScale] of the shorter crop side thick) or a
 * whole-image frame stretched over the crop, at [FrameSettings.frameOpacity]. The frame is painted
 * into a bitmap of the crop's output size, uploaded, and drawn over the crop area of the request.
 * Its registry is FrameTransformLayer: a new frame or scale calls [invalidateFrame], a new opacity
 * or crop [invalidateDrawing].
 */
open class FrameLayer(stateHandler: StateHandler, private val settings: FrameSettings) : DrawLayerBase(stateHandler) {

    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    @Volatile
    private var frameDirty = true
    private var paintedSize = Rect()

    init {
        willDrawUi = false
    }

    private val layerRect: GlLayerRect by SetupInit { GlLayerRect() }
    private val frameTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val program: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

    override fun glSetup(): Boolean {
        frameDirty = true
        return true
    }

    /** The frame or its width changed: paint it again and render. */
    fun invalidateFrame() {
        frameDirty = true
        render()
    }

    /** Only the drawing (opacity, crop) changed: paint again at the next draw and render. */
    fun invalidateDrawing() {
        frameDirty = true
        render()
    }

    override fun shouldDrawLayer(): Boolean = !settings.frameConfig.hasNoContent()

    override fun onDrawLayer(requested: RenderRequest) {
        val asset = settings.frameConfig
        if (asset.hasNoContent()) return
        val cropRect = transformSettings.getTransformedCropRect(requested.getTransformation())
        try {
            val width = max(1, min(MAX_BITMAP_SIDE, ceil(cropRect.width()).toInt()))
            val height = max(1, min(MAX_BITMAP_SIDE, ceil(cropRect.height()).toInt()))
            if (frameDirty || paintedSize.width() != width || paintedSize.height() != height) {
                frameDirty = false
                paintedSize.set(0, 0, width, height)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                paintFrame(Canvas(bitmap), asset, width, height, settings.frameScale, settings.frameOpacity)
                frameTexture.setBitmap(bitmap)
            }
            layerRect.setShape(cropRect, relativeTo = requested.getRegion())
            layerRect.enable(program)
            program.setUniformImage(frameTexture)
            layerRect.draw()
            layerRect.disable()
        } finally {
            cropRect.releaseToPool()
        }
    }

    override fun onMotionEvent(event: TouchEvent) {}

    override fun doRespondOnClick(event: TouchEvent) = false

    override fun setImageRect(rect: Rect) {}

    override fun isRelativeToCrop() = true

    override fun isSelectable() = false

    companion object {
        /** Longest side of the painted frame bitmap. */
        private const val MAX_BITMAP_SIDE = 4096

        /**
         * The eight parts of a sprite frame in a [width]×[height] area with the given edge
         * [thickness], in [Frame] order: top-left, top, top-right, left, right, bottom-left,
         * bottom, bottom-right. The thickness is capped at half the shorter side.
         */
        @JvmStatic
        fun spritePartRects(width: Float, height: Float, thickness: Float): List<RectF> {
            val t = min(thickness, min(width, height) / 2f)
            return listOf(
                RectF(0f, 0f, t, t), RectF(t, 0f, width - t, t), RectF(width - t, 0f, width, t),
                RectF(0f, t, t, height - t), RectF(width - t, t, width, height - t),
                RectF(0f, height - t, t, height), RectF(t, height - t, width - t, height), RectF(width - t, height - t, width, height)
            )
        }

        /**
         * Paints [asset] into a [width]×[height] canvas: a sprite frame [scale]·min(width, height)
         * thick, or the frame image stretched over the whole area; [opacity] 0..1.
         */
        @JvmStatic
        fun paintFrame(canvas: Canvas, asset: FrameAsset, width: Int, height: Int, scale: Float, opacity: Float) {
            val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
                alpha = (opacity.coerceIn(0f, 1f) * 255).roundToInt()
            }
            val sprite = asset.frameAsset
            val source = asset.frameSource
            if (sprite != null) {
                val thickness = scale * min(width, height)
                if (thickness <= 0f) return
                val parts = listOf(sprite.topLeft, sprite.top, sprite.topRight, sprite.left, sprite.right,
                    sprite.bottomLeft, sprite.bottom, sprite.bottomRight)
                val rects = spritePartRects(width.toFloat(), height.toFloat(), thickness)
                val side = max(1, ceil(thickness).toInt())
                for (i in parts.indices) {
                    val bitmap = parts[i]?.getBitmap(side, side, false) ?: continue
                    val rect = rects[i]
                    val isEdge = i == 1 || i == 3 || i == 4 || i == 6
                    if (isEdge && sprite.edgeMode == Frame.EdgeMode.REPEAT) {
                        drawRepeated(canvas, bitmap, rect, rect.width() < rect.height(), paint)
                    } else {
                        canvas.drawBitmap(bitmap, null, rect, paint)
                    }
                }
            } else if (source != null) {
                val bitmap = source.getBitmap(width, height, false) ?: return
                canvas.drawBitmap(bitmap, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
            }
        }

        /** Tiles [bitmap] along the side [rect], each tile as thick as the side. */
        private fun drawRepeated(canvas: Canvas, bitmap: Bitmap, rect: RectF, vertical: Boolean, paint: Paint) {
            val tile = if (vertical) rect.width() else rect.height()
            if (tile <= 0f) return
            canvas.save()
            canvas.clipRect(rect)
            var pos = if (vertical) rect.top else rect.left
            val end = if (vertical) rect.bottom else rect.right
            while (pos < end) {
                val target = if (vertical) RectF(rect.left, pos, rect.right, pos + tile) else RectF(pos, rect.top, pos + tile, rect.bottom)
                canvas.drawBitmap(bitmap, null, target, paint)
                pos += tile
            }
            canvas.restore()
        }
    }
}
