package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.opengl.GLES20
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import app.audio.TextContent
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.StickerProgram
import requests.RenderRequest
import state.events.StateChangeListener
import texture.CanvasTexture
import kotlin.math.ceil
import kotlin.math.max

/**
 * The text layer: the [TextContent] of its [TextLayerSettings] (text, font, alignment, text colour
 * and background colour) is laid out and drawn into a [CanvasTexture], which is drawn at the
 * settings' place, turn, mirror and text size (a line is the clamped text size times the shorter
 * image side high). Its registries are FlipTransformLayer and TextLayerRendererCalls: the image flip keeps the text
 * readable ([onTransformSettingsChanged]) and the world transformation redraws it.
 */
open class TextLayerRenderer(
    stateHandler: StateHandler,
    private val settings: TextLayerSettings
) : SpriteTransformLayer(stateHandler, settings), StateChangeListener {

    private lateinit var layerRect: GlLayerRect
    private lateinit var program: StickerProgram
    private var texture: CanvasTexture? = null

    /** What the texture shows now (content and pixel size); null: nothing drawn yet. */
    private var drawnKey: DrawKey? = null

    @Volatile
    private var measuredWidth = 0f

    @Volatile
    private var measuredHeight = 0f

    private var gestureStartTextSize = 0.0

    /** The image flip last seen, null before the first. */
    private var knownImageFlip: Boolean? = null

    private data class DrawKey(val content: TextContent, val fontSize: Float, val width: Int, val height: Int)

    init {
        setWillDrawUi(false)
    }

    override fun glSetup(): Boolean {
        layerRect = GlLayerRect()
        program = StickerProgram()
        program.setBlendingEnabled(true)
        texture = CanvasTexture(1, 1).apply { setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
        drawnKey = null
        return true
    }

    /** The text size in image pixels: the clamped relative size times the shorter image side. */
    private fun fontSize(): Float = (settings.getClampedTextSize() * baseSize).toFloat()

    override fun spriteWidth(): Float {
        measure()
        return measuredWidth
    }

    override fun spriteHeight(): Float {
        measure()
        return measuredHeight
    }

    /** Lays the text out at the current size and keeps its width and height (image pixels). */
    private fun measure() {
        val layout = layout(settings.stickerConfig, fontSize())
        if (layout == null) {
            measuredWidth = 0f
            measuredHeight = 0f
        } else {
            measuredWidth = layoutWidth(layout) + 2 * padding(fontSize())
            measuredHeight = layout.height + 2 * padding(fontSize())
        }
    }

    override fun onGestureStart() {
        gestureStartTextSize = settings.getClampedTextSize()
    }

    override fun applyPlacement(normalizedX: Double, normalizedY: Double, rotation: Float, scale: Float) {
        settings.updateTextLayout(normalizedX, normalizedY, rotation, gestureStartTextSize * scale, scale.toDouble())
    }

    /**
     * Follows a change of the image flip by mirroring the text as well, so it stays readable; the
     * first flip seen is only noted.
     */
    fun onTransformSettingsChanged(transformSettings: TransformSettings) {
        val flipped = transformSettings.isHorizontallyFlipped
        val known = knownImageFlip
        knownImageFlip = flipped
        if (known != null && known != flipped) {
            settings.flipHorizontal()
        }
        render()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
        render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun onStateChangeEvent(event: String) {
        if (event.startsWith("TextLayerSettings.")) render()
    }

    /**
     * Draws the text into the texture when what it shows changed. The texture is drawn at up to
     * [MAX_TEXTURE_SIDE] pixels per side: larger text is drawn smaller and stretched.
     */
    private fun updateTexture(target: CanvasTexture): Boolean {
        val content = settings.stickerConfig
        val size = fontSize()
        val layoutAtSize = layout(content, size) ?: return false
        val width = layoutWidth(layoutAtSize) + 2 * padding(size)
        val height = layoutAtSize.height + 2 * padding(size)
        val scale = minOf(1f, MAX_TEXTURE_SIDE / width, MAX_TEXTURE_SIDE / height)
        val pixelWidth = ceil(width * scale).toInt().coerceAtLeast(1)
        val pixelHeight = ceil(height * scale).toInt().coerceAtLeast(1)
        val key = DrawKey(content.clone(), size * scale, pixelWidth, pixelHeight)
        if (key == drawnKey && target.isReady) return true
        target.changeSize(pixelWidth, pixelHeight)
        val canvas = target.lockCanvas() ?: return false
        try {
            drawText(canvas, content, size * scale)
        } finally {
            target.unlockCanvas()
        }
        drawnKey = key
        return true
    }

    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        val target = texture ?: return
        if (settings.stickerConfig.getText().isEmpty()) return
        if (!updateTexture(target)) {
            flagAsIncomplete()
            return
        }
        measure()
        val rect = obtainSpriteRect()
        val matrix = obtainSpriteMatrix()
        try {
            matrix.postConcat(requested.getTransformation())
            layerRect.setShape(rect, matrix, requested.getRegion())
            layerRect.enable(program)
            program.setUniformImage(target)
            program.setUniformColorMatrix(settings.getColorMatrix())
            program.setUniformFrameColor(NO_FRAME)
            program.setUniformRatio(1f)
            program.setUniformRect(0f, 0f, 0f, 0f)
            layerRect.draw()
            layerRect.disable()
        } finally {
            rect.releaseToPool()
            matrix.releaseToPool()
        }
    }

    companion object {
        /** The rotations (degrees) a two-finger turn snaps to; empty: no snapping. */
        @JvmField
        var rotationAngleSteps: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /** The snap range, in density units on the screen. */
        @JvmField
        var defaultTextSize: Float = 20f

        /**
         * Snap lines the sprite edges are pulled to, as a part of the image width or height from
         * the left/top/right/bottom image edge (Configuration's position snapping; NaN: none).
         */
        @JvmField
        var marginLeft: Float = Float.NaN

        @JvmField
        var marginTop: Float = Float.NaN

        @JvmField
        var marginRight: Float = Float.NaN

        @JvmField
        var marginBottom: Float = Float.NaN

        /** Moves snap to the vertical centre line of the image. */
        @JvmField
        var smoothEdges: Boolean = true

        /** Moves snap to the horizontal centre line of the image. */
        @JvmField
        var snapToGrid: Boolean = true

        /**
         * If true, the text tool lets every typed character through; otherwise characters that no
         * font of the system can draw are dropped while typing.
         */
        @JvmField
        var allowUnsupportedCharacters: Boolean = false

        /** Longest side of the text texture. */
        private const val MAX_TEXTURE_SIDE = 2048f

        private val NO_FRAME = floatArrayOf(0f, 0f, 0f, 0f)

        /** Space around the text inside its background: a quarter of the text size. */
        @JvmStatic
        fun padding(fontSize: Float): Float = fontSize / 4f

        /** The text of [content] laid out at [fontSize] pixels (its own lines), or null if empty. */
        @JvmStatic
        fun layout(content: TextContent, fontSize: Float): StaticLayout? {
            val text = content.getText()
            if (text.isEmpty() || fontSize <= 0f) return null
            val paint = textPaint(content, fontSize)
            val width = text.split('\n').maxOf { ceil(paint.measureText(it)).toInt() }.coerceAtLeast(1)
            val alignment = when (content.getAlign()) {
                Paint.Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
                Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
            return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(alignment)
                .setIncludePad(true)
                .build()
        }

        private fun layoutWidth(layout: StaticLayout): Float = max(1f, layout.width.toFloat())

        private fun textPaint(content: TextContent, fontSize: Float) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = content.getFont().typeface
            textSize = fontSize
            color = content.getTextColor()
        }

        /**
         * Draws [content] into [canvas] at [fontSize]: the background colour over the whole canvas
         * (none when 0), the text inside the padding in its colour and alignment.
         */
        @JvmStatic
        fun drawText(canvas: Canvas, content: TextContent, fontSize: Float) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            if (content.getBackgroundColor() != 0) {
                canvas.drawColor(content.getBackgroundColor())
            }
            val layout = layout(content, fontSize) ?: return
            canvas.save()
            canvas.translate(padding(fontSize), padding(fontSize))
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
