package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The editor's preview view. While attached to a window it is the view of the editor's
 * [EditorShowState] (held weakly there), so an export started from the editor asks it to render
 * through [requestRender] instead of rendering headless.
 */
open class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var showState: EditorShowState? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val state = StateHandler.findInViewContext(context)[EditorShowState::class]
        showState = state
        state.view = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        showState?.let {
            if (it.view === this) it.view = null
        }
        showState = null
    }

    /**
     * Asks for a new frame; callable from any thread.
     */
    open fun requestRender() {
        postInvalidate()
    }
}
