/*
 * Lets the user trim the active sprite layer's start and end time, bounded by the video's own trim
 * range. The base slider reads and writes through lambdas set in init: start and end go to the
 * active SpriteLayerSettings, and the playhead goes to VideoState. The state models load lazily
 * from stateHandler, but init reads trimSettings at once, so stateHandler must work during
 * construction. When no sprite layer is active, the getters fall back to the trim bounds and the
 * setters do nothing.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.MathUtils


import theme.ThemeKeys

open class TrimSpriteSlider @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TrimSlider(context, attr, defStyleAttr) {

    @Suppress("LeakingThis")
    private val layerSettings: LayerListSettings by lazy {
        stateHandler.getStateModel(LayerListSettings::class.java)
    }

    @Suppress("LeakingThis")
    private val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }

    @Suppress("LeakingThis")
    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * Null when the active layer is missing or is not a sprite layer.
     */
    private val spriteTrimSettings get() = layerSettings.activeLayer as? SpriteLayerSettings

    init {
        checkLimits = false
        themeReader.putBooleans(ThemeKeys.frameStripVisible to false,
                ThemeKeys.rangeOverlayVisible to true,
                ThemeKeys.timeLabelsVisible to true,
                ThemeKeys.minimumDurationVisible to false)

        // The visible window runs from the video's trim start to trimSettings.duration, which the
        // clamps below also use as the upper bound.
        minVisibleTimeInNano = trimSettings.startTime
        maxVisibleTimeInNano = trimSettings.duration

        getStartTimeInNanoseconds = {
            MathUtils.max(
                    spriteTrimSettings?.startTimeInNano ?: 0L,
                    trimSettings.startTime
            )
        }
        // The start moves back by singleFrameDuration - 1 and is capped at one second before the
        // current end. Example: end 5 s and a drag to 4.5 s give a start capped at 4 s, so the
        // sprite stays at least one second long.
        setStartTimeInNanoseconds = { newStartTimeInNanoseconds ->
            spriteTrimSettings?.apply {
                this.startTimeInNano = MathUtils.clamp(
                        newStartTimeInNanoseconds - singleFrameDuration + 1,
                        trimSettings.startTime,
                        MathUtils.min(
                                trimSettings.duration,
                                MathUtils.max(
                                        endTimeInNanoseconds - 1_000_000_000L,
                                        0L
                                )
                        )
                )
            }
            Unit
        }

        getCurrentTimeInNanoseconds = {
            videoState.presentationTimeInNano
        }
        // Returns the clamped source time to the slider, while the playhead gets the composition
        // time (when a video is selected) plus singleFrameDuration - 1.
        setCurrentTimeInNanoseconds = { newTimeInNanoseconds ->
            // We need to adjust the new time to the trimmed value
            val adjustedTime = MathUtils.clamp(
                    newTimeInNanoseconds,
                    trimSettings.startTime,
                    trimSettings.duration
            )
            videoState.presentationTimeInNano = (selectedVideo?.convertToCompositionTime(adjustedTime)
                    ?: adjustedTime) + singleFrameDuration - 1
            adjustedTime
        }

        // A negative end, or no sprite layer, means open-ended and shows as trimSettings.duration.
        getEndTimeInNanoseconds = {
            (spriteTrimSettings?.getEndTimeInNano() ?: -1L)
                    .let { if (it < 0) trimSettings.duration else MathUtils.min(it, trimSettings.duration) }
        }
        setStartAndDuration = { newStartTimeInNanoseconds, newDurationInNanoseconds ->
            spriteTrimSettings?.apply {
                // The upper bound keeps start + duration within trimSettings.duration; the end is
                // then set from the clamped start.
                val newStartTime = MathUtils.clamp(
                        newStartTimeInNanoseconds,
                        trimSettings.startTime,
                        trimSettings.duration - newDurationInNanoseconds
                )
                startTimeInNano = newStartTime
                setEndTimeInNano(newStartTime + newDurationInNanoseconds)
            }
        }

        setEndTimeInNanoseconds = { newEndTimeInNanoseconds ->
            spriteTrimSettings?.apply {
                // The lower bound is the larger of the trim start and the slider's current start,
                // so the end never comes before the start.
                this.setEndTimeInNano(MathUtils.clamp(
                        newEndTimeInNanoseconds,
                        MathUtils.max(
                                trimSettings.startTime,
                                startTimeInNanoseconds
                        ),
                        trimSettings.duration
                ))
            }
        }

        // After the end thumb is released, the playhead moves 1 ns before the sprite's end.
        onSeekDone = { dragThumb ->
            if (dragThumb == TrimSlider.DragThumb.END) {
                spriteTrimSettings?.apply {
                    videoState.presentationTimeInNano = getEndTimeInNano() - 1
                }
            }
        }

    }

    override fun formatTime(timeValue: Long): String {
        // Labels show time relative to the trim start, so the trim start reads as zero.
        return super.formatTime(timeValue - trimSettings.startTime)
    }
}
