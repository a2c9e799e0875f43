package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.h_2
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractSpriteLayer(stateHandler: StateHandler,
                                   private val settings: SpriteLayerSettings)
    : h_2(stateHandler) {
    private val loadState: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java)
    }
    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * Inclusive at both ends. With a range of 2 to 5, times 2 and 5 both count.
     */
    private fun isInTimeRange(): Boolean {
        val startTime = settings.M1()
        val endTime = settings.u1()
        val currentTime = videoState.b0()

        return startTime <= currentTime && currentTime <= endTime
    }

    override fun isSelectable(): Boolean {
        // An enabled layer is selectable at any time.
        return isEnabled || isInTimeRange()
    }

    override fun shouldDrawLayer(): Boolean {
        // && binds tighter than ||, so an out-of-range layer draws only when isEnabled and f0()
        // both hold.
        return isEnabled && videoState.f0() || isInTimeRange()
    }
}
