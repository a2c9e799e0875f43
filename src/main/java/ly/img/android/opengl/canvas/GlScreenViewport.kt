package ly.img.android.opengl.canvas

/**
 * A viewport of the window surface (framebuffer 0) kept for later, as an encoder's input surface
 * needs it: [h] sets it, [c] makes it the draw target and [d] gives back the target that was set
 * before [c].
 */
class GlScreenViewport {
    private var x = 0
    private var y = 0
    private var width = 1
    private var height = 1
    private var previous: GlViewport.State? = null

    /** Sets the viewport (pixels of the surface). */
    fun h(x: Int, y: Int, width: Int, height: Int) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    /** Makes framebuffer 0 with this viewport the draw target, remembering the one before. */
    fun c() {
        val before = GlViewport.bind(0, width, height)
        if (previous == null) previous = before
        GlViewport.set(x, y, width, height, 0)
    }

    /** Gives back the draw target that was set before [c]; nothing when [c] was not called. */
    fun d() {
        previous?.let { GlViewport.restore(it) }
        previous = null
    }
}
