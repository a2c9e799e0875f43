/*
 * Runs the video editor with videos that exist only as metadata registered with
 * ShadowMediaMetadataRetriever, and drives its trim, composition and library tools through
 * touches, clicks and state calls. openEditor records every controller in opened, so that
 * forgetCodecs can pause, stop and destroy each editor after the test, and RoxSaverVideoTest can
 * forget its codec list. All times are in nanoseconds, with s as one second. The waits alternate
 * sleeps with idle, so that work done elsewhere has time to post its results and the main looper
 * then runs them.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core.EditorMode
import editor.EditorResult
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideoTest
import ly.img.android.pesdk.backend.operator.rox.saver.ShadowRecordingMuxer
import ly.img.android.pesdk.ui.activity.EditorTesting.descendants
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.VideoGroupItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.opengl.shadows.ShadowGpu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The editor as a host starts it in video mode: EditorBuilder with a VESDK SettingsList and a
 * video, the composition tool first, then trimming and composing through the editor's tools.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEditorActivityTest {
    /**
     * One second in nanoseconds, the unit that the TrimSettings and VideoCompositionSettings times
     * use in the asserts.
     */
    private val s = 1_000_000_000L

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks the condition every 10 ms for up to 5 s, running main-looper tasks in between; on
     * timeout it returns without failing, so the caller's next assert reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        // Runs the tasks posted by whatever made the condition true before the caller goes on.
        idle()
    }

    /** A 1280x720 video of [seconds] at 30 fps, known to Robolectric's media shadows. */
    private fun video(name: String, seconds: Int): Uri {
        // No file has to exist: the shadow answers for the DataSource built from this URI.
        val uri = Uri.parse("file:///videos/$name.mp4")
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
        // The duration is in milliseconds and the frame count is seconds × 30; a 10 s video gives
        // "10000" and "300".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (seconds * 1000L).toString())
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, (seconds * 30L).toString())
        return uri
    }

    /** The host's start: a VESDK SettingsList with the video, through EditorBuilder. */
    private fun openEditor(source: Uri, configure: (SettingsList) -> Unit = {}): EditorActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = SettingsList(EditorMode.VESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = source
        configure(settings)
        // The request code 3 is never checked.
        EditorBuilder(host, EditorActivity::class.java).setSettingsList(settings).startActivity(host, 3, arrayOf())
        val launch = shadowOf(host).nextStartedActivityForResult
        assertEquals(EditorActivity::class.java.name, launch.intent.component!!.className)
        // The controller is recorded before get returns, so the @After closes this editor even if
        // a later step fails.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, launch.intent).setup().also { opened += it }.get()
        // Opening is only done once the video has become a part of the composition.
        waitFor { editor.composition.videoParts.isNotEmpty() }
        return editor
    }

    private val EditorActivity.menu get() = stateHandler[UiStateMenu::class]
    private val EditorActivity.composition get() = stateHandler[VideoCompositionSettings::class]

    /** A finger put down at [fromX], moved to [toX] and lifted. */
    private fun drag(view: View, fromX: Float, toX: Float) {
        // All events share one timestamp; y is the vertical middle of the view.
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            // Each event is recycled after it has been dispatched.
            MotionEvent.obtain(time, time, action, x, view.height / 2f, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        }
        idle()
    }

    @Test
    fun theVideoPreviewDrawsWhileTheEditorIsOpenAndStopsOnceItIsClosed() {
        openEditor(video("ten", 10))
        // Lets pending GL work settle before the records are cleared, so the count that follows
        // holds only new draws.
        EditorTesting.settleGl()
        ShadowGpu.clearRecords()
        // 200 ms of wall time for the preview to draw.
        Thread.sleep(200)
        EditorTesting.settleGl()
        assertTrue("the open editor draws", ShadowGpu.draws().isNotEmpty())
        // removeAt takes this controller out of opened, so the @After does not destroy it a second
        // time.
        opened.removeAt(0).pause().stop().destroy()
        EditorTesting.settleGl()
        ShadowGpu.clearRecords()
        Thread.sleep(200)
        EditorTesting.settleGl()
        assertTrue("the closed editor draws nothing", ShadowGpu.draws().isEmpty())
    }

    @Test
    fun theTrimToolOfTheEditorTrimsTheVideoAndRefusesATrimBelowTheHostsMinimum() {
        // The host sets a minimum of one second and no maximum.
        val editor = openEditor(video("ten", 10)) { it.getSettingsModel(TrimSettings::class.java).minDuration = 1 * s }
        // ten seconds are within the host's limits (it sets no maximum): the editor opens on the main menu
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        val trimIndex = editor.stateHandler[UiConfigMainMenu::class].toolList.indexOfFirst { it.id == "imgly_tool_trim" }
        editor.findViewById<HorizontalListView>(uiresources.ViewIds.horizontalList)!!.getChildAt(trimIndex).performClick()
        idle()
        val panel = editor.menu.currentPanel
        assertTrue(panel is VideoTrimToolPanel)
        val slider = panel.toolView!!.findViewById<TrimSlider>(trim.TrimViewIds.trimSlider)!!
        // The slider's track starts and ends 16 dp in from its edges; x maps a time linearly onto
        // it for the 10 s video, for example x(5 s) = inset + (width − 2·inset) × 0.5.
        val inset = 16f * slider.uiDensity
        fun x(time: Long) = inset + (slider.width - 2 * inset) * time / (10f * s)

        val trim = editor.stateHandler[TrimSettings::class]
        // The start handle goes from 0 to 2 s, then the end handle goes from 10 s to 5 s.
        drag(slider, x(0), x(2 * s))
        drag(slider, x(10 * s), x(5 * s))
        // The 1e8 tolerance (0.1 s) covers rounding from pixel positions to times.
        assertEquals(2 * s.toDouble(), trim.startTime.toDouble(), 1e8)
        assertEquals(5 * s.toDouble(), trim.endTime.toDouble(), 1e8)

        // the host asked for at least one second: the end stops one second after the start
        drag(slider, x(5 * s), x(2500_000_000L))
        // The end clamps to start + 1 s, that is 3 s.
        assertEquals(trim.startTime + 1 * s, trim.endTime)
    }

    @Test
    @Config(shadows = [ShadowRecordingMuxer::class])
    fun aTrimWithinTheHostsMaximumSavesAndOneOverItIsRefused() {
        // Registers the encoders the export needs; samples is shared, so those left by earlier
        // tests are cleared.
        RoxSaverVideoTest.addEncoders()
        ShadowRecordingMuxer.samples.clear()
        // the host's trim to 8 s comes before its maximum of 5 s: the editor keeps 3 s to the video's end
        val editor = openEditor(video("long", 10)) { it.getSettingsModel(TrimSettings::class.java).apply { endTime = 8 * s; maxDuration = 5 * s } }
        // Back leaves the composition tool that the editor opened first.
        editor.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val accept = editor.window.decorView.descendants().filterIsInstance<AcceptButton>().first()
        val trimmed = editor.stateHandler[TrimSettings::class]
        // 7 s is already more than the host's 5 s maximum before any save.
        assertEquals(7 * s, trimmed.duration)

        // seven seconds are over the host's five: save is refused with the too-long alert
        accept.performClick()
        idle()
        // The alert is found by its text anywhere in the window.
        assertTrue(editor.window.decorView.descendants().any { it is TextView && it.text.toString() == "Video too long" })
        assertTrue(!editor.stateHandler[EditorSaveState::class].isExporting && !editor.isFinishing)
        // Back closes the alert and leaves the editor on the main menu.
        editor.onBackPressed()

        // trimmed to exactly five seconds (3 s to 8 s) in the trim tool, the video saves
        val trimIndex = editor.stateHandler[UiConfigMainMenu::class].toolList.indexOfFirst { it.id == "imgly_tool_trim" }
        editor.findViewById<HorizontalListView>(uiresources.ViewIds.horizontalList)!!.getChildAt(trimIndex).performClick()
        idle()
        val slider = editor.menu.currentPanel.toolView!!.findViewById<TrimSlider>(trim.TrimViewIds.trimSlider)!!
        val inset = 16f * slider.uiDensity
        // Moves the end handle from the track's right end, 10 s, to 80 % of it, 8 s, giving a 3 s
        // to 8 s trim.
        drag(slider, slider.width - inset, inset + (slider.width - 2 * inset) * 0.8f)
        assertEquals(5 * s, trimmed.duration)
        // The first accept closes the trim tool; after a second of looper time the second one
        // saves from the main menu.
        accept.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        accept.performClick()
        val end = System.currentTimeMillis() + 60_000
        // The export can take long, hence a 60 s deadline.
        while (!editor.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, EditorResult(shadowOf(editor).resultIntent).resultStatus)
        // the muxer got five seconds
        assertTrue(ShadowRecordingMuxer.samples.maxOf { it.timeUs } in 4_800_000L until 5_000_000L)
    }

    /** The editors a test opened; closed after it, so their video preview stops drawing. */
    private val opened = mutableListOf<ActivityController<EditorActivity>>()

    @After
    fun forgetCodecs() {
        // Clears the codec list so the encoders of one test do not carry over to the next.
        RoxSaverVideoTest.forgetTheCodecList()
        opened.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun aClipFromTheLibraryJoinsTheCompositionAndItsPartsReorderAndDelete() {
        val editor = openEditor(video("first", 10))
        // single throws unless the editor opened with exactly one part.
        val first = editor.composition.videoParts.single().videoSource
        // A 4 s clip, registered like the main video.
        val clip = VideoItem("clip", VideoSource.create(video("clip", 4)), null)
        // The group is added before the tools open, so the library lists the clip.
        editor.stateHandler[UiConfigVideoLibrary::class].getVideoClipLists().add(VideoGroupItem("nature", "Nature", listOf(clip)))

        // Looks up the composer in the current panel's tool view, then idles so that pending
        // adapter updates reach it.
        fun composer() = editor.menu.currentPanel.toolView!!.findViewById<VideoComposerView>(ly.img.android.pesdk.R.id.videoComposer)!!.also { idle() }
        editor.menu.pushToolById("imgly_tool_composition")
        idle()
        var composer = composer()
        // tiles reads every adapter item; shown keeps only the sources of the video tiles,
        // dropping the add tile.
        fun tiles() = (composer.adapter as ItemAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }
        fun shown() = tiles().mapNotNull { (it as? VideoComposerView.VideoItem)?.video?.videoSource }

        // the add tile opens the library; the picked clip becomes the second part
        (composer.adapter as ItemAdapter).performClick(tiles().first { it is VideoComposerView.VideoAddItem })
        idle()
        val library = editor.menu.currentPanel
        assertTrue(library is VideoLibraryToolPanel)
        // the clip's view, in sight in the library's list, tapped
        val clipView = (library as VideoLibraryToolPanel).toolView!!.findViewById<RecyclerView>(sv.b_2.b)!!.getChildAt(0)!!
        // getGlobalVisibleRect returns true only when part of the view is on screen.
        assertTrue(clipView.getGlobalVisibleRect(Rect()))
        clipView.performClick()
        // Waits for both: the clip added as a second part and the editor back at the main menu.
        waitFor { editor.composition.videoParts.size == 2 && editor.menu.currentPanel is MenuToolPanel }
        assertEquals(listOf(first, clip.videoSource), editor.composition.videoParts.map { it.videoSource })
        // 10 s + 4 s = 14 s, in the composition and in VideoState alike.
        assertEquals(14 * s, editor.composition.videoDuration)
        assertEquals(14 * s, editor.stateHandler[VideoState::class].duration)
        // the editor is back at the main menu, its tools closed
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        assertTrue(!library.isAttached)

        // the composition tool again: it lists both parts
        editor.menu.pushToolById("imgly_tool_composition")
        idle()
        composer = composer()
        assertEquals(listOf(first, clip.videoSource), shown())

        // the clip moved to the front: the composer follows and the clip plays first
        editor.composition.moveVideoPart(editor.composition.videoParts[1], 0)
        idle()
        assertEquals(listOf(clip.videoSource, first), shown())
        // 3 s now falls inside the first part, which is the 4 s clip.
        assertEquals(clip.videoSource, editor.composition.getPart(3 * s)!!.videoSource)

        // its tile opens the clip's trim tool, whose delete option removes it
        (composer.adapter as ItemAdapter).performClick(tiles().first { (it as? VideoComposerView.VideoItem)?.video?.videoSource == clip.videoSource })
        idle()
        val clipTrim = editor.menu.currentPanel
        assertTrue(clipTrim is VideoCompositionTrimToolPanel)
        val options = clipTrim.toolView!!.findViewById<HorizontalListView>(composition.ViewIds.quickOptionList)!!.adapter as ItemAdapter
        // The delete option is picked by its PanelItem id rather than by its position in the list.
        options.performClick((0 until options.itemCount).map { options.getItem(it) }.first { (it as? PanelItem)?.id == 3 })
        idle()
        assertEquals(listOf(first), editor.composition.videoParts.map { it.videoSource })
        // Back to the first video's 10 s.
        assertEquals(10 * s, editor.composition.videoDuration)
    }
}
