package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.audio.AudioItem
import core.EditorMode
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.sound.ChannelSizedAudioTrack
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.ItemGroup
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import panel.PanelData
import panel.ToolPanels
import resources.ViewIds
import java.io.File
import java.time.Duration

/** The audio tool of the video editor, from the editor's start: gallery, options and waveform window. */
@RunWith(RobolectricTestRunner::class)
// AudioSourcePlayer (the gallery's preview) sizes its buffer once per class load, for every later
// test too: with the AudioTrack of AudioSourcePlayerTest it gets the same size there.
@Config(shadows = [ChannelSizedAudioTrack::class])
class AudioToolPanelsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val s = 1_000_000_000L

    /** The editors a test opened; closed after it, so their video preview stops drawing. */
    private val opened = mutableListOf<ActivityController<PhotoEditorActivity>>()

    @After
    fun resetMedia() {
        opened.forEach { it.pause().stop().destroy() }
        ShadowMediaExtractor.reset()
        ShadowMediaMetadataRetriever.reset()
    }

    /** A silent 8 kHz mono PCM track of [seconds], served by Robolectric's extractor. */
    private fun track(name: String, seconds: Int): AudioSource {
        val uri = Uri.fromFile(File(context.cacheDir, "$name.raw"))
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, ByteArray(8000 * 2))
        return AudioSource.create(uri)
    }

    private val sunrise = AudioItem("sunrise", track("sunrise", 60), "Sunrise", "The Band", 60)
    private val night = AudioItem("night", track("night", 30), "Night", "Other Band", 30)

    /** The editor in video mode on a 10 s video, its audio gallery holding one category of both tracks. */
    private fun openEditor(overlay: AudioItem? = null): PhotoEditorActivity {
        // the main menu as root tool (VideoPanelTesting registers a root of its own for all tests)
        UiState.registerPanel(PanelData(ToolPanels.MAIN_MENU, MenuToolPanel::class.java.name))
        val video = Uri.parse("file:///videos/ten.mp4")
        val source = DataSource.toDataSource(context, video)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "300")

        val settings = SettingsList(EditorMode.VESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = video
        settings.getSettingsModel(AssetConfig::class.java).addAssets(true, listOf(sunrise, night))
        settings.getSettingsModel(UiConfigAudio::class.java).getAudioTrackLists()
            .add(ItemGroup("pop", "Pop", listOf(AudioTrackItem("sunrise", null), AudioTrackItem("night", null))))
        overlay?.let { settings.getSettingsModel(AudioOverlaySettings::class.java).setAudioItem(it) }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoEditorBuilder(host).setSettingsList(settings).startActivity(host, 1)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().also { opened += it }.get()
        waitFor("the video loaded") { editor.stateHandler.getStateModel(VideoCompositionSettings::class.java).videoParts.isNotEmpty() }
        settle()
        return editor
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Runs the main looper until [done] holds (events and loads also run on worker threads). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val PhotoEditorActivity.menu get() = stateHandler.getStateModel(UiStateMenu::class.java)
    private val PhotoEditorActivity.overlay get() = stateHandler.getStateModel(AudioOverlaySettings::class.java)

    private inline fun <reified T : View> View.find(): T =
        descendants().filterIsInstance<T>().first()

    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    /** Taps the audio tool in the main menu. */
    private fun openAudioTool(editor: PhotoEditorActivity) {
        val tools = editor.stateHandler.getStateModel(UiConfigMainMenu::class.java).toolList
        val list = editor.findViewById<HorizontalListView>(uiresources.ViewIds.horizontalList)!!
        list.getChildAt(tools.indexOfFirst { it.id == "imgly_tool_audio_overlay_options" }).performClick()
        settle()
    }

    /** The options panel's view. */
    private fun optionsView(editor: PhotoEditorActivity) =
        editor.menu.getToolStack().first { it.toolPanel is AudioOverlayOptionsToolPanel }.toolPanel.toolView!!

    /** A finger put down at [fromX] on [view], moved to [toX] and lifted. */
    private fun drag(view: View, fromX: Float, toX: Float) {
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            MotionEvent.obtain(time, time, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        }
        settle()
    }

    @Test
    fun aTrackTappedTwiceInTheGalleryBecomesTheOverlayWithItsTitleAndArtist() {
        val editor = openEditor()
        openAudioTool(editor)
        // no track yet: the options panel opened the gallery over itself
        val gallery = editor.menu.currentPanel as AudioGalleryToolPanel
        val rows = gallery.toolView!!.find<ly.img.android.pesdk.ui.widgets.VerticalListView>().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertEquals(listOf("Sunrise", "Night"), rows.map { it.find<TextView>().text.toString() })

        // the first tap plays the track only
        rows[0].performClick()
        settle()
        assertNull(editor.overlay.getAudioItem())
        assertTrue(editor.menu.currentPanel === gallery)

        // the second takes it and shows the options with its title and artist
        rows[0].performClick()
        settle()
        assertEquals("sunrise", editor.overlay.getAudioItem()!!.itemId)
        assertTrue(editor.menu.currentPanel is AudioOverlayOptionsToolPanel)
        val title = optionsView(editor).findViewById<TextView>(ViewIds.config_audio_opt_title_id)
        waitFor("the title") { title.text.toString() == "Sunrise - The Band" }
    }

    @Test
    fun theVolumeSliderAndTheWaveformWindowSetTheOverlaysVolumeAndStart() {
        val editor = openEditor(overlay = sunrise)
        openAudioTool(editor)
        // with a track the options show at once
        assertTrue(editor.menu.currentPanel is AudioOverlayOptionsToolPanel)
        val view = optionsView(editor)

        val volume = view.findViewById<SeekSlider>(ViewIds.seek_slider_audio_volume)!!
        val inset = 16 * volume.resources.displayMetrics.density
        drag(volume, inset, inset + (volume.width - 2 * inset) * 0.75f)
        assertEquals(0.5f, editor.overlay.getVolume(), 0.01f)

        // 10 s of video span two thirds of the window: dragging the waveform left moves the start later
        val window = view.find<AudioPlayWindowSliderView>()
        val nanosPerPixel = 10 * s / (window.width * AudioPlayWindowSliderView.selectionAreaRatio)
        drag(window, window.width * 0.75f, window.width * 0.5f)
        assertEquals(window.width * 0.25f * nanosPerPixel, editor.overlay.startTimeInNanoseconds.toFloat(), 0.01f * s)
        // but not past the end of the 60 s track less the 10 s of video
        repeat(4) { drag(window, window.width.toFloat(), 0f) }
        assertEquals(50 * s, editor.overlay.startTimeInNanoseconds)
    }

    @Test
    fun deleteRemovesTheTrackAndLeavesTheAudioTool() {
        val editor = openEditor(overlay = night)
        openAudioTool(editor)
        val list = optionsView(editor).findViewById<HorizontalListView>(ViewIds.config_audio_opt_toolslist_action_id)
        val adapter = list.adapter as ItemAdapter
        val delete = (0 until adapter.itemCount).first { (adapter.getItem(it) as? PanelItem)?.id == 1 }
        list.getChildAt(delete).performClick()
        settle()
        assertNull(editor.overlay.getAudioItem())
        // the audio tool is left (the editor may go on to its next start tool)
        assertTrue(editor.menu.getToolStack().none { it.toolPanel is AudioOverlayOptionsToolPanel })
    }
}
