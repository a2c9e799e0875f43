/*
 * Tracks the attach and enable state of a UI layer tied to a StateHandler. onAttached and
 * onDetached act only when the state actually changes: they flip isAttached, register or
 * unregister the layer as a state handler owner, call the matching hook and return true. Repeated
 * calls return false and do nothing. The show state model is fetched lazily from the handler, and
 * UI invalidation goes through it.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import androidx.annotation.Keep
import app.context.AppContextHolder
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.UiLayer
import state.events.StateHandlerOwner

abstract class LayerBase @Keep constructor(
    /**
     * The State Handler class, Can be used to fetch State models.
     */
    override var stateHandler: StateHandler
) : UiLayer, LayerActions, StateHandlerOwner {

    protected var isAttached = false
    @JvmField
    protected var isEnabled = false

    private var willDrawUi = false

    /**
     * Resolved on first use, so stateHandler must be set by then; a later change of stateHandler
     * does not update the cached model.
     */
    protected val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    @JvmField
    protected var uiDensity: Float = AppContextHolder.getAppResources().displayMetrics.density

    /**
     * Binds the given [StateHandler] to this layer.
     */
    open fun bindStateHandler(stateHandler: StateHandler) = assignStateHandler(stateHandler)

    override fun onAttached(): Boolean {
        if (!isAttached) {
            isAttached = true
            onAttachedToUI(stateHandler)
            // The hooks run outside registration: onAttachedToUI runs before the layer is added as
            // an owner, and onDetachedFromUI runs after it is removed.
            stateHandler.addStateHandlerOwner(this)
            return true
        }
        return false
    }

    override fun onDetached(): Boolean {
        if (isAttached) {
            isAttached = false
            stateHandler.removeStateHandlerOwner(this)
            onDetachedFromUI(stateHandler)
            return true
        }
        return false
    }

    override fun onDeactivated() {
        isEnabled = false
    }

    override fun onActivated() {
        isEnabled = true
    }

    override fun onDrawUI(canvas: Canvas) {
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    /**
     * Called from [onAttached] when the layer was not attached before.
     */
    @Keep
    protected open fun onAttachedToUI(stateHandler: StateHandler) {
    }

    /**
     * Called from [onDetached] when the layer was attached before.
     */
    @Keep
    protected open fun onDetachedFromUI(stateHandler: StateHandler) {
    }

    fun postInvalidateUi() {
        showState.notifyUiOverlayInvalid()
    }

    /**
     * GlLayerBase.render reads this to decide whether to invalidate the UI overlay.
     */
    open fun setWillDrawUi(willDrawUi: Boolean) {
        this.willDrawUi = willDrawUi
    }

    override fun getWillDrawUi() = willDrawUi
}
