package editor

/**
 * The call definitions are grouped by thread kind: synchronous, main thread and worker thread,
 * plus one init call. The map values are nullable, so a key can be present with no call.
 */
abstract interface CallbackRegistry {
    /**
     * The ThreadCall interface is a marker an executor interface for a Thread call definition.
     */
    interface ThreadCall {
        /**
         * Define this method to run the call
         *
         * @param stateAccessor the StateAccess
         * @param event         the StateEvent dispatched by the event
         * @param syncViews     true if you need a sync views triggered by change
         */
        fun call(stateAccessor: StateAccessor, event: Any, syncViews: Boolean)
    }

    /**
     * Returns all valid Synchronies call definitions.
     *
     * @return The synchronies call definitions call definitions
     */
    val synchronyCalls: MutableMap<String, ThreadCall?>

    /**
     * Returns all valid MainThread call definitions.
     *
     * @return The MainThread call definitions call definitions
     */
    val mainThreadCalls: MutableMap<String, ThreadCall?>

    /**
     * Returns all valid WorkerThread call definitions.
     *
     * @return The WorkerThread call definitions call definitions
     */
    val workerThreadCalls: MutableMap<String, ThreadCall?>

    /**
     * Returns the default init call definition
     *
     * @return The default call definition
     */
    val initCall: ThreadCall
}
