/*
 * Drives the video trim panel. onAttached binds the slider, the two time labels and a play toggle
 * from the panel layout, and a click on the toggle flips VideoState between play and pause. The
 * label, toggle and slider update methods read VideoState and TrimSettings, and they do nothing
 * while their views are unbound. The show and exit animations fade the panel and slide it
 * vertically by its own height.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import core.Feature
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewAnimatorListener
import ly.img.android.pesdk.utils.MathUtils
import trim.TrimLayoutIds
import trim.TrimToolIds
import trim.TrimViewIds

open class VideoTrimToolPanel
@Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private var trimSlider: TrimSlider? = null
    private var startTimeText: TextView? = null
    private var endTimeText: TextView? = null
    private var playToggle: ToggleButton? = null

    private val videoState: VideoState = stateHandler[VideoState::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]

    final override fun feature(): Feature = Feature.TRIM

    override fun getLayoutResource(): Int = LAYOUT_RESOURCE

    open fun updateTimeLabels() {
        val curTime = MathUtils.atLeast(videoState.presentationTimeInNano, 0L)
        // Length of the trimmed range. A negative endTime means no end is set, so the video
        // duration is used instead, and the result is clamped at zero. Example: duration 90e9 ns,
        // no end and startTime 10e9 ns give 80e9 ns, shown as 1 minute 20 seconds.
        val duration = MathUtils.atLeast(
            (if (trimSettings.endTime < 0L) videoState.duration else trimSettings.endTime) - trimSettings.startTime,
            0L
        )
        // Times are in nanoseconds; shown as minutes and seconds.
        startTimeText?.also {
            // Whole seconds are taken first, dropping the fraction, and then split. For example,
            // 125.7e9 ns gives 125 s, which is 2 minutes and 5 seconds.
            val totalSeconds = (curTime / 1e9).toLong().toFloat()
            val minutes = floor(totalSeconds / 60f).toLong()
            it.text = it.resources.getString(TrimToolIds.startTimeFormat, minutes, (totalSeconds - minutes * 60f).toLong())
        }
        endTimeText?.also {
            val totalSeconds = (duration / 1e9).toLong().toFloat()
            val minutes = floor(totalSeconds / 60f).toLong()
            it.text = it.resources.getString(TrimToolIds.endTimeFormat, minutes, (totalSeconds - minutes * 60f).toLong())
        }
    }

    open fun updateToggle() {
        // The toggle is checked while the video is not playing, the inverse of the playback flag.
        playToggle?.isChecked = !videoState.isPlaying
    }

    open fun resetSlider() {
        trimSlider?.reset()
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>>? =
        arrayOf(TrimSettings::class.java)

    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        addListener(ViewAnimatorListener(panelView))
        // There is no entrance animation when UiStateMenu's current tool id equals this id;
        // otherwise the animation runs for 300 ms.
        duration = if (stateHandler[UiStateMenu::class].toolId == "imgly_tool_trim")
            0L else 300L
    }

    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                panelView.height.toFloat()
            )
        )
        addListener(ViewAnimatorListener(panelView))
        duration = 300L
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        endTimeText = panelView.findViewById(TrimViewIds.endTimeText)
        startTimeText = panelView.findViewById(TrimViewIds.startTimeText)
        trimSlider = panelView.findViewById(TrimViewIds.trimSlider)

        playToggle = panelView.findViewById<ToggleButton>(TrimViewIds.playToggle)?.apply {
            // The handler reads VideoState on each click, so it toggles from the current playback
            // state, not from the button's checked state.
            setOnClickListener {
                if (videoState.isPlaying) videoState.pause() else videoState.play()
            }
        }
    }

    override fun onDetached() {
    }

    companion object {
        private val LAYOUT_RESOURCE: Int = TrimLayoutIds.trimPanel
    }
}
