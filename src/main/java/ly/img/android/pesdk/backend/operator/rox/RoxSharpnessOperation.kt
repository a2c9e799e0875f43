/*
 * Sharpens the source image. The operation fetches the source texture and returns it unchanged
 * when sharpness is zero. Otherwise it renders the sharpness program into a linearly filtered
 * framebuffer texture that has the source's size. The texel size comes from the requested
 * dimensions.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import requests.CachedRequest
import requests.RenderRequest
import shaders.GlProgramSharpness
import ly.img.android.opengl.textures.GlFrameBufferTexture
import app.render.GlTexture

class RoxSharpnessOperation : RoxGlOperation() {
    override fun getEstimatedMemoryConsumptionFactor() = 1F

    private val sharpnessProgram by SetupInit { GlProgramSharpness() }
    private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }
    private val colorAdjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        // The incoming request is copied into a cached request, which is recycled as soon as the
        // source texture has been fetched.
        val source = CachedRequest.obtain(requested).let {
            val result = requestSourceAsTexture(it)
            it.recycle()
            result
        }

        // No sharpening requested, pass the source through.
        if (colorAdjustmentSettings.sharpness == 0F) {
            return source
        }

        frameBufferTexture.apply {
            setSize(source)
            try {
                startRecord(true, 0)
                sharpnessProgram.apply {
                    use()
                    setSourceTexture(source)
                    // One texel step in texture coordinates; for a width of 1000 this gives 0.001.
                    setTexelSize(1f / requested.width, 1f / requested.height)
                    setSharpness(colorAdjustmentSettings.sharpness)
                    render()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                stopRecord()
            }
        }

        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
