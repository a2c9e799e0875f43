package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import core.EditorMode
import app.geometry.PooledResource
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import app.render.GlTexture
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlQuadMesh
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.layer.WatermarkGlLayer
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.layer.base.TextureLayerBase
import requests.CachedRequest
import requests.RenderRequest
import resources.R

/**
 * The Layer Operation to combine all [ly.img.android.pesdk.backend.layer.base.TextureLayerBase] and [ly.img.android.pesdk.backend.layer.base.DrawLayerBase]
 * to one.
 */
class RoxLayerCombineOperation : RoxGlOperation() {
    // ###################################################################################################################################
    // ### States

    /** the showState */
    private val showState by lazy { stateHandler.getState(EditorShowState::class.java) }

    /** the layerListSettings */
    private val layerListSettings by lazy { stateHandler.getState(LayerListSettings::class.java) }

    /** the transformSettings */
    private val transformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }

    // ###################################################################################################################################
    // ### Variables

    /**
     * true to draw also the watermark (WatermarkSettings' image): the layer list belongs to an
     * editor (photo or video) and no RoxWatermarkOperation later in the chain draws it already
     */
    private val hasWatermark by SetupInit { layerListSettings.stateType != EditorMode.UNKNOWN && !watermarkOperationFollows() }

    /** true if a RoxWatermarkOperation comes after this one in the preview or the export chain */
    private fun watermarkOperationFollows(): Boolean =
        generateSequence(getNextOperation()) { it.getNextOperation() }.any { it is RoxWatermarkOperation } ||
            generateSequence(getNextExportOperation()) { it.getNextExportOperation() }.any { it is RoxWatermarkOperation }

    /** the model to draw the watermark layer */
    private val watermarkLayer by SetupInit { WatermarkGlLayer(stateHandler) }

    /** the current used textures. Set to [currentIndex] */
    private val bufferTexture by SetupInit {
        List(2) {
            GlFrameBufferTexture().also {
                // CLAMP_TO_EDGE keeps edge samples from wrapping to the opposite side.
                it.setFilterWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }

    /** the current index of [bufferTexture] */
    private var currentIndex = 0

    /** a drawPass to draw shapes */
    private val shapeDrawProgram by SetupInit { GlProgramShapeDraw() }

    /** the helper class for clear the scissor bundle */
    private val glScissor: GlClearScissor by SetupInit { GlClearScissor() }

    /** the canvas to draw the image */
    private val imageShape by SetupInit { GlRect(GlQuadMesh.FULL_QUAD, false) }

    /** the canvas to draw the stage */
    private val stageShape by SetupInit {
        // Texture coordinates up to 6 with GL_REPEAT tile the transparent texture six times along
        // each axis over the full stage.
        GlRect(floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f),
                floatArrayOf(0f, 0f, 0f, 6f, 6f, 0f, 6f, 6f), true)
    }

    /** a transparent texture */
    private val transparentIdentityTexture by SetupInit {
        GlImageTexture().also {
            it.setFilterWrap(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
            // Throws if the drawable cannot be decoded into a bitmap.
            it.setBitmap(ImageSource.create(R.drawable.imgly_transparent_identity).bitmap!!)
        }
    }

    // ###################################################################################################################################
    // ### Class definitions

    /** the size multiplier per resolution pixel for estimated the memory usage */
    override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

    init {
        setCanCache(false)
    }


    // ###################################################################################################################################
    // ### Methods

    /**
     * get the next texture to draw what and set active as framebuffer
     * [currentIndex] is the one before active
     *
     * @return the texture that was active before
     */
    private fun swapBufferTexture(): GlFrameBufferTexture {
        val from = bufferTexture[currentIndex]
        // Ping-pongs between the two buffers; with two entries the index goes 0 → 1 → 0.
        currentIndex = (currentIndex + 1) % bufferTexture.size
        val to = bufferTexture[currentIndex]
        // The previous target is unbound before the next one is made active, so both are never
        // bound as the framebuffer at once.
        from.unbind()
        to.chainFrom(from)
        to.setActive()
        return from
    }

    /**
     * get the next texture to draw what and set active as framebuffer
     * [currentIndex] is the one before active
     *
     * @param textureLayerBase the layer is draw
     * @return the texture to read from if the layer can be drawn what else null
     */
    private fun swapBufferIfVisible(textureLayerBase: TextureLayerBase): GlFrameBufferTexture? {
        // Null when the layer is not ready, in which case no swap happens and currentIndex stays
        // unchanged.
        return textureLayerBase.takeIf { it.isReadyToDraw() }?.let { swapBufferTexture() }
    }

    /**
     * Draw a single layer
     *
     * @param layerActions the layer that should be drawn
     * @param renderRequest the request that contain the area and resolution to draw
     * @param isCropTransform true if the result should be transformed by the crop
     * @return FALSE to abort the layers: the layer is not complete yet (e.g. its texture is still
     * loading), so the result must be rendered again
     */
    private fun drawLayer(layerActions: LayerActions, renderRequest: CachedRequest, isCropTransform: Boolean): Boolean {
        // Check if the image is transformed by the crop interactive. If so we have to skip all clipping layers
        if (!layerActions.isRelativeToCrop || !isCropTransform) {

            if (layerActions is DrawLayerBase) {
                return layerActions.glDrawLayer(renderRequest)

            } else if (layerActions is TextureLayerBase) {
                return layerActions.glDraw(renderRequest, swapBufferIfVisible(layerActions))
            }
        }
        return true
    }

    override fun doOperation(
        requested: RenderRequest
    ): GlTexture {
        val isInteractive = requested.isInteractive
        val doClipImage = isInteractive && !showState.hasCanvasMode(16)
        val matrix = transformSettings.transformationMatrix
        val isCropTransform = isInteractive && showState.hasCanvasMode(32)
        val drawAlphaSource = isInteractive && showState.hasAlphaSource()


        val pool = PooledResource.obtain()
        val matrixInverted = matrix.createInverseFor(pool)

        /**
         * This quad is the clip specified by the crop mode
         * dimensions: (m) model space
         */
        val clipQuad: MultiRect
        /** the quad the whole image take in (m) space */
        val imageQuad: MultiRect
        if (doClipImage) {
            imageQuad = transformSettings.getCachedCropRect(MultiRect.obtainFrom(pool))
            clipQuad = MultiRect.obtainCopyFrom(pool, imageQuad).transform(matrixInverted)
        } else {
            // Without clipping, both quads are the same show-state rect and nothing extra is taken
            // from the pool.
            imageQuad = showState.imageRectF
            clipQuad = showState.imageRectF
        }

        /** The current viewport on the [imageQuad] that need's to be drawn by the current [renderRequest] */
        val releaseRequest = MultiRect.obtainCopyFrom(pool, requested.rect).apply {
            transform(matrixInverted)
            intersect(clipQuad)
            roundOut()
        }

        /** the request to draw only the parameters [releaseRequest] from the source */
        val renderRequest = CachedRequest.obtain(requested).also { it.setRect(releaseRequest) }

        //##### Draw the background texture scaled to fill the viewport #############################################################################
        /** the source texture of the requested area */
        val buffer = requestSourceAsTexture(renderRequest)

        // Only needed to fetch the source; releaseRequest stays alive until the pool is released.
        renderRequest.releaseToPool()

        // apply a scissor for the crop area
        if (doClipImage) {
            glScissor.setScissor(imageQuad, requested.rect)
        }

        //##### Activate the result buffer: the checker and the image are drawn into it ###################################################
        bufferTexture[currentIndex].also {
            // Sized to the requested output, not to releaseRequest, because drawRect maps the
            // model-space rect into requested.rect.
            it.setSize(requested.width, requested.height)
            it.setActive(true)
        }

        //##### Draw the stage texture in a checker fashion #############################################################################
        if (drawAlphaSource) {
            if (doClipImage) {
                // The scissor is enabled only around each draw, so the checker and the image stay
                // inside the crop area while the layers drawn later are not clipped.
                glScissor.enable()
            }
            with(stageShape) {
                beginUseProgram(shapeDrawProgram)
                shapeDrawProgram.setTexture(transparentIdentityTexture)
                begin()
                end()
            }
            if (doClipImage) {
                glScissor.disable()
            }
        }

        //##### Draw the image texture scaled and positioned by the transformation #############################################################################
        bufferTexture[currentIndex].also {
            if (doClipImage) {
                glScissor.enable()
            }

            imageShape.drawRect(releaseRequest, matrix, requested.rect)
            with(imageShape) {
                beginUseProgram(shapeDrawProgram)
                shapeDrawProgram.setTexture(buffer)
                begin()
                end()
            }
        }

        if (doClipImage) {
            glScissor.disable()
        }

        //clean up and prepare for the layers
        pool.releaseToPool()

        //######## do the layers ################################################################################
        var hasUnfinishedDrawing = false
        //from now on we use blending
        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE / ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha colors.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        layerListSettings.addToLayerList()
        try {
            val layerSettingsList = layerListSettings.layerSettingsList
            try {
                val layerRequest = CachedRequest.obtain(requested)
                // Layers get the forward matrix so that they draw in the same space as the image.
                layerRequest.setTransform(matrix)

                hasUnfinishedDrawing = true
                for (i in 0..layerSettingsList.lastIndex) {
                    // Once this is false, the && short-circuits and drawLayer is not called for
                    // any remaining layer.
                    hasUnfinishedDrawing = hasUnfinishedDrawing && drawLayer(layerSettingsList[i].layer, layerRequest, isCropTransform)
                    //reset kinda needed! Because the layers mess up the blending
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }

                // Drawn after every list layer so it lands on top; its result does not change
                // hasUnfinishedDrawing.
                if (hasWatermark) {
                    drawLayer(watermarkLayer, layerRequest, isCropTransform)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }

                layerRequest.releaseToPool()
            } catch (e: Exception) {
                // A failing layer ends the loop, and the result is then flagged as incomplete
                // below.
                hasUnfinishedDrawing = false
            }

        } finally {
            // Paired with addToLayerList above and runs even when drawing throws.
            layerListSettings.notifyDetached()
        }
        // The forward matrix is released only here, because layerRequest.transform still uses it
        // during the layer loop.
        matrix.releaseToPool()

        if (!hasUnfinishedDrawing) {
            flagAsIncomplete()
        }
        // The buffer last drawn into, left unbound for the next operation.
        return bufferTexture[currentIndex].apply { unbind() }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

}
