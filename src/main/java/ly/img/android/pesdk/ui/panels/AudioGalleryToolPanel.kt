package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.audio.AudioItem
import core.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.ItemGroup
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AudioPcmSource
import ly.img.android.pesdk.utils.ViewAnimatorListener

/**
 * The audio gallery ("imgly_tool_audio_gallery"): the categories of [UiConfigAudio.getAudioTrackLists]
 * ([ItemGroup]s) in a row, and the tracks ([AudioTrackItem]s) of the chosen category above them.
 *
 * A tap on a track plays it as a preview; a tap on the track that is playing takes it: its
 * [AudioItem] (from [AssetConfig]) becomes the track of [AudioOverlaySettings], the gallery closes
 * and the audio options panel shows. The editor's pause, resume and shutdown reach the preview
 * through [s], [t] and [u] (AudioGalleryCalls).
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val config: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val audioState: UiStateAudio = stateHandler[UiStateAudio::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val videoState: VideoState = stateHandler[VideoState::class]

    private var categoryListView: HorizontalListView? = null
    private var trackListView: HorizontalListView? = null
    private val categoryAdapter = ItemAdapter()
    private val trackAdapter = ItemAdapter()

    /** The track whose preview plays (or is paused by the editor), null for none. */
    private var previewItem: AudioTrackItem? = null
    private var previewPlayer: AudioSourcePlayer? = null
    /** Whether the preview was playing when the editor paused. */
    private var resumePreview = false

    override fun feature(): Feature = Feature.AUDIO

    override fun getLayoutResource(): Int = R.layout.imgly_panel_audio_gallery

    override fun getHistorySettings(): Array<Class<out Settings<*>?>?> = arrayOf()

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        categoryListView = view.findViewById(R.id.imgly_audio_gallery_categories)
        trackListView = view.findViewById(R.id.imgly_audio_gallery_tracks)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val categories = config.getAudioTrackLists()
        categoryAdapter.setData(categories)
        categoryAdapter.setOnItemClickListener { item -> onCategoryClicked(item) }
        categoryListView?.adapter = categoryAdapter
        trackAdapter.setOnItemClickListener { item -> onTrackClicked(item) }
        trackListView?.adapter = trackAdapter

        // The category chosen the last time, else the first one.
        val selected = categories.getOrNull(audioState.selectedCategoryIndex) as? ItemGroup
            ?: categories.firstOrNull { it is ItemGroup }
        if (selected != null) {
            categoryAdapter.performClick(selected)
        }
    }

    override fun onDetached() {
        stopPreview()
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animation = AnimatorSet()
        animation.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animation.addListener(ViewAnimatorListener(panelView))
        animation.duration = 300
        return animation
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animation = AnimatorSet()
        animation.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animation.addListener(ViewAnimatorListener(panelView))
        animation.duration = 300
        return animation
    }

    /** Shows the tracks of the category and remembers it for the next opening. */
    protected open fun onCategoryClicked(item: AdapterItem?) {
        if (item !is ItemGroup) return
        audioState.selectedCategoryIndex = categoryAdapter.indexOf(item)
        trackListView?.scrollToPosition(0)
        trackAdapter.setData(item.getItems())
        trackAdapter.setSelection(previewItem?.takeIf { it in item.getItems() })
    }

    /**
     * A track other than the one previewed starts its preview; the previewed one is taken. A track
     * without an audio asset does nothing.
     */
    protected open fun onTrackClicked(item: AdapterItem?) {
        if (item !is AudioTrackItem) return
        val asset = item.getTrackAsset(assetConfig.getAssetMap(AudioItem::class.java)) ?: return
        if (item == previewItem) {
            chooseTrack(asset)
        } else {
            startPreview(item, asset)
        }
    }

    private fun startPreview(item: AudioTrackItem, asset: AudioItem) {
        stopPreview()
        // The preview is heard alone.
        videoState.pause()
        previewItem = item
        previewPlayer = AudioSourcePlayer(stateHandler, AudioPcmSource(asset.audioSource)).also { it.play() }
    }

    private fun stopPreview() {
        previewPlayer?.release()
        previewPlayer = null
        previewItem = null
        resumePreview = false
    }

    /** Takes the track as the audio overlay and shows the audio options instead of the gallery. */
    private fun chooseTrack(asset: AudioItem) {
        stopPreview()
        audioOverlaySettings.setAudioItem(asset)
        menuState.leaveTool(false)
        if (menuState.currentPanel !is AudioOverlayOptionsToolPanel) {
            menuState.pushToolById(OPTIONS_TOOL_ID)
        }
    }

    /** The editor paused: the preview pauses. */
    fun s() {
        val player = previewPlayer ?: return
        resumePreview = player.isPlaying
        player.pause()
    }

    /** The editor resumed: a preview paused by [s] plays on. */
    fun t() {
        if (resumePreview) {
            resumePreview = false
            previewPlayer?.play()
        }
    }

    /** The editor shuts down: the preview ends. */
    fun u() {
        stopPreview()
    }

    companion object {
        private const val OPTIONS_TOOL_ID = "imgly_tool_audio_overlay_options"
    }
}
