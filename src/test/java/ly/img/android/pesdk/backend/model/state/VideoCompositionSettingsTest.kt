package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import core.EditorMode
import editor.VideoSegment
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoCompositionSettingsTest {
    private val s = TimeUnit.SECONDS.toNanos(1)

    private fun source(name: String) = VideoSource.create(Uri.parse("file:///nowhere/$name.mp4"))

    @Test
    fun partsFollowEachOtherAndThePartAtATimeIsFound() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.VESDK))
        val composition = handler[VideoCompositionSettings::class]
        // Before any part is added, a looping (ping-pong) playback finds no part instead of crashing.
        assertNull(composition.getPart(0L, pingPongLoopMode = true))
        // Parts of 2 s, 3 s (trimmed 1..4 s of its source) and 4 s: composition starts 0, 2 s, 5 s.
        composition.addVideoPart(VideoSegment(source("a"), 0L, 2 * s))
        composition.addVideoPart(VideoSegment(source("b"), 1 * s, 4 * s))
        composition.addVideoPart(VideoSegment(source("c"), 0L, 4 * s))
        val parts = composition.videoParts

        assertEquals(9 * s, composition.videoDuration)
        assertSame(parts[0], composition.getPart(0L))
        assertSame(parts[1], composition.getPart(3 * s))
        assertSame(parts[2], composition.getPart(8 * s))
        assertSame(parts[2], composition.getPart(3 * s, firstVideoNanoOffset = 1))
        assertNull(composition.getPart(10 * s))
        // 3 s of the composition is 1 s into part b, which starts at 1 s of its source.
        assertEquals(2 * s, parts[1].getInternalPresentationTimeInNano(3 * s))

        // A trim of 5..9 s hides the first parts unless the export asks for the whole composition.
        val trim = handler[TrimSettings::class]
        trim.startTime = 5 * s
        trim.endTime = 9 * s
        assertNull(composition.getPart(3 * s))
        assertSame(parts[1], composition.getPart(3 * s, isVideoExport = true))

        // Moved to the front, c covers 0..4 s and a follows it.
        val (a, _, c) = parts.toList()
        composition.moveVideoPart(c, 0)
        assertSame(c, composition.getPart(3 * s, isVideoExport = true))
        assertSame(a, composition.getPart(5 * s, isVideoExport = true))
    }
}
