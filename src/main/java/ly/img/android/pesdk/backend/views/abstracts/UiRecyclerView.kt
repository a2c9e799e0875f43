/*
 * A RecyclerView that gets a StateHandler once at construction and is registered as one of its
 * listeners only while attached to a window. In edit mode it builds its own handler from the
 * context; otherwise it looks one up from the view context.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import state.events.StateHandlerProvider

open class UiRecyclerView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attributeSet, defStyle), StateHandlerProvider {
    protected var uiDensity: Float = resources.displayMetrics.density

    final override val stateHandler: StateHandler
    init {
        stateHandler = if(isInEditMode){
            StateHandler(context)
        } else {
            StateHandler.findInViewContext(context)
        }
    }

    protected open fun onStateHandlerAttached(stateHandler: StateHandler) {

    }

    protected open fun onStateHandlerDetached(stateHandler: StateHandler) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subclass hook runs before registering here, and on detach it runs after
        // unregistering, so it is called while this view is not registered.
        onStateHandlerAttached(stateHandler)
        stateHandler.registerListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregisterListener(this)
        onStateHandlerDetached(stateHandler)
    }
}
