/*
 * Decides whether a sprite layer on a video can be selected or drawn by comparing the settings'
 * start and end times with the video's current presentation time. Both state models are fetched
 * lazily from the state handler on first use.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractSpriteLayer(stateHandler: StateHandler,
                                   private val settings: SpriteLayerSettings)
    : DrawLayerBase(stateHandler) {
    private val loadState: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java)
    }
    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * Inclusive on both ends: with start 1,000 ns and end 5,000 ns, the times 1,000 and 5,000 are
     * in range and 5,001 is not.
     */
    private fun isInTimeRange(): Boolean {
        val startTime = settings.startTimeInNano
        val endTime = settings.getEndTimeInNano()
        val currentTime = videoState.presentationTimeInNano

        return startTime <= currentTime && currentTime <= endTime
    }

    /**
     * An enabled layer stays selectable even outside its time range.
     */
    override fun isSelectable(): Boolean {
        return isEnabled || isInTimeRange()
    }

    override fun shouldDrawLayer(): Boolean {
        // && binds tighter than ||, so an out-of-range layer draws only when it is enabled and the
        // video is paused (so it can be edited).
        return isEnabled && !videoState.isPlaying || isInTimeRange()
    }
}
