/*
 * Draws a fixed 512×512 bitmap texture, sized against the transformed crop rectangle and centered
 * on it, with a scissor limiting drawing to that rectangle. glSetup creates the scissor, quad
 * mesh, texture and shader program held in lateinit fields, so onDrawLayer depends on it having
 * run first. Each draw maps the centered rectangle's corners through a pooled matrix, converts
 * them to clip space and draws them as a four-vertex triangle strip. The layer ignores touches and
 * clicks.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import app.render.GlTextureBuffer
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlQuadMesh
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.opengl.programs.GlProgramShapeDraw
import requests.RenderRequest
import app.context.AppContextHolder

@SuppressLint("ViewConstructor")
class CropTransformGlLayer(stateHandler: StateHandler): DrawLayerBase(stateHandler) {
    private val transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    private lateinit var scissor: GlClearScissor
    private lateinit var layerShape: GlQuadMesh
    private lateinit var programLayerDraw: GlProgramShapeDraw
    private lateinit var texture: GlTextureBuffer
    /**
     * Texture coordinates for the four corners in triangle-strip order, paired with the vertex
     * positions in transformedCoords.
     */
    private val unitCorners = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
    /**
     * Eight floats hold the x and y of four corners.
     */
    private val transformedCoords = FloatArray(8)
    private val mappedPoints = FloatArray(8)
    private val imageRect = Rect()
    private val imageRectF = RectF()

    init {
        setWillDrawUi(false)
    }

    private fun uploadBitmapTexture() {
        val textureSize = 512
        // The pooled rect covers the whole texture and is released right after the bitmap is
        // drawn.
        val rect = MultiRect.obtainWithInts(0, 0, textureSize, textureSize)

        val bitmap = AppContextHolder.drawRectOnBitmap(Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888), rect, 0f, 0f)

        rect.releaseToPool()

        texture.uploadBitmap(bitmap)
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return false
    }

    /**
     * Returns a pooled rect that the caller must release. fitRect sizes it from the 512×512
     * texture size and the context rect's size, and the result is centered on the context rect's
     * center.
     */
    fun createCenteredRect(contextRect: RectF): MultiRect {
        val texWidth = 512f
        val texHeight = 512f

        val matrix = MultiRect.fitRect(MultiRect.obtain(), texWidth.toDouble(), texHeight.toDouble(), contextRect.width().toDouble(), contextRect.height().toDouble(), false).centerOn(contextRect.centerX(), contextRect.centerY())

        return matrix
    }

    /**
     * Every GL object used by onDrawLayer is created here.
     */
    override fun glSetup(): Boolean {
        scissor = GlClearScissor()
        layerShape = GlQuadMesh(GlQuadMesh.FULL_QUAD, false)
        texture = GlTextureBuffer().apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        uploadBitmapTexture()
        programLayerDraw = GlProgramShapeDraw()
        return true
    }

    /**
     * Returns false because the crop rectangle is computed in onDrawLayer from the request matrix.
     */
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val contextRect = transformSettings.getTransformedCropRect(requested.matrix)
        val canvasViewport = requested.viewport
        // Limits drawing to the crop rectangle; the scissor is disabled again at the end of this
        // method.
        scissor.setScissor(contextRect, canvasViewport).enable()

        val textureTransformSettings = createCenteredRect(contextRect)
        textureTransformSettings.fillCorners(mappedPoints)
        // Both pooled rects are released once their corners have been copied into mappedPoints.
        textureTransformSettings.releaseToPool()
        contextRect.releaseToPool()

        PooledMatrix.obtain().apply {
            requested.matrix
            mapPoints(mappedPoints)
            releaseToPool()
        }

        // The copy becomes the clip-space vertex positions passed to the mesh.
        System.arraycopy(mappedPoints, 0, transformedCoords, 0, 8)
        GlQuadMesh.mapToTextureSpace(mappedPoints, requested.viewport)
        GlQuadMesh.mapToClipSpace(transformedCoords, requested.viewport)
        layerShape.updateBuffers(transformedCoords, unitCorners)

        // The mesh must be bound before the texture is set and the strip is drawn; unbinding and
        // disabling the scissor afterwards restore GL state for the next layer.
        layerShape.bindProgram(programLayerDraw)
        programLayerDraw.setTexture(texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        layerShape.unbind()
        scissor.disable()
    }

    override fun onMotionEvent(event: TouchEvent) {
        // no-op
    }

    override fun render() {
        super.render()
    }

    /**
     * Keeps the image rect in both integer and float form.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        imageRectF.set(rect)
    }
}
