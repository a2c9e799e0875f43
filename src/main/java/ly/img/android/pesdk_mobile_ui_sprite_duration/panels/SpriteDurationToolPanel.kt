/*
 * Runs the sprite duration panel. On attach it remembers whether the video was playing, pauses it,
 * fills the quick option bar from UiConfigSpriteDuration and routes clicks by item id to
 * play/pause, undo or redo. preAttach looks up the trim slider, and the play/pause click and
 * onPlayStateChanged enable its controls only while the video is not playing. History covers
 * LayerListSettings at level -2, and onMenuChanged refreshes switch states from a HistoryState. On
 * detach, playback resumes only if the video was playing when the panel opened.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.R
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider
import themes.ThemeKeys

/**
 * The SpriteDurationToolPanel contains the controls to trim the duration of a sprite.
 *
 */
@Keep
open class SpriteDurationToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    override fun getLayoutResource(): Int =
        LAYOUT

    // Data
    private val videoState: VideoState = stateHandler[VideoState::class]
    /**
     * Set in onAttached before the video is paused, and read in onDetached to decide whether to
     * restart playback.
     */
    var videoWasInitiallyPlayed = false

    override fun getHistorySettings(): Array<Class<LayerListSettings>> =
        arrayOf(
            LayerListSettings::class.java
        )
    /**
     * Read back as historyLevel in onMenuChanged, so undo and redo availability is checked at this
     * level.
     */
    override fun getHistoryLevel(): Int =
        -2

    // UI
    private var trimView: TrimSpriteSlider? = null
    private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]
    private var quickListAdapter: ItemAdapter = ItemAdapter()

    /**
     * Returns the list instance held by the config rather than a copy; subclasses can override it
     * to supply other items.
     */
    protected open fun createQuickOptionList(): ArrayList<PanelItem> {
        return uiConfig.quickOptionListTrimView
    }

    /**
     * Fades the panel out and slides it down by its own height over 300 ms, the reverse of
     * createShowAnimator.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        set.addListener(ViewAnimatorListener(panelView))
        set.setDuration(300)

        return set
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        set.addListener(ViewAnimatorListener(panelView))
        set.setDuration(300)
        return set
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Recorded before pausing, because afterwards isPlaying would already read false and
        // onDetached could never resume playback.
        videoWasInitiallyPlayed = videoState.isPlaying
        videoState.pause()

        panelView.findViewById<HorizontalListView>(R.id.quickOptionPanel)?.apply {
            quickListAdapter.setData(createQuickOptionList())
            quickListAdapter.setOnItemClickListener { item ->
                when ((item as? PanelItem)?.id ?: -1) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlaying) {
                            videoState.pause()
                        } else {
                            videoState.play()
                        }
                        // isPlaying is read after the toggle, so if the click has just paused
                        // playback, the controls become enabled.
                        trimView?.setControlsEnabled(!videoState.isPlaying)
                    }
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            }
            adapter = quickListAdapter
        }
    }

    /**
     * @param preventType describes the type for the prevent action.
     */
    override fun onDetachPrevented(preventType: Boolean?) {
        super.onDetachPrevented(preventType)
        // After the base handling, the menu state is told to act as if close had been clicked.
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    override fun onDetached() {
        if (videoWasInitiallyPlayed) {
            videoState.play()
        }
    }

    /**
     * @param historyState the changed HistoryState
     */
    protected open fun onMenuChanged(historyState: HistoryState) {
        // Only items that are SwitchItem instances are refreshed, and any other item keeps its
        // state.
        quickListAdapter.getData()?.forEach {
            if (it is SwitchItem) {
                when (it.id) {
                    OPTION_PLAY_PAUSE -> {
                        // For the play/pause switch, enabled mirrors isPlaying rather than undo or
                        // redo availability.
                        it.setEnabled(videoState.isPlaying)
                    }
                    OPTION_UNDO -> it.setEnabled(historyState.canUndo(historyLevel))
                    OPTION_REDO -> it.setEnabled(historyState.canRedo(historyLevel))
                    else -> it.setEnabled(true)
                }
                quickListAdapter.update(it)
            }
        }
    }

    fun onPlayStateChanged() {
        // Same rule as the play/pause click: the trim controls are enabled only while the video is
        // not playing.
        trimView?.setControlsEnabled(!videoState.isPlaying)
    }

    protected fun onSettingsChangedEvents() {
        saveLocalState()
    }

    override fun preAttach(context: Context?, panelView: View) {
        super.preAttach(context, panelView)
        trimView =
            panelView.findViewById<TrimSpriteSlider>(R.id.spriteDurationView)?.apply {
                // Sets the trimSliderOption theme attribute on the slider once it is found.
                themeReader.setAttribute(ThemeKeys.trimSliderOption, true)
            }
    }

    companion object {
        const val TOOL_ID = "imgly_tool_sprite_duration"

        private val LAYOUT = R.layout.pesdk_sprite_duration_panel

        /**
         * These ids must match those given to the items in
         * UiConfigSpriteDuration.quickOptionListTrimView, since both the click handler and
         * onMenuChanged dispatch on item id.
         */
        const val OPTION_PLAY_PAUSE = 0
        const val OPTION_UNDO = 1
        const val OPTION_REDO = 2
    }
}
