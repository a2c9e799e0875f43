package state.events

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerOwner {
    /**
     * The state handler of this owner
     *
     * @return StateHandler
     */
    var stateHandler: StateHandler

    /**
     * The default only reassigns the property. Implementers may override it to react to the
     * change.
     */
    fun assignStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
