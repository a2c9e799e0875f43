package app.render

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture

/** The frame-buffer texture under the name of the render operations. */
open class FrameTexture : GlFrameBufferTexture {
    constructor() : super()
    constructor(width: Int, height: Int) : super(width, height)

    fun setParameters(minFilter: Int = GLES20.GL_LINEAR, wrapMode: Int = GLES20.GL_CLAMP_TO_EDGE) {
        setTextureParameters(minFilter, wrapMode)
    }

    companion object {
        private val temporaries = ThreadLocal.withInitial { ArrayDeque<FrameTexture>() }

        /**
         * A frame buffer of the given size from a small per-thread ring, for intermediate results
         * that are consumed within the frame. Up to [TEMP_COUNT] of them are alive at once.
         */
        @JvmStatic
        fun createTemp(width: Int, height: Int): FrameTexture {
            val ring = temporaries.get()
            val texture = if (ring.size >= TEMP_COUNT) ring.removeFirst() else FrameTexture()
            ring.addLast(texture)
            texture.setSize(width, height)
            return texture
        }

        private const val TEMP_COUNT = 4
    }
}
