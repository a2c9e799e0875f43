/*
 * Wraps one target object and forwards named events to it through per-thread call tables taken
 * from a CallbackRegistry: synchronous, main-thread and worker. EventChannel invokes the send
 * methods; each looks up the event name and, if a handler exists, calls it with this bus and the
 * wrapped instance. Delayed callbacks go through one TimeOutObject per callback, which calls back
 * into b.
 */
package state.events

import app.util.ClassSupplier
import editor.CallbackRegistry
import editor.StateAccessor
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel as c_2
import ly.img.android.pesdk.utils.TimeOutObject

class StateEventBus(
    obj: Any,
    accessorInterface: CallbackRegistry,
    private val initStates: HashSet<String>,
    stateHandler: StateHandler
) : StateAccessor, TimeOutObject.b_2<StateAccessor.StateCallback> {
    private val accessor = ClassSupplier.create(obj)
    private var stateHandler: StateHandler = stateHandler
    private var instance: Any? by accessor
    private val synchronyCalls: Map<String, CallbackRegistry.ThreadCall?> =
        accessorInterface.synchronyCalls
    private val mainThreadCalls: Map<String, CallbackRegistry.ThreadCall?> =
        accessorInterface.mainThreadCalls
    private val workerThreadCalls: Map<String, CallbackRegistry.ThreadCall?> =
        accessorInterface.workerThreadCalls
    private val callbacks = HashMap<StateAccessor.StateCallback, TimeOutObject<StateAccessor.StateCallback>>()


    /**
     * Runs the registry's init call once at construction, with ui false, and only if the wrapped
     * instance is present.
     */
    init {
        val eventAbleInstance = instance
        if (eventAbleInstance != null) {
            accessorInterface.initCall.call(this, eventAbleInstance, false)
        }
    }

    override fun dispatch(
        ms: Int,
        rawObject: Any,
        callback: StateAccessor.StateCallback
    ) {
        // One timer is kept per callback and reused on later dispatches; the timer reports back to
        // this bus, which acts as its b_2 listener.
        val timerObject = callbacks.getOrPut(
            callback,
            { TimeOutObject<StateAccessor.StateCallback>().setCallback(this) })
        timerObject.g(ms, callback)
    }

    /**
     * Answers only from the initStates set given at construction; the state handler is not
     * consulted.
     */
    override fun hasState(event: String): Boolean {
        return initStates.contains(event)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <StateClass : c_2<*>> getState(stateClass: Class<StateClass>): StateClass {
        return stateHandler.get(stateClass)
    }

    /**
     * Call main thread accessor
     *
     * @param event the event
     */
    fun sendMainThreadEvent(event: String, ui: Boolean): Boolean {
        // Returns false only when a handler exists but the instance was cleared; an event with no
        // handler still returns true.
        val threadCall = mainThreadCalls[event]
        if (threadCall != null) {
            val eventAbleInstance = instance ?: return false
            threadCall.call(this, eventAbleInstance, ui)
        }
        return true
    }

    /**
     * Call synchronous accessor
     *
     * @param event the event
     */
    fun sendSynchronyEvent(event: String, ui: Boolean): Boolean {
        val threadCall = synchronyCalls[event]
        if (threadCall != null) {
            val eventAbleInstance = instance ?: return false
            threadCall.call(this, eventAbleInstance, ui)
        }
        return true
    }

    /**
     * Call the worker Thread accessor
     *
     * @param event the event
     */
    fun sendWorkerEvent(event: String, ui: Boolean): Boolean {
        val threadCall = workerThreadCalls[event]
        if (threadCall != null) {
            val eventAbleInstance = instance ?: return false
            threadCall.call(this, eventAbleInstance, ui)
        }
        return true
    }

    /**
     * Timer callback: does nothing once clearInstance has run, otherwise hands the callback this
     * bus and the instance.
     */
    override fun b(rawCallback: StateAccessor.StateCallback) {
        val eventAbleInstance = instance ?: return
        rawCallback.call(this, eventAbleInstance)
    }

    /**
     * Remove Access Reference
     */
    fun clearInstance() {
        instance = null
    }
}
