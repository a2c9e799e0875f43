package state.events

/**
 * Told of every key a state model dispatches, after its StateHandler has dispatched it
 * (StateModel.addCallback).
 */
interface StateChangeListener {
    fun onStateChangeEvent(event: String)
}
