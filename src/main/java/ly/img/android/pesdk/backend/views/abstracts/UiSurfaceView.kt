/*
 * A GlSurfaceView base that listens to its own surface and renders as soon as a surface is
 * created, by calling the inherited render with true. renderFrame calls render with false instead
 * and, while willDrawUi is set, also invalidates the show state's UI overlay.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.GlSurfaceView

abstract class UiSurfaceView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int = 0
) : GlSurfaceView(context, attributeSet, defStyle), SurfaceHolder.Callback {
    init {
        setUiDensity(resources.displayMetrics.density)
        // SurfaceView skips its own draw pass by default; clearing willNotDraw lets this view's
        // draw run.
        setWillNotDraw(false)
        // Without this registration surfaceCreated never fires, so nothing would render when the
        // surface appears.
        holder.addCallback(this)
    }

    private val destroyed = AtomicBoolean(false)
    /**
     * Whether [renderFrame] also marks the UI overlay as invalid.
     */
    protected var willDrawUi = true

    /**
     * Marks the UI overlay of the show state as invalid.
     */
    fun updateShowState() {
        showState.notifyUiOverlayInvalid()
    }

    @SuppressLint("WrongThread")
    fun renderFrame() {
        super.render(false)
        if (willDrawUi) {
            updateShowState()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        destroyed.set(false)
        render(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        destroyed.set(true)
    }
}
