package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/** A scissor box given in pixel space of a viewport rect; [enable] clips drawing to it. */
class GlClearScissor {
    private var x = 0
    private var y = 0
    private var width = 0
    private var height = 0

    /** Clips to [rect] inside [viewport] (both pixels, top-left origin). */
    fun setClip(rect: RectF, viewport: RectF): GlClearScissor {
        val target = GlViewport.get()
        val scaleX = target.width / viewport.width()
        val scaleY = target.height / viewport.height()
        val left = ((rect.left - viewport.left) * scaleX).roundToInt()
        val right = ((rect.right - viewport.left) * scaleX).roundToInt()
        val top = ((rect.top - viewport.top) * scaleY).roundToInt()
        val bottom = ((rect.bottom - viewport.top) * scaleY).roundToInt()
        x = target.x + left
        width = (right - left).coerceAtLeast(0)
        height = (bottom - top).coerceAtLeast(0)
        // The window has its origin at the bottom; texture targets keep image rows top-down.
        y = target.y + if (GlViewport.isScreen()) target.height - bottom else top
        return this
    }

    fun setScissor(rect: RectF, viewport: RectF): GlClearScissor = setClip(rect, viewport)

    fun enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(x, y, width, height)
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
