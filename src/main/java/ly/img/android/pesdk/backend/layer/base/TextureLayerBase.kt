/*
 * Draws a GL layer that receives an input texture, and resets its setup state whenever the GL
 * context is rebound or released. glDraw first reruns all setup initializers when needed. It then
 * calls glSetup until that reports success, and only afterwards draws. When the show state has the
 * given canvas mode and a texture exists, the texture is drawn on a full quad before onDrawContent
 * runs. The default glSetup creates that quad mesh and shape program.
 */
package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlQuadMesh
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.opengl.programs.GlProgramShapeDraw
import requests.RenderRequest
import app.render.GlTexture

abstract class TextureLayerBase(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    private var drawFailed = false
    private var canvas: GlQuadMesh? = null
    private var geometry: GlProgramShapeDraw? = null
    private var contextDummy: GlObject? = null
    private var needBlocksInit = true
    private var needSetup = true



    abstract fun isReadyToDraw(): Boolean

    /**
     * Implement the code that draws the content of this layer.
     */
    protected abstract fun onDrawContent(requested: RenderRequest, inputTexture: GlTexture?)

    fun glDraw(requested: RenderRequest, texture: GlTexture?): Boolean {
        drawFailed = false
        if (needBlocksInit) {
            needBlocksInit = false

            needSetup = true
            // Held only so that its onRebound and onRelease callbacks make the initializers and
            // glSetup run again on the next glDraw.
            contextDummy = object : GlObject() {
                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                }

                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }
            }
            setupBlocks.forEach { it.runInitializer() }
        }

        if (needSetup) {
            needSetup = !glSetup()
        }

        if (!needSetup) {
            if (showState.hasCanvasMode(16) && texture != null) {
                // Both are non-null here because the default glSetup assigns them before needSetup
                // can become false.
                val canvas = canvas!!
                val shape = geometry!!

                canvas.bindShape(shape)

                shape.setTexture(texture)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                canvas.unbind()
            }

            onDrawContent(requested, texture)
            return !drawFailed
        }
        return false
    }

    override fun glSetup(): Boolean {
        canvas = GlQuadMesh(GlQuadMesh.QUAD_VERTICES, true)
        geometry = GlProgramShapeDraw()
        return true
    }
}
