/*
 * A non-cancellable tool panel for the video composition feature. It reads composition, trim,
 * video, load and menu state from the shared StateHandler, shows a quick-option strip for
 * play/pause, undo and redo, and formats start and end time labels. preAttach looks up the time
 * views and trim slider, and onAttached then builds the option adapter. Because these steps may
 * find no view, updateTimeLabels and onMenuChanged use null-safe access and skip work when a view
 * or option list is missing. updateVisibility runs either the show or the exit animation,
 * depending on whether the menu's current panel is this one.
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
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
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

open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val compositionConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]

    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null

    private var trimSlider: TrimSlider? = null
    private var quickOptions: ArrayList<PanelItem>? = null
    private var adapter: ItemAdapter? = null

    private var currentAnimator: Animator? = null


    override fun getLayoutResource(): Int = layoutRes

    override fun isCancelable(): Boolean = false

    final override fun feature(): Feature = Feature.COMPOSITION

    /**
     * Undo and redo in handleOption and onMenuChanged work at this level. The two settings classes
     * below are the ones recorded for this panel's history.
     */
    override fun getHistoryLevel(): Int = 1

    override fun getHistorySettings(): Array<Class<out ImglySettings>> =
        arrayOf(TrimSettings::class.java, VideoCompositionSettings::class.java)


    /**
     * The part list is read under its read lock, and the finally block releases the lock even if
     * the check throws. Detaching is allowed when there is at least one video part or when the
     * source type is not EMPTY. A null source also allows detaching, because null == EMPTY is
     * false.
     */
    public override fun canDetach(): Boolean {
        compositionSettings.acquirePartListReadLock()
        try {
            return !compositionSettings.videoParts.isEmpty()
                    || !(loadState.getVideoSource()?.sourceType == VideoSource.SOURCE_TYPE.EMPTY)
        } finally {
            compositionSettings.releasePartListReadLock()
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        // Fades the panel out while sliding it down by its own height over 600 ms.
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
        return compositionConfig.quickOptionList
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animatorSet.addListener(ViewAnimatorListener(panelView))
        // The show animation has zero duration when the menu's toolId is "imgly_tool_composition",
        // and takes 300 ms otherwise.
        animatorSet.setDuration(
            if ((stateHandler[UiStateMenu::class] as UiStateMenu).toolId == "imgly_tool_composition") 0L else 300L
        )
        return animatorSet
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Load quick options ...
        val listView = panelView.findViewById<View>(ViewIds.quickOptionList) as HorizontalListView?
        if (listView != null) {
            // Options are loaded only if the layout has a quick option list. If it has none,
            // quickOptions stays null and onMenuChanged returns early.
            quickOptions = createQuickOptionList()
            val adapter = ItemAdapter()
            adapter.setData(quickOptions)
            adapter.setOnItemClickListener { handleOption(this, it) }
            listView.adapter = adapter
            // The adapter is kept in a field so that onMenuChanged can invalidate single items
            // later.
            this@VideoCompositionToolPanel.adapter = adapter
        }
    }

    private fun handleOption(panel: VideoCompositionToolPanel, item: AdapterItem?) {
        // A null item or a non-PanelItem maps to -1 and does nothing. Id 0 toggles playback, 1
        // undoes and 2 redoes at this panel's history level.
        when ((item as? PanelItem)?.id ?: -1) {
            // play / pause toggle
            0 -> if (panel.videoState.isPlaying) {
                panel.videoState.pause()
            } else {
                panel.videoState.play()
            }
            // undo
            1 -> panel.undoLocalState()
            // redo
            2 -> panel.redoLocalState()
        }
    }

    /**
     * Nothing is released here; the view and option references stay set until the next attach
     * replaces them.
     */
    override fun onDetached() {
    }

    override fun onDetachPrevented(prevented: Boolean?) {
        super.onDetachPrevented(prevented)

        // If we cannot detach we don't have any source.
        // So lets behave as the user clicks the close-button
        (stateHandler[UiStateMenu::class] as UiStateMenu).onCloseClicked()
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        val options = quickOptions ?: return
        for (item in options) {
            if (item is SwitchItem) {
                // A SwitchItem is enabled only when its id's condition holds: id 1 needs undo to
                // be possible, id 2 needs redo, and id 0 needs playback to be running. A
                // SwitchItem with any other id is disabled.
                item.setEnabled(
                    (item.id == 1 && historyState.canUndo(getHistoryLevel()))
                            || (item.id == 2 && historyState.canRedo(getHistoryLevel()))
                            || (item.id == 0 && videoState.isPlaying)
                )
                // Each changed item is invalidated so that the list redraws its enabled state.
                adapter?.invalidateItem(item)
            }
        }
    }


    override fun preAttach(context: Context?, panelView: View) {
        super.preAttach(context, panelView)

        // retrieve time view
        endTimeView = panelView.findViewById<View>(TimeViewIds.endTime) as TextView?
        startTimeView = panelView.findViewById<View>(TimeViewIds.startTime) as TextView?


        trimSlider = (panelView.findViewById<View>(ViewIds.trimSlider) as TrimSlider?)?.apply {
            // The slider's theme reader gets trimSliderFlag set to true before the panel is
            // attached.
            themeReader.put(ThemeKeys.trimSliderFlag, true)
        }
    }


    open fun updateTimeLabels() {
        // The start label shows the current presentation time, clamped to at least 0.
        val startPosition = MathUtils.atLeast(
            videoState.presentationTimeInNano, 0
        )
        // A negative endTime means the trim has no end set, so the full video duration is used.
        // For example, with a duration of 95 s, endTime -1 and startTime 10 s, the value is 85 s.
        val stopPosition = MathUtils.atLeast(
            (if (trimSettings.endTime < 0) videoState.duration else trimSettings.endTime) - trimSettings.startTime,
            0
        )

        startTimeView?.apply {
            // Nanoseconds are truncated to whole seconds and then split into minutes and remaining
            // seconds. For example, 125.9e9 ns gives f = 125, m = 2 and 5 seconds.
            val f: Float = (startPosition / (1000 * 1000 * 1000.0)).toLong().toFloat()
            val m = floor(f / 60f).toLong()
            text = resources.getString(TrimToolIds.startTimeFormat, m, (f - 60f * m).toLong())
        }

        endTimeView?.apply {
            // The same split is used for the end label. For the 85 s example, the format receives
            // 1 minute and 25 seconds.
            val f: Float = (stopPosition / (1000 * 1000 * 1000.0)).toLong().toFloat()
            val m = floor(f / 60f).toLong()
            text = resources.getString(TrimToolIds.endTimeFormat, m, (f - 60f * m).toLong())
        }
    }

    open fun saveState() {
        saveLocalState()
    }

    fun updateVisibility(menu: UiStateMenu) {
        // The running animator is cancelled first, so that a show and an exit never run together.
        currentAnimator?.cancel()
        currentAnimator = if (menu.currentPanel == this) {
            // toolView must be set at this point, or the !! throws.
            createShowAnimator(toolView!!)
        } else {
            createExitAnimator(toolView!!)
        }
        currentAnimator?.start()
    }


    companion object {
        private val layoutRes = LayoutIds.compositionToolPanel
    }
}
