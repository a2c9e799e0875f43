/*
 * Supplies the UiStateMenu model from a StateHandlerProvider's state handler when invoked, which
 * VideoComposerView uses as a lazy initializer.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import state.events.StateHandlerProvider

internal class MenuStateProvider(val stateHandlerProvider: StateHandlerProvider) : Function0<StateModel<*>> {
  override fun invoke(): StateModel<*> {
    return stateHandlerProvider.stateHandler
        .getStateModel(UiStateMenu::class.java)
  }
}
