/*
 * Draws a layer of generated text as a sprite: a background task lays out the text with
 * TextRenderer, paints it into a canvas-backed GL texture sized from a requested pixel area, and
 * onDrawLayer draws that texture (plus a colored cut rectangle when the layer is inverted) through
 * the sticker and invert-cut programs. Touch gestures in onMotionEvent move, rotate and scale the
 * sprite through TransformedVector objects with snapping, and write the result back into
 * ObviLixLayerSettings, whose change events then trigger redraws or re-renders. The render thread
 * and the drawing thread share the volatile flags and lastRenderKey; isRendering blocks a second
 * render until onRenderFinished clears it. glSetup must run before scheduleRender does anything,
 * and setImageRect must give a non-empty image rect before loadBitmapCache schedules work.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import app.geometry.PooledResource
import icons.ImageIds
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import layer.CornerElement
import layer.ThumbFrame
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.TextureParameters
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import programs.InvertCutProgram
import programs.StickerProgram
import requests.RenderRequest
import snap.SpriteSnapHelper
import state.events.StateChangeListener
import text.TextRenderer
import obvilix.BaseTextLayout
import texture.CanvasTexture

@SuppressLint("ViewConstructor")
open class ObviLixLayerRenderer(stateHandler: StateHandler, settings: ObviLixLayerSettings) : AbstractSpriteLayer(stateHandler, settings), StateChangeListener {
    /**
     * Used as the name of the render task's thread; the identity hash keeps names distinct between
     * instances.
     */
    private val rendererName: String
    private val paint: Paint
    private val defaultScale: Float = 1.0f
    /**
     * Pixel area of the last scheduled render; -1 means nothing is cached, which forces the next
     * scheduleRender to render whatever the area difference.
     */
    private var lastRenderKey = -1L
    /**
     * Area handed to the render task; read on the render thread by renderTextToTexture to size the
     * texture.
     */
    private var renderRequestTime = -1L
    /**
     * At Long.MAX_VALUE the third clamp in scheduleRender never lowers a value.
     */
    private val maxRenderArea = java.lang.Long.MAX_VALUE
    private val imageRect = Rect()
    private val displayMetrics: DisplayMetrics
    private val settings: ObviLixLayerSettings
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0
    private var startTransform = TransformedVector()
    private var dragVector = TransformedVector()
    private var scaleVector = TransformedVector()
    private val renderTask: TextRenderTask
    private val spriteUiRenderer: SpriteSnapHelper
    private val uiControls: ThumbFrame
    /**
     * Recomputed in setImageRect as twice the long image side over the short side; converts
     * between the layer's padding and the handle ratio shown in the UI.
     */
    private var aspectRatio = 2.0f
    private val textRenderer: TextRenderer
    private val transformSettings: TransformSettings
    /**
     * Set by requestRefresh and cleared by the render task once it has re-prepared the text
     * layout.
     */
    @Volatile
    private var needsRedraw = false
    @Volatile
    private var pendingRefresh: Boolean = false
    /**
     * True from the moment scheduleRender starts the render task until onRenderFinished; while
     * set, scheduleRender and loadBitmapCache do nothing.
     */
    @Volatile
    private var isRendering: Boolean = false
    /**
     * Stays false until the render task has drawn into the texture; onDrawLayer draws nothing and
     * flags the layer incomplete while it is false, and onRebound or a texture that is not ready
     * resets it.
     */
    @Volatile
    private var isTextureValid: Boolean = false
    /**
     * Created in glSetup; scheduleRender checks glTexture initialization, the draw paths assume
     * glSetup has already run.
     */
    private lateinit var glClearScissor: GlClearScissor
    private lateinit var glLayerRect: TextureParameters
    private lateinit var glInvertCutRect: TextureParameters
    private lateinit var glTexture: CanvasTexture
    private lateinit var glProgramSticker: StickerProgram
    private lateinit var glProgramInvertCut: InvertCutProgram
    /**
     * Chosen at gesture start and kept for the move events of the same gesture; savedX and savedY
     * hold the sprite center recorded then.
     */
    private var isDragging = false
    private var isScaling = false
    private var savedX = 0.0f
    private var savedY = 0.0f

    init {

        this.rendererName = "StickerRenderer" + System.identityHashCode(this)

        this.paint = Paint()

        this.screenWidth = 0
        this.screenHeight = 0

        this.displayMetrics = resources.displayMetrics


        // Snap distances, flags and angles come from the companion object at construction, so
        // companion setters called later only affect renderers created afterwards.
        this.spriteUiRenderer = SpriteSnapHelper(touchPadding,
                scaleSnapDistance, positionSnapDistance, rotationSnapDistance, alphaSnapDistance,
                snapToCenter,
                snapToEdges, snapAngles, stateHandler)

        this.uiControls = ThumbFrame(ImageIds)
        this.settings = settings
        this.textRenderer = TextRenderer(stateHandler)
        // Used both to keep the mirror flag in sync with the image flip and to get the crop rect
        // in onDrawLayer.
        this.transformSettings = settings.getStateModel(TransformSettings::class.java)
        this.renderTask = TextRenderTask()

        setWillDrawUi(true)
    }

    /**
     * Runs on the render thread with the new texture size, so the bounds helpers use the texture's
     * proportions. Only when no scale has been set yet and auto resize is allowed does a tall text
     * (aspect below 1) move the position: aspect 0.5 with clamped size 0.2 calls setPosition(0.4).
     * The aspect is then always written as scale factor and a redraw requested.
     */
    private fun setSourceSize(width: Int, height: Int) {
        sourceWidth = width
        sourceHeight = height
        val aspect = textRenderer.aspectRatio

        if (settings.isScaleUnset() && textRenderer.isAutoResizeAllowed) {
            if (aspect < 1)
                settings.setPosition(settings.getClampedSizeValue() / aspect)
        }
        settings.setScaleFactor(aspect.toDouble())
        render()
    }

    /**
     * Maps the sprite's normalized position, size and rotation through
     * imageToScreenUITransformation and pushes the screen values into the ThumbFrame, which is
     * shown in the layer color only while the layer is inverted. Both pooled objects are released
     * at the end and must not be kept.
     */
    private fun updateUIElements() {
        val a_ = TransformedVector.obtain()


        a_.updateTransformationFloat(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())

        a_.setSourcePosition(settings.getNormalizedX(), settings.getNormalizedY(), settings.getClampedSizeValue(), settings.getRotation())

        uiControls.setMatrix(imageToScreenUITransformation)
        uiControls.setPosition(a_.sourceX, a_.sourceY)
        uiControls.setRotation(a_.sourceRotationRaw)
        uiControls.highlighted = settings.isInverted()
        // Handle ratio is padding over aspectRatio: padding 0.5 with aspectRatio 2 gives 0.25;
        // onMotionEvent inverts this when scaling.
        uiControls.setRatio(settings.padding.toFloat() / aspectRatio)
        if (settings.isInverted()) {
            uiControls.show(settings.color)
        } else {
            uiControls.hide()
        }

        val b_ = obtainSpriteDestinationRect(imageToScreenUITransformation)
        uiControls.setSize(b_.width(), b_.height())
        b_.releaseToPool()
        a_.releaseToPool()
    }

    /**
     * Centers the sprite in the transformed crop rect with a radius of 75% of the shorter crop
     * side and no rotation, e.g. an 800x600 crop gives radius 450 at its center. The vector and
     * crop rect are registered with one PooledResource so a single release frees both.
     */
    protected open fun fitSpriteToSettings() {
        val ObFr = PooledResource.obtain()

        val vector = obtainSpriteVector(imageToScreenUITransformation)
        ObFr.recyclables.add(vector)
        ObFr.register(vector)
        val bounds = showState.transformedCropRect
        ObFr.recyclables.add(bounds)
        ObFr.register(bounds)

        val scale = Math.min(bounds.width(), bounds.height())
        vector.setDestination(
                bounds.centerX(), bounds.centerY(),
                scale * 0.75f, 0f
        )
        settings.updateTransform(vector.sourceScaleX, vector.sourceScaleY, vector.sourceRotationRaw, vector.sourceRadiusNormalized)
        if (transformSettings.isHorizontallyFlipped != settings.isHorizontalMirrored())
            settings.flipHorizontal()
        ObFr.release()
    }

    /**
     * Called from setImageRect; caches the screen size that scheduleRender uses as an upper bound,
     * and places the sprite only when the layer has no initial position yet.
     */
    private fun applyPaintSettings() {
        paint.alpha = 0xFF
        paint.isFilterBitmap = true
        paint.isAntiAlias = true

        val displayMetrics = displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        if (!settings.hasInitialPosition()) {
            fitSpriteToSettings()
        }
        render()
    }

    /**
     * requestTime carries a pixel area, not a time. The lower bound 16384 is applied first and the
     * screen area afterwards, so on a screen smaller than 16384 pixels the screen area wins.
     */
    protected fun scheduleRender(_requestTime: Long, immediate: Boolean) {
        var requestTime = _requestTime

        if (requestTime < 16384)
            requestTime = 16384
        if (requestTime > (screenHeight * screenWidth).toLong())
            requestTime = (screenHeight * screenWidth).toLong()
        if (requestTime > maxRenderArea)
            requestTime = maxRenderArea

        if (isRendering)
            return
        if (::glTexture.isInitialized.not())
            return

        // Re-render only when the area changes by more than a one-pixel border around the texture (at least 16384 pixels)
        val maximalDiff =
                ((glTexture.textureWidth + 2) * (glTexture.textureHeight + 2) - glTexture.textureWidth * glTexture.textureHeight)
                        .let { if (it < 16384) 16384 else it }
        // Texture 1000x500: the border ring is 2*1000+2*500+4 = 3004 pixels, raised to 16384, so
        // an area change of 10000 pixels is skipped and one of 20000 renders again.
        val diff = Math.abs(requestTime - lastRenderKey)
        // isRendering is set before the task starts so that calls arriving meanwhile return early;
        // immediate runs the task on the calling thread, otherwise it runs on the named task's
        // thread.
        if (lastRenderKey < 0 || diff >= maximalDiff) {
            isRendering = true
            renderRequestTime = requestTime
            lastRenderKey = requestTime
            if (immediate) renderTask.run() else
                renderTask.runAsync()
        }
    }


    protected fun loadBitmapCache(): Boolean {
        return loadBitmapCache(false)
    }


    /**
     * Returns false without scheduling when a render is running or the image rect is empty; true
     * only means scheduleRender was called, which may still skip the render if the area barely
     * changed.
     */
    protected fun loadBitmapCache(immediate: Boolean): Boolean {
        if (isRendering || imageRect.width() <= 0 || imageRect.height() <= 0)
            return false
        val sourcePixels = obtainSpriteSourceBounds(imageToScreenUITransformation)
        scheduleRender((sourcePixels.width() * sourcePixels.height()).roundToLong(), immediate)
        sourcePixels.releaseToPool()
        return true
    }


    /**
     * Fits a rect with the texture's proportions into a square whose side is the sprite's source
     * radius, moves its center to the origin and grows it by padding times that radius. The result
     * is sprite-local and must be placed with obtainSpriteMatrix; the caller owns and releases it.
     */
    protected fun obtainSpriteSourceBounds(paramOfSource: PooledMatrix): MultiRect {
        val pooledVector = obtainSpriteVector(paramOfSource)

        val result = MultiRect.fitInside(
                sourceWidth.toDouble(), sourceHeight.toDouble(),
                pooledVector.sourceRadiusRaw.toDouble(), pooledVector.sourceRadiusRaw.toDouble()
        )
        result.offset(-result.centerX(), -result.centerY())

        result.expand((settings.padding * pooledVector.sourceRadiusRaw).toFloat())

        pooledVector.releaseToPool()
        return result
    }


    fun syncRotationSettings(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontallyFlipped != settings.isHorizontalMirrored())
            settings.flipHorizontal()
    }


    protected fun requestRefresh(): Boolean {
        return requestRefresh(true)
    }

    /**
     * With async false and a render already running, only pendingRefresh is set and false
     * returned, leaving needsRedraw and the cache key untouched. Otherwise the text is marked for
     * re-layout and lastRenderKey cleared, so the following loadBitmapCache always renders; async
     * false renders on the calling thread.
     */
    protected fun requestRefresh(async: Boolean): Boolean {
        if (isRendering && !async) {
            pendingRefresh = true
            return false
        }
        needsRedraw = true
        lastRenderKey = -1

        return loadBitmapCache(!async)
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return isInBitmap(event)
    }

    /**
     * The texture starts at 1x1 and is resized by the render task; the result is requestRefresh's,
     * which is false while the image rect is still empty.
     */
    override fun glSetup(): Boolean {
        glLayerRect = TextureParameters()
        glInvertCutRect = TextureParameters()
        glTexture = CanvasTexture(1, 1)
        glTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        glProgramSticker = StickerProgram()
        glProgramSticker.setBlendingEnabled(true)
        glProgramInvertCut = InvertCutProgram()
        glClearScissor = GlClearScissor()
        return requestRefresh()
    }

    /**
     * Maps the touch point back through the inverse sprite matrix into sprite-local space and
     * tests it against the origin-centered destination rect, grown by ten density-scaled units so
     * touches just outside the text still count.
     */
    protected fun isInBitmap(event: TouchEvent): Boolean {
        val bounds = obtainSpriteDestinationRect(imageToScreenUITransformation)
        bounds.expand(uiDensity * 10)
        val xy_touch = event.getPosition(0)
        val inv = obtainSpriteMatrix().createInverse()
        inv.mapPoints(xy_touch)
        inv.releaseToPool()
        val check = bounds.contains(xy_touch[0], xy_touch[1])
        bounds.releaseToPool()
        return check
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Same origin-centered rect as obtainSpriteSourceBounds but without the padding margin, so it
     * covers only the text itself; the caller releases it.
     */
    protected fun obtainSpriteDestinationRect(matrixOfDest: PooledMatrix): MultiRect {
        val pooledVector = obtainSpriteVector(matrixOfDest)

        val result = MultiRect.fitInside(
                sourceWidth.toDouble(), sourceHeight.toDouble(),
                pooledVector.sourceRadiusRaw.toDouble(), pooledVector.sourceRadiusRaw.toDouble()
        )
        result.offset(-result.centerX(), -result.centerY())

        pooledVector.releaseToPool()
        return result
    }

    /**
     * Translates to the sprite center, mirrors about that center when the layer is mirrored, then
     * rotates about it; mirroring before rotating keeps the rotation direction unaffected by the
     * mirror. The null transformation leaves the vector in image coordinates; the caller releases
     * the matrix.
     */
    protected fun obtainSpriteMatrix(): PooledMatrix {
        val pooledVector = obtainSpriteVector(null)
        val paramOfSource = PooledMatrix.obtain()

        paramOfSource.postTranslate(pooledVector.sourceX, pooledVector.sourceY)
        if (settings.isHorizontalMirrored())
            paramOfSource.postScale(-1f, 1f, pooledVector.sourceX, pooledVector.sourceY)
        paramOfSource.postRotate(pooledVector.sourceRotationRaw, pooledVector.sourceX, pooledVector.sourceY)

        pooledVector.releaseToPool()
        return paramOfSource
    }
    protected fun obtainSpriteScreenBounds(): MultiRect {
        return obtainSpriteScreenBounds(true)
    }

    /**
     * Builds the text rect from the destination (screen) radius and maps it to the sprite's screen
     * position; mapRect returns the axis-aligned bounds, so with addRotation the box grows to
     * enclose the rotated sprite, without it the box stays unrotated.
     */
    protected fun obtainSpriteScreenBounds(addRotation: Boolean): MultiRect {
        val pooledVector = obtainSpriteVector(imageToScreenUITransformation)

        val result = MultiRect.fitInside(
                sourceWidth.toDouble(), sourceHeight.toDouble(),
                pooledVector.destinationRadiusRaw.toDouble(), pooledVector.destinationRadiusRaw.toDouble()
        )
        result.offset(-result.centerX(), -result.centerY())

        val matrixOfDest = PooledMatrix.obtain()
        matrixOfDest.postTranslate(pooledVector.destinationX, pooledVector.destinationY)
        if (settings.isHorizontalMirrored())
            matrixOfDest.postScale(-1f, 1f, pooledVector.destinationX, pooledVector.destinationY)
        if (addRotation) {
            matrixOfDest.postRotate(pooledVector.destinationRotationRaw, pooledVector.destinationX, pooledVector.destinationY)
        }
        matrixOfDest.mapRect(result)
        matrixOfDest.releaseToPool()
        pooledVector.releaseToPool()
        return result
    }

    /**
     * Pooled vector whose source side is the layer's normalized position, clamped size and
     * rotation and whose destination side follows from the given matrix; every caller must release
     * it.
     */
    protected fun obtainSpriteVector(matrix: PooledMatrix?): TransformedVector {
        val result = TransformedVector.obtain()
        result.updateTransformationFloat(matrix, imageRect.width().toFloat(), imageRect.height().toFloat())

        result.setSourcePosition(settings.getNormalizedX(), settings.getNormalizedY(), settings.getClampedSizeValue(), settings.getRotation())
        return result
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }


    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registers for onStateChangeEvent; onDetachedFromUI removes the same callback, so attach
        // and detach must stay paired.
        settings.addCallback(this)

    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Draws nothing and flags the layer incomplete until the texture holds a render. Otherwise the
     * sprite matrix is concatenated with the request transformation to map sprite-local rects
     * straight into the output, and all rects obtained here are freed by one pool release.
     */
    override fun onDrawLayer(requested: RenderRequest) {
        val pool = PooledResource.obtain()


        if (!isTextureValid) {
            flagAsIncomplete()
        } else {
            val matrix = obtainSpriteMatrix()
            matrix.postConcat(requested.transformation)

            val matrixOfSource = requested.transformation
            val sourceSize = requested.requestedRegion
            val destinationPixels = transformSettings.getTransformedCropRect(matrixOfSource)
            pool.recyclables.add(destinationPixels)
            pool.register(destinationPixels)

            // Shrinking by one unit keeps the invert-cut program's inner region just inside the
            // text edge.
            val insideStickerSRegion = obtainSpriteDestinationRect(matrixOfSource).expand(-1f)
            pool.recyclables.add(insideStickerSRegion)
            pool.register(insideStickerSRegion)

            val sourcePixels = obtainSpriteSourceBounds(matrixOfSource)
            pool.recyclables.add(sourcePixels)
            pool.register(sourcePixels)
            val innerStickerDRegion = obtainSpriteDestinationRect(matrixOfSource)
            pool.recyclables.add(innerStickerDRegion)
            pool.register(innerStickerDRegion)

            glLayerRect.setShape(innerStickerDRegion, matrix, requested.requestedRegion)
            glLayerRect.setTexturePosition(innerStickerDRegion, matrix, destinationPixels)

            glInvertCutRect.setShape(sourcePixels, matrix, requested.requestedRegion)
            glInvertCutRect.setTexturePosition(sourcePixels, null, insideStickerSRegion)


            // Crop center and size are normalized to the requested region, e.g. a crop centered at
            // x 500 in a 1000 wide region gives centerX 0.5.
            val centerX = destinationPixels.centerX() / sourceSize.width().toFloat()
            val centerY = destinationPixels.centerY() / sourceSize.height().toFloat()
            val uiScaleFactorX = destinationPixels.width() / sourceSize.width().toFloat()
            val uiScaleFactorY = destinationPixels.height() / sourceSize.height().toFloat()
            val uiSourceRatio = sourceSize.width().toFloat() / sourceSize.height().toFloat()

            // Only inverted layers get the colored cut rectangle, limited by the scissor to the
            // crop rect; each color channel is scaled to 0..1, so 0x80 becomes about 0.502.
            if (settings.isInverted()) {
                glClearScissor.setClip(destinationPixels, sourceSize).enable()
                val invertCutColor = settings.color
                glInvertCutRect.enable(glProgramInvertCut)
                glProgramInvertCut.setUniformColor(
                        Color.red(invertCutColor) / 255f,
                        Color.green(invertCutColor) / 255f,
                        Color.blue(invertCutColor) / 255f,
                        Color.alpha(invertCutColor) / 255f)
                glInvertCutRect.draw()
                glInvertCutRect.disable()
                glClearScissor.disable()
            }


            // For a final render the texture is re-rendered synchronously at the output's sprite
            // size before it is drawn, so an export is not drawn from a preview-sized texture.
            if (!requested.isPreviewMode) {
                val bounds = obtainSpriteDestinationRect(requested.transformation)
                scheduleRender((bounds.width() * bounds.height()).roundToLong(), true)
                bounds.releaseToPool()
            }

            // A texture that is not ready invalidates the cache and clears lastRenderKey, so the
            // next scheduling call renders regardless of area.
            if (!glTexture.isReady) {
                flagAsIncomplete()
                isTextureValid = false
                lastRenderKey = -1
            } else {
                glLayerRect.enable(glProgramSticker)

                glProgramSticker.setUniformImage(glTexture)
                glProgramSticker.setUniformColorMatrix(settings.getColorMatrix())
                glProgramSticker.setUniformFrameColor(frameColor)
                glProgramSticker.setUniformRatio(uiSourceRatio)
                glProgramSticker.setUniformRect(centerX, centerY, uiScaleFactorX, uiScaleFactorY)

                glLayerRect.draw()
                glLayerRect.disable()
            }
        }
        pool.release()

        // In preview the cache is refreshed asynchronously after drawing, so the texture follows
        // the current on-screen size for the next frame.
        if (requested.isPreviewMode) {
            loadBitmapCache()
        }
    }

    /**
     * Only the active layer gets snap guides and handles; the guides receive both the unrotated
     * and rotated screen bounds, and the crop rect taken from the pool is freed with the rest by
     * pool.release.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (settings.isActiveLayer) {
            val pool = PooledResource.obtain()
            val ui = spriteUiRenderer
            val screenPixels = obtainSpriteScreenBounds(false)
            pool.recyclables.add(screenPixels)
            pool.register(screenPixels)
            val vector = obtainSpriteVector(imageToScreenUITransformation)
            pool.recyclables.add(vector)
            pool.register(vector)
            val screenRotation = obtainSpriteScreenBounds(true)
            pool.recyclables.add(screenRotation)
            pool.register(screenRotation)

            ui.drawSnapGuides(canvas, vector, screenPixels, screenRotation,
                    showState.transformRect(imageToScreenUITransformation, MultiRect.obtainFrom(pool)
                    )
            )
            pool.release()

            updateUIElements()
            uiControls.render(canvas)
        }
    }





    /**
     * Handles three phases: gesture start picks handle scaling or moving and snaps the start
     * transform; each move event rebuilds the transform from the start state plus the gesture
     * difference; release resets snapping. All three vectors get the current screen transformation
     * on every event, and the layer is redrawn after every event.
     */
    override fun onMotionEvent(event: TouchEvent) {

        val pool = PooledResource.obtain()

        if (settings.isActiveLayer) {
            updateUIElements()

            startTransform.updateTransformationFloat(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
            dragVector.updateTransformationFloat(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
            scaleVector.updateTransformationFloat(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
            val spriteBounds = obtainSpriteScreenBounds()
            pool.recyclables.add(spriteBounds)
            pool.register(spriteBounds)

            val marginRect = showState.transformRect(imageToScreenUITransformation, MultiRect.obtainFrom(pool))

            if (event.isGestureStart) {
                startTransform.setSourcePosition(settings.getNormalizedX(), settings.getNormalizedY(), settings.getClampedSizeValue(), settings.getRotation())

                val element = uiControls.findChildAtScreenPos(event.screenEvent.getPosition(0))
                // A hit on an element tagged ThumbFrame.defaultColor enters handle scaling; the
                // scale vector's radius is the handle offset derived from padding plus the
                // sprite's start radius.
                if (element != null && element.tag == ThumbFrame.defaultColor) {
                    isScaling = true
                    isDragging = true
                    val handleVector = uiControls.obtainVector()
                    handleVector.setSource(element.x, element.y)
                    scaleVector.setDestinationPosition(handleVector.destinationX, handleVector.destinationY)
                    handleVector.releaseToPool()

                    scaleVector.setDestinationRadiusScale(settings.getRelativePadding() / aspectRatio)
                    scaleVector.setDestinationRadius(
                            scaleVector.destinationRadiusRaw + startTransform.destinationRadiusRaw)
                } else {
                    isScaling = false
                    // Outside the handle, isDragging is set only when a corner element was hit.
                    isDragging = element is CornerElement
                }




                // The sprite center recorded here is handed to the screen event on every later
                // move of a dragging gesture.
                if (isDragging) {
                    savedX = startTransform.destinationX
                    savedY = startTransform.destinationY
                    event.screenEvent.setFixedCenterPoint(savedX, savedY)
                }
                event.screenEvent.obtainTransformDifference().let {
                    pool.recyclables.add(it)
                    pool.register(it)
                    it.distance
                }.also {
                    startTransform.setDestination(
                            spriteUiRenderer.startSnapX(startTransform.destinationX, marginRect, spriteBounds),
                            spriteUiRenderer.startSnapY(startTransform.destinationY, marginRect, spriteBounds),
                            destinationRotation = spriteUiRenderer.startSnapRotation(startTransform.destinationRotationRaw, it)
                    )
                }
                spriteUiRenderer.resetSnap()
            } else if (!event.isRelease) {

                if (isDragging) {
                    event.screenEvent.setFixedCenterPoint(savedX, savedY)
                }

                // New handle offset is the scale radius plus the gesture's radius change minus the
                // start radius, never below 0: scale radius 150 with start radius 100 and
                // deltaRadius 20 gives 70. It becomes source units through dragVector and, times
                // aspectRatio, the new padding.
                if (isScaling) {
                    val difference = event.screenEvent.obtainTransformDifference()
                    var raw = scaleVector.destinationRadiusRaw + difference.deltaRadius
                    raw -= startTransform.destinationRadiusRaw
                    raw = raw.coerceAtLeast(0f)

                    dragVector.setDestinationScaleKeepAspect(raw)

                    var sourceRadius = dragVector.sourceRadiusNormalized * aspectRatio

                    settings.setRelativePadding(sourceRadius)
                    difference.releaseToPool()
                } else {

                    // Each move starts again from the gesture-start transform, so differences are
                    // absolute from the gesture start rather than accumulated per event.
                    dragVector.setDestination(
                            startTransform.destinationX,
                            startTransform.destinationY,
                            startTransform.destinationRadiusRaw,
                            startTransform.destinationRotationRaw
                    )

                    event.screenEvent.obtainTransformDifference().let {
                        pool.recyclables.add(it)
                        pool.register(it)
                        it
                    }.also {
                        dragVector.translateDestinationPosition(it.xDiff, it.yDiff)
                        dragVector.setDestinationScaleKeepAspect(dragVector.destinationRadiusRaw * it.scale)
                        dragVector.setDestinationRotation(
                                spriteUiRenderer.snapRotation(dragVector.destinationRotationRaw + it.angleDiff,
                                        it.distance, event.pointerCount > 1 || isDragging || false))

                        dragVector.setDestinationPosition(
                                spriteUiRenderer.snapX(dragVector.destinationX, marginRect, spriteBounds),
                                spriteUiRenderer.snapY(dragVector.destinationY, marginRect, spriteBounds)
                        )
                        // After snapping, the center is clamped into the crop rect in screen
                        // space, so the sprite center cannot leave the image.
                        dragVector.setDestinationPosition(
                                MathUtils.clamp(dragVector.destinationX, marginRect.left, marginRect.right),
                                MathUtils.clamp(dragVector.destinationY, marginRect.top, marginRect.bottom)
                        )
                        settings.updateTransform(dragVector.sourceScaleX, dragVector.sourceScaleY,
                                dragVector.sourceRotationRaw, dragVector.sourceRadiusNormalized)

                        // Moving the start transform by the snap offset makes later move events
                        // continue from the snapped position instead of jumping back.
                        if (spriteUiRenderer.hasSnapOffset())
                            startTransform.translateDestinationPosition(spriteUiRenderer.snapOffsetX(), spriteUiRenderer.snapOffsetY())
                    }
                }
            } else {
                spriteUiRenderer.resetSnap()
            }

        }
        pool.release()
        render()
    }

    /**
     * Drops texture validity, the render flag and the cache key, so drawing flags the layer
     * incomplete until a fresh render and the next scheduling call is not blocked by a render
     * started earlier.
     */
    override fun onRebound() {
        super.onRebound()
        isTextureValid = false
        isRendering = false
        lastRenderKey = -1
        render()
    }

    override fun onStateChangeEvent(event: String) {
        // Content events (text, color, config, invert, seed) re-render the texture; placement,
        // filter and padding events only redraw with the existing texture; a revert does both.
        when (event) {
            "ObviLixLayerSettings.TEXT",
            "ObviLixLayerSettings.COLOR",
            "ObviLixLayerSettings.CONFIG",
            "ObviLixLayerSettings.INVERT",
            "ObviLixLayerSettings.SEED" -> requestRefresh()

            "ObviLixLayerSettings.EDIT_MODE" -> render()

            "ObviLixLayerSettings.STATE_REVERTED" -> {
                requestRefresh()
                render()
            }

            "ObviLixLayerSettings.SpriteLayer.POSITION" -> render()
            "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER" -> render()
            "ObviLixLayerSettings.PADDING" -> render()
            "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> render()
        }
    }

    override fun onWorldTransformationChanged(editorShowState: EditorShowState) {
        super.onWorldTransformationChanged(editorShowState)

    }

    override fun setImageRect(rect: android.graphics.Rect) {
        imageRect.set(rect)
        // Computed in Int before conversion, so the quotient is truncated: 1920x1080 gives
        // 3840/1080 = 3, hence 3.0f.
        aspectRatio = (max(imageRect.width(), imageRect.height()) * 2 / min(imageRect.width(), imageRect.height())).toFloat()
        applyPaintSettings()
    }

    /**
     * Runs on the thread named rendererName through runAsync, or on the calling thread through
     * run.
     */
    private inner class TextRenderTask : ThreadUtils.NamedTask(rendererName) {
        private lateinit var text: String
        private lateinit var obviLix: BaseTextLayout

        private val renderLock = ReentrantLock()

        /**
         * Picks a texture whose area is about renderRequestTime with the text's aspect: width is
         * the square root of area times aspect, height is width over aspect. Area 1,000,000 and
         * aspect 2 give 1414x707; area 16,000,000 gives width 5657, capped to 2048 with height
         * 1024. Each side is limited to 2048 while keeping the aspect.
         */
        private fun renderTextToTexture() {
            val areaSize = Math.rint((renderRequestTime * defaultScale).toDouble()).toFloat()
            if (needsRedraw || !textRenderer.isPrepared) {
                textRenderer.prepare(this.obviLix, this.text, settings.seed)
                needsRedraw = false
            }

            val sourceScale = textRenderer.aspectRatio
            val targetArea = areaSize.toDouble() * sourceScale
            var sourceWidth = Math.sqrt(targetArea).roundToInt().coerceAtLeast(1)
            var sourceHeight = (sourceWidth / sourceScale).roundToInt()
            if (sourceWidth > 2048) {
                sourceWidth = 2048
                sourceHeight = (sourceWidth / sourceScale).roundToInt()
            }
            if (sourceHeight > 2048) {
                sourceHeight = 2048
                sourceWidth = (sourceHeight * sourceScale).roundToInt()
            }

            // Height can round to 0 for very wide text, e.g. width 1 with aspect 3; then the
            // texture is left as is and the layer flagged incomplete.
            if (sourceWidth >= 1 && sourceHeight >= 1) {
                val img_text = glTexture
                img_text.changeSize(sourceWidth, sourceHeight)

                val canvas = img_text.lockCanvas()
                if (canvas != null) {
                    try {
                        // Clears to transparent so that text from the previous render does not
                        // show through.
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
                        this@ObviLixLayerRenderer.setSourceSize(sourceWidth, sourceHeight)
                        textRenderer.draw(canvas, sourceWidth, settings.color, settings.isInverted())
                    } finally {
                        img_text.unlockCanvas()
                    }
                }

                if (canvas == null) {
                    flagAsIncomplete()
                }
                isTextureValid = true
                return
            }
            flagAsIncomplete()
        }

        fun onRenderFinished() {
            isRendering = false

            render()
        }

        /**
         * Text and config are read from settings when the task runs, not when it was scheduled;
         * exceptions are printed and swallowed, and the finally block always clears isRendering
         * and requests a redraw.
         */
        @Synchronized
        override fun run() {
            renderLock.lock()
            try {
                text = settings.text
                obviLix = settings.getStickerConfig()
                renderTextToTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                onRenderFinished()
            }
            renderLock.unlock()
        }
    }


    /**
     * Snap settings shared by every instance; they are read only by constructors.
     */
    companion object {

        @JvmField
        var frameColor: FloatArray
        @JvmField
        var minSpriteSize: Float = 5f
        @JvmField
        var touchPadding: Float = 10f
        private var positionSnapDistance = .05f
        private var scaleSnapDistance = .05f
        private var rotationSnapDistance = .05f
        private var alphaSnapDistance = .05f
        private var snapToEdges = true
        private var snapToCenter = true
        @JvmField
        var rightAngles = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        private var defaultSnapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        private var snapAngles: FloatArray = defaultSnapAngles

        fun setPositionSnapDistance(value: Float) { positionSnapDistance = value }
        fun setScaleSnapDistance(value: Float) { scaleSnapDistance = value }
        fun setRotationSnapDistance(value: Float) { rotationSnapDistance = value }
        fun setAlphaSnapDistance(value: Float) { alphaSnapDistance = value }
        fun setSnapToEdges(value: Boolean) { snapToEdges = value }
        fun setSnapToCenter(value: Boolean) { snapToCenter = value }
        fun setSnapAngles(value: FloatArray) { snapAngles = value }

        init {
            // Dark grey at 24/255 (about 0.094) per channel with full alpha, passed to the sticker
            // program as the frame color.
            val brightness = 24 / 255.0f
            frameColor = floatArrayOf(brightness, brightness, brightness, 1f)
        }

    }

}
