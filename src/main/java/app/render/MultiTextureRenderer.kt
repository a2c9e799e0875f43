/*
 * Holds GL state for drawing from up to eight textures at once: a shape-draw program, a quad
 * rectangle, eight 1x1 frame textures with linear filtering and edge clamping, and plain size,
 * scale and index fields. activateMultiTexture binds the first sampleCount textures to consecutive
 * units and sets all eight sampler slots in one uniform call. StepInfo is a poolable record of a
 * region, a resolution and offsets, recycled through its companion pool.
 */
package app.render

import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.ObjectPool
import app.geometry.PooledItem
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlQuadMesh
import ly.img.android.opengl.programs.GlProgramShapeDraw

class MultiTextureRenderer : GlObject() {
    enum class TextureMode {
        NATIVE_MIP_MAP, TEXTURE_ARRAY, TEXTURE_CHOICE
    }

    val paramBuffer = GlProgramShapeDraw()

    /**
     * The count of eight matches textureSlots and the length passed to glUniform1iv.
     */
    val textures = List(8) { _ ->
        FrameTexture(1, 1).apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    val outputTexture = GlRect(GlQuadMesh.DEFAULT, true)

    var mode = 0
    var textureIndex = 0
    var frameWidth = 0
    var frameCount = 0

    /**
     * Number of textures in use, never less than 1.
     */
    var sampleCount = 0
        get() = field.coerceAtLeast(1)

    var scaleX = 1f
    var scaleY = 1f

    val valueBuffer = IntArray(32)

    /**
     * Scratch array, refilled on each activateMultiTexture call with the values returned by
     * bindToUnit.
     */
    private val textureSlots = IntArray(8)

    companion object {}

    override fun onRelease() {}

    /**
     * Binds the used textures to consecutive units starting at [textureUnit] and fills
     * the remaining sampler slots with the last bound unit.
     */
    fun activateMultiTexture(samplerIndex: Int, textureUnit: Int) {
        // The getter keeps this at 1 or more, so numSamples - 1 below is never negative; a
        // sampleCount of 0 still binds texture 0.
        val numSamples = sampleCount
        for (i in 0 until numSamples) {
            textureSlots[i] = textures[i].bindToUnit(textureUnit + i)
        }

        // Example: sampleCount 3 and textureUnit 2 bind textures 0, 1 and 2 to units 2, 3 and 4,
        // and then slots 3 to 7 repeat slot 2's value. No entry keeps a value from an earlier
        // call.
        if (numSamples < 8) {
            for (i in numSamples until 8) {
                textureSlots[i] = textureSlots[numSamples - 1]
            }
        }

        // Sets the eight-entry sampler array uniform at location samplerIndex from offset 0. As a
        // glUniform call, it applies to the program currently in use.
        GLES20.glUniform1iv(samplerIndex, 8, textureSlots, 0)
    }

    /**
     * Mutable record of a MultiRect region, an integer resolution, pixel offsets, matching
     * relative offsets and a sourceSample that defaults to 1. Its companion ObjectPool is built
     * with 16 and a factory for default instances.
     */
    class StepInfo(
        var region: MultiRect = MultiRect.obtainEmpty(),
        var xRes: Int = 0,
        var yRes: Int = 0,
        var offsetTop: Int = 0,
        var offsetLeft: Int = 0,
        var offsetRight: Int = 0,
        var offsetBottom: Int = 0,
        var relativeOffsetTop: Float = 0f,
        var relativeOffsetLeft: Float = 0f,
        var relativeOffsetRight: Float = 0f,
        var relativeOffsetBottom: Float = 0f,
        var sourceSample: Float = 1f
    ) : PooledItem {
        override var parent: PooledItem? = null


        /**
         * Compares all twelve properties, with region going through MultiRect equality.
         */
        override fun equals(foo_bar: Any?): Boolean {
            if (this === foo_bar) return true
            if (javaClass != foo_bar?.javaClass) return false

            foo_bar as StepInfo

            if (region != foo_bar.region) return false
            if (xRes != foo_bar.xRes) return false
            if (yRes != foo_bar.yRes) return false
            if (offsetTop != foo_bar.offsetTop) return false
            if (offsetLeft != foo_bar.offsetLeft) return false
            if (offsetRight != foo_bar.offsetRight) return false
            if (offsetBottom != foo_bar.offsetBottom) return false
            if (relativeOffsetTop != foo_bar.relativeOffsetTop) return false
            if (relativeOffsetLeft != foo_bar.relativeOffsetLeft) return false
            if (relativeOffsetRight != foo_bar.relativeOffsetRight) return false
            if (relativeOffsetBottom != foo_bar.relativeOffsetBottom) return false
            if (sourceSample != foo_bar.sourceSample) return false

            return true
        }

        /**
         * Folds the same twelve properties in the same order with multiplier 31, so equal items
         * hash equally.
         */
        override fun hashCode(): Int {
            var result = region.hashCode()
            result = 31 * result + xRes.hashCode()
            result = 31 * result + yRes.hashCode()
            result = 31 * result + offsetTop.hashCode()
            result = 31 * result + offsetLeft.hashCode()
            result = 31 * result + offsetRight.hashCode()
            result = 31 * result + offsetBottom.hashCode()
            result = 31 * result + relativeOffsetTop.hashCode()
            result = 31 * result + relativeOffsetLeft.hashCode()
            result = 31 * result + relativeOffsetRight.hashCode()
            result = 31 * result + relativeOffsetBottom.hashCode()
            result = 31 * result + sourceSample.hashCode()
            return result
        }

        override fun toString(): String {
            return "StepInfo(region=$region, xRes=$xRes, yRes=$yRes, offsetTop=$offsetTop, offsetLeft=$offsetLeft, offsetRight=$offsetRight, offsetBottom=$offsetBottom, relativeOffsetTop=$relativeOffsetTop, relativeOffsetLeft=$relativeOffsetLeft, relativeOffsetRight=$relativeOffsetRight, relativeOffsetBottom=$relativeOffsetBottom, sourceSample=$sourceSample)"
        }


        /**
         * Resets the region and every offset and sets sourceSample back to 1, but leaves xRes and
         * yRes as they were.
         */
        override fun clearState() {
            region.reset()
            offsetTop = 0
            offsetLeft = 0
            offsetRight = 0
            offsetBottom = 0
            relativeOffsetTop = 0f
            relativeOffsetLeft = 0f
            relativeOffsetRight = 0f
            relativeOffsetBottom = 0f
            sourceSample = 1f
        }

        /**
         * Hands this instance back to the companion pool through recycle2.
         */
        override fun releaseToPool() {
            recycle2(this)
        }

        /**
         * Pool of reusable step infos.
         */
        companion object : ObjectPool<StepInfo>(16, { StepInfo() })
    }
}
