package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * The viewport and framebuffer of the current draw target on this thread. Kept in Java fields, so
 * shapes can map pixel rects to clip space without reading GL state back.
 */
object GlViewport {
    class State(@JvmField var x: Int = 0, @JvmField var y: Int = 0, @JvmField var width: Int = 1,
                @JvmField var height: Int = 1, @JvmField var framebuffer: Int = 0)

    private val current = ThreadLocal.withInitial { State() }

    @JvmStatic
    fun get(): State = current.get()

    /** Binds [framebuffer] and sets the viewport to its 0,0,w,h; returns the previous target. */
    @JvmStatic
    fun bind(framebuffer: Int, width: Int, height: Int): State {
        val old = get()
        val previous = State(old.x, old.y, old.width, old.height, old.framebuffer)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        set(0, 0, width, height, framebuffer)
        return previous
    }

    @JvmStatic
    fun restore(state: State) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, state.framebuffer)
        set(state.x, state.y, state.width, state.height, state.framebuffer)
    }

    @JvmStatic
    fun set(x: Int, y: Int, width: Int, height: Int, framebuffer: Int = get().framebuffer) {
        get().apply {
            this.x = x; this.y = y; this.width = width; this.height = height; this.framebuffer = framebuffer
        }
        GLES20.glViewport(x, y, width, height)
    }

    /** Drawing to the window (framebuffer 0) has y up; texture targets keep image rows top-down. */
    @JvmStatic
    fun isScreen(): Boolean = get().framebuffer == 0
}
