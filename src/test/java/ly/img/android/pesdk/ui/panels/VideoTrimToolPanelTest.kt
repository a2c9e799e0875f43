package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.widgets.TrimSlider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import trim.TrimViewIds

@RunWith(RobolectricTestRunner::class)
class VideoTrimToolPanelTest {
    private val s = 1_000_000_000L
    private val editor = VideoPanelTesting()
    private val trim get() = editor.handler[TrimSettings::class]

    /** The slider and the x of a time on its bar (a 1000 px bar: 16 dp inset at each end). */
    private fun slider(): Pair<TrimSlider, (Long) -> Float> {
        editor.open(editor.video("ten", 10))
        val view = editor.attach(VideoTrimToolPanel(editor.handler))
        val slider = view.findViewById<TrimSlider>(TrimViewIds.trimSlider)
        val inset = 16f * slider.uiDensity
        val bar = slider.width - 2 * inset
        return slider to { time: Long -> inset + bar * time / (10f * s) }
    }

    @Test
    fun draggingTheThumbsTrimsTheVideoToTheirTimes() {
        val (slider, x) = slider()
        editor.drag(slider, x(0), x(2 * s))
        editor.drag(slider, x(10 * s), x(5 * s))

        assertEquals(2 * s.toDouble(), trim.startTime.toDouble(), 1e6)
        assertEquals(5 * s.toDouble(), trim.endTime.toDouble(), 1e6)
        assertEquals(3 * s.toDouble(), trim.duration.toDouble(), 1e6)
        // the preview shows the frame at the end of the trim (one frame before it)
        assertEquals((5 * s - s / 30).toDouble(), editor.handler[VideoState::class].presentationTimeInNano.toDouble(), 1e6)
    }

    @Test
    fun aTrimShorterThanTheMinimumIsRefused() {
        val (slider, x) = slider()
        trim.minDuration = 2 * s
        editor.drag(slider, x(0), x(2 * s))
        // the end thumb stops two seconds after the start
        editor.drag(slider, x(10 * s), x(3 * s))
        assertEquals(4 * s.toDouble(), trim.endTime.toDouble(), 1e6)
        // so does the start thumb before the end
        editor.drag(slider, x(2 * s), x(3500_000_000L))
        assertEquals(2 * s.toDouble(), trim.startTime.toDouble(), 1e6)
        assertEquals(2 * s, trim.duration)
    }
}
