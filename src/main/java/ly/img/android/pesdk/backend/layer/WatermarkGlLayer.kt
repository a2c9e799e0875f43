package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.geometry.MultiRect
import edge.RectAnchor
import editor.ImageSize
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import requests.RenderRequest
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the watermark image of [WatermarkSettings] over the layers of the crop area: fitted into a
 * square of `size` times the crop's shorter side, at the chosen corner (or the centre), `inset`
 * times the shorter side away from the edges.
 */
class WatermarkGlLayer(stateHandler: StateHandler) : DrawLayerBase(stateHandler) {

    private val watermarkSettings by lazy { stateHandler.getStateModel(WatermarkSettings::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val program by SetupInit { GlProgramShapeDraw() }
    private val texture by SetupInit { GlImageTexture.LINEAR() }
    private val shape by SetupInit { GlRect() }

    /** The image and bitmap size in [texture]; reloaded when either changes. */
    private var loadedImage: ImageSource? = null
    private var loadedWidth = 0
    private var loadedHeight = 0

    override fun isRelativeToCrop() = true

    /** The watermark is placed in the crop area, which follows the image: draw again. */
    override fun setImageRect(imageRect: Rect) = render()

    override fun glSetup(): Boolean {
        loadedImage = null
        return true
    }

    override fun shouldDrawLayer() = watermarkSettings.getImage() != null

    override fun onDrawLayer(requested: RenderRequest) {
        val image = watermarkSettings.getImage() ?: return
        val cropRect = transformSettings.getTransformedCropRect(requested.transformation)
        val area = placeWatermark(
            MultiRect.obtain(), cropRect, image.size,
            watermarkSettings.getPosition(), watermarkSettings.getInset(), watermarkSettings.getSize()
        )
        cropRect.releaseToPool()
        try {
            if (!RectF.intersects(area, requested.rect)) return
            // The bitmap at the size it takes in the output.
            val scale = requested.width / requested.rect.width()
            val width = (area.width() * scale).roundToInt().coerceAtLeast(1)
            val height = (area.height() * scale).roundToInt().coerceAtLeast(1)
            if (loadedImage != image || loadedWidth != width || loadedHeight != height) {
                val bitmap = image.getBitmap(width, height, true)
                if (bitmap == null) {
                    flagAsIncomplete()
                    return
                }
                texture.setBitmap(bitmap)
                loadedImage = image
                loadedWidth = width
                loadedHeight = height
            }
            shape.setShape(area, chunkRect = requested.rect)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            shape.enable(program)
            program.setUniformImage(texture)
            shape.draw()
            shape.disable()
        } finally {
            area.releaseToPool()
        }
    }

    companion object {
        /**
         * Writes the watermark rect for [area] into [target]: the image ([imageSize]) fitted into a
         * square with the side [size] times the shorter side of [area], at [position], [inset]
         * times that shorter side from the edges (the centre ignores the inset).
         */
        @JvmStatic
        fun placeWatermark(
            target: MultiRect, area: RectF, imageSize: ImageSize,
            position: WatermarkSettings.Position, inset: Float, size: Float
        ): MultiRect {
            val shorter = min(area.width(), area.height())
            val box = shorter * size
            val offset = shorter * inset
            val fitted = MultiRect.generateCenteredRect(
                imageSize.width.toDouble(), imageSize.height.toDouble(), box.toDouble(), box.toDouble()
            )
            target.set(fitted)
            fitted.releaseToPool()
            val (anchor, x, y) = when (position) {
                WatermarkSettings.Position.CENTER -> Triple(null, area.centerX(), area.centerY())
                WatermarkSettings.Position.TOP_LEFT -> Triple(RectAnchor.TOP_LEFT, area.left + offset, area.top + offset)
                WatermarkSettings.Position.TOP_RIGHT -> Triple(RectAnchor.TOP_RIGHT, area.right - offset, area.top + offset)
                WatermarkSettings.Position.BOTTOM_LEFT -> Triple(RectAnchor.BOTTOM_LEFT, area.left + offset, area.bottom - offset)
                WatermarkSettings.Position.BOTTOM_RIGHT -> Triple(RectAnchor.BOTTOM_RIGHT, area.right - offset, area.bottom - offset)
            }
            target.offsetEdgeTo(anchor, x, y)
            return target
        }
    }
}
