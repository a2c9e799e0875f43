/*
 * Supplies the VideoState model from a StateHandlerProvider's state handler when invoked, which
 * VideoComposerView uses as a lazy initializer.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import state.events.StateHandlerProvider

internal class VideoStateProvider(val stateHandlerProvider: StateHandlerProvider) : Function0<StateModel<*>> {
  override fun invoke(): StateModel<*> {
    return stateHandlerProvider.stateHandler
        .getStateModel(VideoState::class.java)
  }
}
