package editor

import ly.img.android.pesdk.backend.model.state.manager.StateModel as c_2

/**
 * Results of dispatch arrive through StateCallback, not as a return value. The accessor passed to
 * the callback may be null.
 */
abstract interface StateAccessor {
    /**
     * Checks if the state with the given key is available
     *
     * @param key the key
     * @return true if the state exists on the Event
     */
    fun hasState(key: String): Boolean

    /**
     * Gets a state by given key
     *
     * @param stateModel the states class
     * @return the state object found within the config list
     */
    fun <StateClass : c_2<*>> getState(stateModel: Class<StateClass>): StateClass

    /**
     * Dispatches the given config, results are returned through the callback
     */
    fun dispatch(state: Int, config: Any, callback: StateCallback)

    /**
     * This interface is used to return Values from the dispatch call
     */
    interface StateCallback {
        /**
         * @param stateAccessor the statAccessor used to run the StateEvent
         * @param config        the dispatched config
         */
        fun call(stateAccessor: StateAccessor?, config: Any)
    }
}
