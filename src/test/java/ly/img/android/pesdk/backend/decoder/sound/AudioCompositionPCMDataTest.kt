/*
 * Checks that AudioCompositionPCMData, given one video part of raw audio, caches a PCM source with
 * an open decoder on its first fill, and that removing the part releases that decoder. Private
 * fields are read by reflection, so renaming them makes this test fail with NoSuchFieldException.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri
import core.EditorMode
import editor.VideoSegment
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioPcmSource
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioCompositionPCMDataTest {
    /**
     * ShadowMediaExtractor keeps registered tracks in static state; resetting after each test
     * keeps this track from reaching other tests.
     */
    @After
    fun resetTracks() {
        ShadowMediaExtractor.reset()
    }

    /** A change of the parts releases the decoders of the cached sources instead of dropping them open. */
    @Test
    fun aChangedPartListReleasesTheDecodersOfTheCachedSources() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.fromFile(File(context.cacheDir, "part.mp4"))
        // Mono 8000 Hz raw audio lasting 1_000_000 µs, one second; the 16000 data bytes are 8000
        // two-byte samples, the same second.
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, ByteArray(16000))
        val handler = StateHandler(context, SettingsList(EditorMode.VESDK))
        val composition = handler[VideoCompositionSettings::class]
        composition.addVideoPart(VideoSegment(VideoSource.create(uri), 0L, 1_000_000_000L))
        val pcmData = AudioCompositionPCMData(handler)
        // Registered with the handler so that it hears the removal of the part below, which the
        // last assertion depends on.
        handler.register(pcmData)

        // The first fill opens the part's source, so exactly one cache entry must exist
        // afterwards; single() fails on none or several.
        pcmData.fillBuffer(256, 0L, 8000)
        val cached = (field(pcmData, "pcmCaches") as Map<*, *>).values.single() as AudioPcmSource
        assertNotNull(field(cached, "decoder"))

        composition.removeVideoPart(composition.videoParts.single())
        assertNull(field(cached, "decoder"))
    }

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
}
