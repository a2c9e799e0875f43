/*
 * Tests the video library, composition and composition-trim panels on a VESDK state from
 * VideoPanelTesting, with videos whose metadata is registered with Robolectric. Each test opens a
 * first video, adds parts through a panel or directly on VideoCompositionSettings, and checks the
 * part order, the total duration, the part found at a given time and what the panels display.
 * Times are in nanoseconds, with s as one second.
 */
package ly.img.android.pesdk.ui.panels

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import editor.VideoSegment
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.VideoGroupItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoCompositionPanelsTest {
    /**
     * One second in nanoseconds, the unit of composition times and durations.
     */
    private val s = 1_000_000_000L
    private val editor = VideoPanelTesting()

    /**
     * Polls for up to five seconds, sleeping 10 ms and idling the main looper each round, then
     * idles once more. It returns quietly on timeout and leaves the failure to the assertions that
     * follow.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            editor.idle()
        }
        editor.idle()
    }

    @Test
    fun aClipPickedInTheLibraryJoinsTheCompositionAsASecondPart() {
        val first = editor.video("first", 10)
        val clip = VideoItem("clip", editor.video("clip", 4), null)
        editor.handler[UiConfigVideoLibrary::class].getVideoClipLists().add(VideoGroupItem("nature", "Nature", listOf(clip)))
        editor.open(first)

        val view = editor.attach(VideoLibraryToolPanel(editor.handler))
        // Clicks the first clip row of the library list, which adds that clip to the composition.
        // The add is waited for because it does not complete within the click.
        view.findViewById<RecyclerView>(sv.b_2.b).getChildAt(0)!!.performClick()
        waitFor { editor.composition.videoParts.size == 2 }

        val parts = editor.composition.videoParts
        assertEquals(listOf(first, clip.videoSource), parts.map { it.videoSource })
        // The two parts run 10 s and 4 s, 14 s in all.
        assertEquals(14 * s, editor.composition.videoDuration)
        // the second part starts where the first ends
        assertSame(parts[1], editor.composition.getPart(12 * s))
    }

    @Test
    fun theComposerFollowsReorderingAndTheTrimPanelDeletesTheSelectedPart() {
        val a = editor.video("a", 3)
        val b = editor.video("b", 5)
        editor.open(a)
        editor.composition.addVideoPart(VideoSegment(b))

        val view = editor.attach(VideoCompositionToolPanel(editor.handler))
        val composer = view.findViewById<VideoComposerView>(ly.img.android.pesdk.R.id.videoComposer)
        editor.idle()
        // Lists only the composer's video entries, skipping adapter items of other types.
        fun shown() = (0 until composer.adapter!!.itemCount).mapNotNull {
            ((composer.adapter as ItemAdapter).getItem(it) as? VideoComposerView.VideoItem)?.video?.videoSource
        }
        assertEquals(listOf(a, b), shown())

        // b moved to the front: the composer lists b first and the composition starts with it
        editor.composition.moveVideoPart(editor.composition.videoParts[1], 0)
        assertEquals(listOf(b, a), shown())
        // After the move, b runs from 0 to 5 s, so 4 s lands in b.
        assertSame(b, editor.composition.getPart(4 * s)!!.videoSource)
        assertEquals(8 * s, editor.composition.videoDuration)

        // a clip of the composer selected, its trim panel deletes it
        val videoState = editor.handler[VideoState::class]
        // The trim panel acts on the part selected in VideoState, so the selection must be made
        // before it is attached.
        videoState.selectVideo(editor.composition.videoParts[0])
        val trimView = editor.attach(VideoCompositionTrimToolPanel(editor.handler))
        val options = trimView.findViewById<HorizontalListView>(composition.ViewIds.quickOptionList).adapter as ItemAdapter
        // Clicks the quick option whose PanelItem id is 3. first throws if no such option exists.
        options.performClick((0 until options.itemCount).map { options.getItem(it) }.first { (it as? PanelItem)?.id == 3 })
        editor.idle()
        assertEquals(listOf(a), editor.composition.videoParts.map { it.videoSource })
        // Only a's 3 s remain, and the composer shows the change without a new attach.
        assertEquals(3 * s, editor.composition.videoDuration)
        assertEquals(listOf(a), shown())
    }

    @Test
    fun theTrimPanelOfASecondPartShowsTheTimeWithinThatPart() {
        editor.open(editor.video("a", 3))
        editor.composition.addVideoPart(VideoSegment(editor.video("b", 5)))
        val videoState = editor.handler[VideoState::class]
        videoState.selectVideo(editor.composition.videoParts[1])
        val view = editor.attach(VideoCompositionTrimToolPanel(editor.handler))

        // played to 5 s of the composition, the selected part b is at 0:02 of its own clip
        videoState.seekTo(5 * s)
        editor.idle()
        assertEquals("0:02", view.findViewById<TextView>(trim.TimeViewIds.startTime).text.toString())
    }
}
