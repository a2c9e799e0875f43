package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import programs.StickerProgram
import requests.RenderRequest
import state.events.StateChangeListener
import kotlin.math.max

/**
 * The image sticker layer: draws the sticker image of its [ImageStickerLayerSettings] (through
 * their colour matrix: tint, ink, opacity…) at their place, turn, mirror and size (the longer
 * sticker side is the settings' normalized size times the shorter image side). The image is
 * decoded off the GL thread ([refresh]) whenever the sticker changes. Its registry is ImageStickerGlLayerCalls.
 */
open class ImageStickerGlLayer(
    stateHandler: StateHandler,
    protected val settings: ImageStickerLayerSettings
) : SpriteTransformLayer(stateHandler, settings), StateChangeListener {

    /** True while the sticker image is being decoded: nothing is drawn yet. */
    @Volatile
    var cacheLoading = true

    /** True once a sticker image reached the texture. */
    @Volatile
    var initialTextureRendered = false

    @Volatile
    private var spriteWidthPx = 0

    @Volatile
    private var spriteHeightPx = 0

    private var gestureStartSize = 0.0

    private var imageTexture: GlImageTexture? = null
    private var texture: GlTexture? = null
    private lateinit var layerRect: GlLayerRect
    private lateinit var program: StickerProgram

    private val loadTask = object : ThreadUtils.NamedTask("StickerLoad" + System.identityHashCode(this)) {
        override fun run() {
            refreshSync()
        }
    }

    init {
        setWillDrawUi(false)
    }

    /** The pixel width of the sticker image (its aspect with [setSpriteHeight]). */
    fun setSpriteWidth(width: Int) {
        spriteWidthPx = width
    }

    fun setSpriteHeight(height: Int) {
        spriteHeightPx = height
    }

    /** The texture the sticker is drawn from. */
    open fun getGlTexture(): GlTexture = texture ?: imageTexture ?: GlImageTexture.LINEAR().also { imageTexture = it }

    open fun setGlTexture(value: GlTexture) {
        texture = value
    }

    override fun glSetup(): Boolean {
        layerRect = GlLayerRect()
        program = StickerProgram()
        program.setBlendingEnabled(true)
        if (imageTexture == null) imageTexture = GlImageTexture.LINEAR()
        return true
    }

    override fun afterGlSetupDone() {
        refresh()
    }

    /** Decodes the sticker image again, on the worker thread. */
    open fun refresh() {
        loadTask.start()
    }

    /**
     * Decodes the sticker image now and hands it to the texture; false when it cannot be read.
     */
    open fun refreshSync(): Boolean {
        cacheLoading = true
        val bitmap: Bitmap? = try {
            val side = GlTexture.getMaxTextureSize().coerceAtMost(MAX_STICKER_SIDE)
            settings.getStickerConfig().source.getBitmap(side, side, false)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (bitmap == null) {
            cacheLoading = false
            render()
            return false
        }
        setSpriteWidth(bitmap.width)
        setSpriteHeight(bitmap.height)
        val target = imageTexture ?: GlImageTexture.LINEAR().also { imageTexture = it }
        target.postBitmap(bitmap)
        cacheLoading = false
        initialTextureRendered = true
        render()
        return true
    }

    /** The longer sticker side in image pixels. */
    private fun longSide(): Float = (settings.getNormalizedStickerSize() * baseSize).toFloat()

    override fun spriteWidth(): Float {
        val w = spriteWidthPx
        val h = spriteHeightPx
        if (w <= 0 || h <= 0) return 0f
        return longSide() * w / max(w, h)
    }

    override fun spriteHeight(): Float {
        val w = spriteWidthPx
        val h = spriteHeightPx
        if (w <= 0 || h <= 0) return 0f
        return longSide() * h / max(w, h)
    }

    override fun onGestureStart() {
        gestureStartSize = settings.getNormalizedStickerSize()
    }

    override fun applyPlacement(normalizedX: Double, normalizedY: Double, rotation: Float, scale: Float) {
        settings.setPlacement(normalizedX, normalizedY, rotation, gestureStartSize * scale)
    }

    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (cacheLoading) {
            // Not decoded yet: an export waits for it.
            flagAsIncomplete()
            return
        }
        if (spriteWidthPx <= 0 || spriteHeightPx <= 0) return
        val rect = obtainSpriteRect()
        val matrix = obtainSpriteMatrix()
        try {
            matrix.postConcat(requested.getTransformation())
            layerRect.setShape(rect, matrix, requested.getRegion())
            layerRect.enable(program)
            program.setUniformImage(getGlTexture())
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

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /** A new sticker is decoded again; any other change of the settings only redraws. */
    override fun onStateChangeEvent(event: String) {
        if (event == ImageStickerLayerSettings.CONFIG) {
            if (isSetupDone()) refresh()
        } else if (event.startsWith("ImageStickerLayerSettings.")) {
            render()
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
        render()
    }

    private companion object {
        /** Longest side of a decoded sticker image. */
        const val MAX_STICKER_SIDE = 2048

        val NO_FRAME = floatArrayOf(0f, 0f, 0f, 0f)
    }
}
