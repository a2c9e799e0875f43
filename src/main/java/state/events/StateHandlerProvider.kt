/*
 * Exposes a read-only StateHandler; StateHandlerOwner's version can also be reassigned.
 */
package state.events

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerProvider {
    val stateHandler: StateHandler
}
