package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass

/**
 * Base of the runtime states of an editor (not parcelled, not part of the history): shown canvas,
 * load and save progress, menu and tool states.
 */
open class ImglyState : StateModel<Enum<*>>() {

    /**
     * Runs the attach hooks with the handler when this state is bound to a StateHandler.
     */
    override fun onAttached() {
        super.onAttached()
        val handler = stateHandler ?: return
        onAttach(handler)
        onAttached(handler)
    }

    /** Hook run when this state is bound to a StateHandler, before onAttached(StateHandler). */
    protected open fun onAttach(stateHandler: StateHandler) {}

    /** Hook run when this state is bound to a StateHandler, after onAttach(StateHandler). */
    protected open fun onAttached(stateHandler: StateHandler) {}

    fun <T : StateModel<*>> getState(stateClass: KClass<T>): T = getState(stateClass.java)

    fun <T : StateModel<*>> getStateModel(stateClass: Class<T>): T = getState(stateClass)

    /**
     * True when the model of the class with this name has changes (see StateHandler.isSet).
     */
    fun isSetByName(className: String): Boolean = isSet(className)

    fun isSet(stateClass: Class<*>): Boolean = isSet(stateClass.name)

    protected fun notifyStateChanged(event: String) = notifyKeyChanged(event)

    protected fun h(event: String) = notifyKeyChanged(event)
}
