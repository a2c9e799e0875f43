/*
 * Draws the overlay image chosen in OverlaySettings over the layer's input texture with OpenGL,
 * blending it by the settings' intensity and blend mode. On each onDrawContent call the
 * transformed crop rect is computed, the overlay's source size is fitted to cover it, and
 * updateOverlayBitmap loads the bitmap into a texture. The layer then clips with a scissor and
 * draws a layer rect through the draw program, using the input texture as background. Full renders
 * reuse the last full-size bitmap while redrawRequested is set, and partial renders always load
 * just the requested region. Touch handling and UI drawing do nothing.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import app.audio.OverlayAsset
import app.geometry.MultiRect
import app.geometry.PooledResource
import ly.img.android.opengl.textures.GlImageTexture
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import programs.GlProgramLayerDraw
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.layer.base.TextureLayerBase
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.TouchEvent
import requests.RenderRequest

/**
 * This Layer is used to display a overlay above image.
 *
 */
@SuppressLint("ViewConstructor")
open class OverlayLayer(stateHandler: StateHandler, settings: OverlaySettings) : TextureLayerBase(stateHandler) {

    private val overlaySettings: OverlaySettings = settings

    /**
     * Fetched from the state handler on first use and supplies the transformed crop rect that
     * positions the overlay.
     */
    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getState(TransformSettings::class.java)
    }

    /**
     * While true, full renders skip reloading the overlay bitmap, and glSetup clears it so the
     * first full render after setup fills the texture again.
     */
    private var redrawRequested = false

    init {
        // All drawing goes through GL in onDrawContent, and onDrawUI is left empty.
        willDrawUi = false
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean = false

    override fun onMotionEvent(event: TouchEvent) {
    }

    override fun onDrawUI(canvas: Canvas) {
    }

    override fun setImageRect(rect: Rect) {
    }

    /**
     * Drawing waits until an asset other than OverlayAsset.NONE is chosen.
     */
    override fun isReadyToDraw(): Boolean {
        return OverlayAsset.NONE != overlaySettings.overlayAsset
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        redrawRequested = false
        return true
    }

    override fun onDrawContent(requested: RenderRequest, inputTexture: GlTexture?) {
        // Rects registered with this pool are all freed by the release at the end, which also runs
        // when no asset is set.
        val pool = PooledResource.obtain()
        (overlaySettings.overlayAsset).takeIf { OverlayAsset.NONE != it }?.also { overlayAsset ->
            // compute crop space
            val renderSpaceRect = transformSettings.getTransformedCropRect(requested.getSourceSpace()).also {
                pool.recyclables.add(it)
                pool.register(it)
            }
            val overlaySize = overlayAsset.source.size
            val overlayRect: MultiRect = computeFitRect(renderSpaceRect, overlaySize.width, overlaySize.height).also {
                pool.recyclables.add(it)
                pool.register(it)
            }
            val cropRect: MultiRect = requested.getCropRect()
            var output: MultiRect = overlayRect
            // In a partial render the texture holds only the crop region, so the quad covers
            // cropRect, while in a full render it covers overlayRect, which may extend past the
            // crop.
            if (requested.isFullRender().not()) {
                // partial render: load the bitmap for the requested region and draw it over the crop rect.
                updateOverlayBitmap(requested, overlayRect)
                output = cropRect
            } else if (!redrawRequested) {
                // do not calculate this every time we render. Just every time the asset change.
                updateOverlayBitmap(requested, overlayRect)
            }
            // Clipping to the transformed crop rect keeps the overflowing part of the fitted
            // overlay rect from being drawn.
            scissor.setClip(
                renderSpaceRect,
                cropRect
            )
            scissor.enable()
            // Position and texture coordinates share one rect, so the whole overlay texture maps
            // onto the quad.
            layerRect.setShape(output, relativeTo = cropRect)
            layerRect.setTextureShape(output, relativeTo = cropRect)
            layerRect.enable(programLayerDraw)
            programLayerDraw.apply {
                setUniformImage(overlayTexture)
                setUniformIntensity(overlaySettings.intensity)
                setBlendMode(overlaySettings.blendMode)
                // The input texture is passed as background so the blend mode mixes the overlay
                // with the incoming image.
                setUniformBackground(inputTexture)
            }
            layerRect.draw()
            layerRect.disable()

            scissor.disable()
            scissor.disable()

        }
        pool.release()
    }

    private fun updateOverlayBitmap(request: RenderRequest, sourceSpaceRect: MultiRect) {
        (overlaySettings.overlayAsset).takeIf { it != OverlayAsset.NONE }?.also { overlayAsset ->
            val source = overlayAsset.source
            // A full render loads the bitmap at the request's width and height, falling back to an
            // empty bitmap. A partial render loads only the part of sourceSpaceRect inside the
            // request's crop rect.
            val bitmap = if (request.isFullRender()) {
                source.getBitmap(
                    request.width,
                    request.height,
                    false
                ) ?: BitmapLoader.createEmptyBitmap()
            } else {
                source.getBitmap(sourceSpaceRect, request.getCropRect()) ?: BitmapLoader.EMPTY
            }
            overlayTexture.setBitmap(bitmap)
            // After a full load, later full renders skip reloading until glSetup, resetAndRender or a
            // partial load clears this flag.
            redrawRequested = request.isFullRender()
            render()
        }
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Lets subclasses clear the flag so that the next full render reloads the bitmap.
     */
    protected fun resetAndRender() {
        redrawRequested = false
        render()

    }

    /**
     * Renders without clearing the flag, so a full render reuses the bitmap already in the
     * texture.
     */
    protected fun renderNow() {
        render()
    }

    private val scissor: GlClearScissor by SetupInit {
        GlClearScissor()
    }

    private val layerRect: GlLayerRect by SetupInit {
        GlLayerRect()
    }

    /**
     * Receives the bitmap in updateOverlayBitmap and is bound as the image uniform in
     * onDrawContent.
     */
    private val overlayTexture: GlImageTexture by SetupInit {
        GlImageTexture.LINEAR()
    }

    private val programLayerDraw: GlProgramLayerDraw by SetupInit {
        GlProgramLayerDraw()
    }

    companion object {
        /**
         * Computed a rect that full filled the parent Rect.
         * The parent Rect can have a custom aspect the return
         * MultiRect will have the given one.
         *
         * @param parentRect the parent Rect
         * @param width the width of the source
         * @param height the height of the source
         */
        fun computeFitRect(parentRect: MultiRect, width: Int, height: Int): MultiRect {
            val imageSpaceRect = MultiRect.obtainEmpty()

            // The source is scaled to cover the parent from its top-left corner, overflowing on
            // one axis. For a 200x100 parent (aspect 2) and a 100x100 source, 1 < 2 gives scale
            // 100/200 = 0.5 and a 200x200 rect overflowing downward. A 400x100 source gives scale
            // 100/100 = 1 and a 400x100 rect overflowing right.
            val scale = if (width.toFloat() / height < parentRect.aspectRatio) {
                width.toFloat() / parentRect.width()
            } else {
                height.toFloat() / parentRect.height()
            }

            imageSpaceRect.setTopClamped(parentRect.top)
            imageSpaceRect.setLeftClamped(parentRect.left)
            imageSpaceRect.setRightClamped(parentRect.left + width / scale)
            imageSpaceRect.setBottomClamped(parentRect.top + height / scale)

            return imageSpaceRect
        }
    }
}
