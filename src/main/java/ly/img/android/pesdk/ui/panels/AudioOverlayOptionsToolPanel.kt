/*
 * Shows the options panel for the audio overlay: a title naming the current track, a volume slider
 * bound to the overlay settings, and a horizontal list of quick options. The settings objects are
 * fetched once from the state handler at construction. preAttach wires the title and the slider.
 * onAttached then fills the list and, when no track is set yet, pushes the audio gallery tool.
 * Quick option id 0 toggles video playback, and id 1 removes the track and pops the menu to its
 * root. The show and exit animations fade the panel while sliding it vertically.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import core.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener
import resources.AudioToolIds
import resources.LayoutIds
import resources.ViewIds

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private var titleView: TextView? = null
    private var seekSlider: SeekSlider? = null
    /**
     * Holds the list handed to the adapter. It stays null when the layout has no list view, and
     * then onMenuChanged does nothing.
     */
    private var quickOptions: ArrayList<PanelItem>? = null
    /**
     * Last animator started by animateForMenu, kept so that the next show or exit animation
     * cancels it first.
     */
    private var currentAnimator: Animator? = null
    private var adapter: ItemAdapter = ItemAdapter()

    final override fun feature(): Feature {
        return Feature.AUDIO
    }

    override fun getLayoutResource(): Int {
        return layoutResId
    }

    /**
     * An empty array: this panel registers no settings for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>?>?> {
        return arrayOf()
    }

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * Detaching is allowed only while the composition has at least one video part or the loaded
     * source is not of the EMPTY type. When it is refused, onDetachPrevented handles it.
     */
    override fun canDetach(): Boolean {
        // The video parts are read while the composition settings are locked
        videoCompositionSettings.acquirePartListReadLock()
        // The finally block releases the read lock on every path, including the return from inside
        // the try.
        try {
            videoCompositionSettings.videoParts
            return (videoCompositionSettings.videoParts.isNotEmpty() || loadState.getVideoSource()?.sourceType != VideoSource.SOURCE_TYPE.EMPTY)
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
    }

    /**
     * Runs when canDetach refused; after the base handling it forwards to the menu state's close
     * handler.
     */
    override fun onDetachPrevented(zoomed: Boolean?) {
        super.onDetachPrevented(zoomed)
        (stateHandler[UiStateMenu::class] as UiStateMenu).onCloseClicked()
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        titleView = view.findViewById(ViewIds.config_audio_opt_title_id)
        // The title is cleared before updateTitleText fills it from the current track.
        if (titleView != null) {
            titleView!!.text = ""
        }
        updateTitleText()
        seekSlider = view.findViewById(ViewIds.seek_slider_audio_volume)
        if (seekSlider != null) {
            seekSlider!!.seekSliderLabelFkt = { progress -> formatSliderLabel(view, progress) }
        }
        if (seekSlider != null) {
            // The slider spans -1 to 1, with 0 as both its snap value and its neutral start point.
            // It starts at the stored volume, and every progress change is written straight back
            // to the audio overlay settings.
            seekSlider!!.min = -1f // Force range -1 to 1
            seekSlider!!.max = 1f
            seekSlider!!.snapValue = 0f
            seekSlider!!.setNeutralStartPoint(0f)
            seekSlider!!.value = audioOverlaySettings.getVolume()
            seekSlider!!.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onProgressChanged(seekSlider: SeekSlider, progress: Float) {
                    audioOverlaySettings.setVolume(progress)
                }

                override fun onStopTrackingTouch(seekSlider: SeekSlider, progress: Float) {
                    // ignore
                }
            }
            )
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // With no track the panel is set to GONE, yet the fade and slide still run. With a track,
        // a panel 200 px high moves from translationY 200 to 0 while fading in over 300 ms.
        panelView.visibility = (if (audioOverlaySettings.getAudioItem() == null) {
            View.GONE
        } else {
            View.VISIBLE
        })
        val group = AnimatorSet()
        group.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        group.addListener(ViewAnimatorListener(panelView))
        group.duration = 300
        return group
    }

    /**
     * The fade starts at the current alpha, not at 1, so cancelling a half-run show animation
     * causes no jump. The panel slides down by its own height over 600 ms, twice the show
     * duration.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val group = AnimatorSet()
        group.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        group.addListener(ViewAnimatorListener(panelView))
        group.duration = 600
        return group
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // When the layout has no list view, no quick options are built and the adapter stays
        // empty.
        val messageList = panelView.findViewById<HorizontalListView?>(ViewIds.config_audio_opt_toolslist_action_id)
        if (messageList != null) {
            this.quickOptions = this.createQuickOptionList()
            adapter.setItems(this.quickOptions)
            adapter.setOnItemClickListener { item -> onQuickOptionClicked(this, item) }
            messageList.adapter = adapter
        }
        // With no track yet, the audio gallery tool is pushed at once so that one can be picked.
        if (audioOverlaySettings.getAudioItem() == null) {
            // As soon as this panel was added we push the "find and add track" dialog.
            uiStateMenu.pushToolById("imgly_tool_audio_gallery")
        }
    }

    /**
     * Subclasses can override this to supply other quick options; by default the list comes from
     * the audio UI config.
     */
    protected open fun createQuickOptionList(): ArrayList<PanelItem> {
        return uiConfigAudio.quickOptionList
    }

    override fun onDetached() {
    }

    /**
     * Each switch item is enabled only if its id is 0 and the video is playing, so every other
     * switch ends up disabled. Each updated item is pushed back to the adapter.
     */
    protected open fun onMenuChanged(historyState: HistoryState) {
        if (this.quickOptions != null) {
            for (panelItem in this.quickOptions!!) {
                if (panelItem is SwitchItem) {
                    val switchItem = panelItem as SwitchItem
                    switchItem.setEnabled(switchItem.id == 0 && videoState.isPlaying)
                    adapter.updateItem(switchItem)
                }
            }
        }
    }

    /**
     * Empty title or artist strings become null before the label is built. With no track, both are
     * null.
     */
    fun updateTitleText() {
        val view = titleView
        if (view != null) {
            val audioItem = audioOverlaySettings.getAudioItem()
            val title = audioItem?.resolvedTitle
            val artist = audioItem?.resolvedArtist
            LabelUpdater(
                (if (title.isNullOrEmpty()) null else title),
                (if (artist.isNullOrEmpty()) null else artist),
                view
            ).invoke()
        }
    }

    /**
     * Needs toolView to be non-null. The show animator is chosen only when this panel is the
     * menu's current panel; otherwise the exit animator runs.
     */
    fun animateForMenu(menu: UiStateMenu) {
        if (this.currentAnimator != null) {
            this.currentAnimator!!.cancel()
        }
        this.currentAnimator = if (menu.currentPanel == this) createShowAnimator(this.toolView!!) else createExitAnimator(
            this.toolView!!
        )
        this.currentAnimator!!.start()
    }

    /**
     * When both parts are present, uses the title-artist format string; otherwise uses whichever
     * part exists. For example, title "A" with no artist gives "A", and with neither part the text
     * is set to null.
     */
    private class LabelUpdater(private val title: String?, private val artist: String?, private val view: TextView) : ThreadUtils.RunnableTask() {
        public override fun run() {
            val set = artist != null
            if (title != null && set) {
                this.view.text = this.view.resources.getString(AudioToolIds.audio_title_artist_format, *arrayOf<Any?>(title, artist))
            } else {
                this.view.text = (title ?: artist)
            }
        }
    }


    companion object {
        private val layoutResId: Int = LayoutIds.panel_tool_audio_options

        /**
         * Items that are not PanelItems map to id -1 and do nothing. Id 0 pauses playback while
         * playing and starts it otherwise. Id 1 clears the audio item and pops the menu to its
         * root.
         */
        private fun onQuickOptionClicked(_this: AudioOverlayOptionsToolPanel, item: AdapterItem?): Unit {
            val panel: PanelItem? = if (item is PanelItem) {
                item as PanelItem?
            } else {
                null
            }
            val itemId = if (panel != null) panel.id else -1
            if (itemId == 0) {
                val currentState = _this.videoState
                if (currentState.isPlaying) {
                    _this.videoState.pause()
                } else {
                    _this.videoState.play()
                }
            } else if (itemId == 1) {
                _this.audioOverlaySettings.setAudioItem(null)
                _this.uiStateMenu.popToRoot()
            }
        }

        /**
         * Picks one of three strings by the sign of progress: exactly 0 gives the neutral label,
         * -0.3 the negative one and 0.5 the positive one. The number itself is not passed to the
         * string.
         */
        private fun formatSliderLabel(rootView: View, progress: Float): String {
            val isNeutral = progress == 0.0f
            return rootView.resources.getString(
                if (isNeutral) AudioToolIds.audio_volume_label_neutral else if (progress < 0.0f) AudioToolIds.audio_volume_label_negative else AudioToolIds.audio_volume_label_positive
            )
        }
    }
}
