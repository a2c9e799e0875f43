/*
 * A non-cancellable trim panel for the single video that is currently selected in a composition.
 * It has no history settings of its own. preAttach gives the selected video to the trim slider and
 * finds the time labels. onAttached then fills a single adapter, created together with the panel,
 * with the trim-view quick options. Those options toggle playback or remove the selected part and
 * accept. onDetach clears the selection before the base detach runs, and updateTimeLabels draws
 * nothing while no video is selected.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import composition.LayoutIds
import composition.ViewIds
import core.Feature
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewAnimatorListener
import ly.img.android.pesdk.utils.MathUtils
import trim.ThemeKeys
import trim.TimeViewIds
import trim.TrimToolIds

open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null

    private var trimSlider: TrimSlider? = null
    private var quickOptions: ArrayList<PanelItem>? = null

    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val compositionConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]
    private val adapter: ItemAdapter = ItemAdapter()


    override fun getLayoutResource(): Int = layoutRes

    override fun isCancelable(): Boolean = false

    final override fun feature(): Feature = Feature.TRIM

    /**
     * With an empty array, no settings are recorded for this panel's history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>? = emptyArray()


    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animatorSet.addListener(ViewAnimatorListener(panelView))
        animatorSet.setDuration(600)
        return animatorSet
    }

    protected open fun createQuickOptionList(): ArrayList<PanelItem> {
        return compositionConfig.quickOptionListTrimView
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animatorSet.addListener(ViewAnimatorListener(panelView))
        // Unlike the exit animation, which takes 600 ms, the show animation always takes 300 ms.
        animatorSet.setDuration(300)
        return animatorSet
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Load quick options ...
        val listView = panelView.findViewById<View>(ViewIds.quickOptionList) as HorizontalListView?
        if (listView != null) {
            quickOptions = createQuickOptionList()
            // The same adapter instance is reused, so each attach replaces its data and its click
            // listener.
            adapter.setData(quickOptions)
            adapter.setOnItemClickListener { item ->
                when ((item as? PanelItem)?.id ?: -1) {
                    // play / pause toggle
                    2 -> if (videoState.isPlaying) videoState.pause() else videoState.play()
                    3 -> {
                        // The selected part is removed before onAcceptClicked is called, so the
                        // accept step already sees the composition without it.
                        compositionSettings.removeVideoPart(videoState.selectedVideo)
                        menuState.onAcceptClicked()
                    }
                }
            }
            listView.adapter = adapter
        }
    }

    override fun onDetach() {
        // The selection is cleared before the base detach, so the next time the panel opens it
        // starts from whatever video is selected then.
        videoState.selectVideo(null)
        super.onDetach()
    }

    override fun onDetached() {
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        val options = quickOptions ?: return
        for (item in options) {
            if (item is SwitchItem) {
                // Only the play/pause item (id 2) can be enabled, and only while playback runs.
                // Every other SwitchItem is disabled.
                item.setEnabled(item.id == 2 && videoState.isPlaying)
                adapter.invalidateItem(item)
            }
        }
    }


    override fun preAttach(context: Context?, panelView: View) {
        super.preAttach(context, panelView)

        trimSlider = (panelView.findViewById<View>(ViewIds.trimSlider) as TrimSlider?)?.apply {
            themeReader.put(ThemeKeys.trimSliderFlag, true)
        }

        trimSlider?.apply {
            // The slider receives the current selection, which may be null, when the panel is
            // about to attach.
            setSelectedVideo(videoState.selectedVideo)
        }


        // retrieve time view
        endTimeView = panelView.findViewById<View>(TimeViewIds.endTime) as TextView?
        startTimeView = panelView.findViewById<View>(TimeViewIds.startTime) as TextView?
    }

    open fun updateTimeLabels() {
        // Without a selected video, the labels keep their previous text.
        val videoSource = videoState.selectedVideo ?: return
        // The global presentation time is mapped into the selected video's own timeline and
        // clamped to at least 0.
        val startPosition = MathUtils.atLeast(videoSource.getInternalPresentationTimeInNano(videoState.presentationTimeInNano)
                , 0)
        // The end label shows compositionEndInNano minus the trim start, clamped to at least 0.
        // For example, 40 s minus 5 s gives 35 s, which displays as 0 minutes and 35 seconds.
        val stopPosition = MathUtils.atLeast(videoSource.compositionEndInNano - trimSettings.startTime, 0)

        startTimeView?.apply {
            // Nanoseconds are truncated to whole seconds and split into minutes and remaining
            // seconds. For example, 61.5 s gives m = 1 and 1 second.
            val f: Float = (startPosition / (1000 * 1000 * 1000.0)).toLong().toFloat()
            val m = floor(f / 60f).toLong()
            text = resources.getString(TrimToolIds.startTimeFormat, m, (f - 60f * m).toLong())
        }

        endTimeView?.apply {
            val f: Float = (stopPosition / (1000 * 1000 * 1000.0)).toLong().toFloat()
            val m = floor(f / 60f).toLong()
            text = resources.getString(TrimToolIds.endTimeFormat, m, (f - 60f * m).toLong())
        }
    }


    companion object {
        private val layoutRes = LayoutIds.compositionTrimToolPanel
    }
}
