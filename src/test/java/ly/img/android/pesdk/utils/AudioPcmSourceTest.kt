/*
 * Feeds known 16-bit PCM tracks through Robolectric's media extractor into AudioPcmSource and
 * checks the samples that come out. It then checks AudioMixer's clipped sum and volume-scaled mix,
 * and resampling from 48 kHz mono to 44.1 kHz stereo. Tracks are registered per test, and the
 * @After reset clears them so that later tests start without them.
 */
package ly.img.android.pesdk.utils

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import audio.AudioMixer
import ly.img.android.pesdk.backend.decoder.AudioSource
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

/**
 * Known PCM tracks go through Robolectric's extractor and its pass-through decoder ("audio/raw"),
 * so AudioPcmSource decodes exactly the samples given here.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPcmSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun resetTracks() {
        // Registered tracks would otherwise remain for later tests.
        ShadowMediaExtractor.reset()
    }

    private fun track(name: String, sampleRate: Int, channels: Int, samples: ShortArray): AudioSource {
        val uri = Uri.fromFile(File(context.cacheDir, name))
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channels).apply {
            // The duration is in microseconds: frames * 1,000,000 / rate. For example, 48,000 mono
            // samples at 48 kHz give 1,000,000 µs.
            setLong(MediaFormat.KEY_DURATION, samples.size / channels * 1_000_000L / sampleRate)
        }
        // Two bytes per sample, in the byte order AudioSource expects for PCM.
        val bytes = ByteBuffer.allocate(samples.size * 2).order(AudioSource.PCM_BYTE_ORDER)
        bytes.asShortBuffer().put(samples)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, bytes.array())
        return AudioSource.create(uri)
    }

    /**
     * Reads in 256-frame steps and requires each read to advance exactly 256. Samples past the
     * requested length are dropped, so 3000 frames take 12 reads covering 3072 frames and the last
     * 72 are discarded.
     */
    private fun readAll(source: AudioPcmSource, frames: Int, sampleRate: Int, channels: Int): ShortArray {
        val out = ShortArray(frames * channels)
        val buffer = ShortArray(256 * channels)
        var position = 0L
        while (position < frames) {
            val start = position
            position = source.readData(buffer, position, sampleRate, channels)
            assertEquals(start + 256, position)
            for (i in buffer.indices) {
                val at = (start * channels + i).toInt()
                if (at < out.size) out[at] = buffer[i]
            }
        }
        return out
    }

    @Test
    fun mixingTwoDecodedSourcesGivesTheClippedSumAndVolumeScalesTheOverlay() {
        val frames = 3000
        val video = ShortArray(frames) { if (it % 2 == 0) 30_000 else (it % 1000 - 500).toShort() }
        val overlay = ShortArray(frames) { if (it % 2 == 0) 10_000 else (-(it % 700)).toShort() }
        val videoPcm = readAll(AudioPcmSource(track("video.raw", 44100, 1, video)), frames, 44100, 1)
        val overlayPcm = readAll(AudioPcmSource(track("overlay.raw", 44100, 1, overlay)), frames, 44100, 1)
        assertArrayEquals(video, videoPcm)
        assertArrayEquals(overlay, overlayPcm)

        val sum = videoPcm.copyOf().also { AudioMixer.mix(it, overlayPcm) }
        assertArrayEquals(ShortArray(frames) { (video[it] + overlay[it]).coerceIn(-32768, 32767).toShort() }, sum)
        // The first samples are 30,000 + 10,000 = 40,000, which clips to 32,767.
        assertEquals(32767.toShort(), sum[0])

        // Below 0 the overlay fades: at -0.5 it adds at half its level.
        val quieter = videoPcm.copyOf().also { AudioMixer.mixWithVolume(it, overlayPcm, -0.5f) }
        assertArrayEquals(ShortArray(frames) { (video[it] + overlay[it] * 0.5f).toInt().coerceIn(-32768, 32767).toShort() }, quieter)
        // At 1 only the overlay is left.
        assertArrayEquals(overlay, videoPcm.copyOf().also { AudioMixer.mixWithVolume(it, overlayPcm, 1f) })
    }

    @Test
    fun resamplingKeepsTheDurationAndMapsMonoToBothChannels() {
        // One second of mono at 48 kHz, read as stereo at 44.1 kHz.
        val source = AudioPcmSource(track("tone.raw", 48_000, 1, ShortArray(48_000) { 1000 }))
        // One second at 48 kHz is 44,100 frames at 44.1 kHz. Reading 46,000 frames leaves about
        // 1,900 silent frames past the end.
        val stereo = readAll(source, 46_000, 44_100, 2)

        val sounding = (0 until 46_000).count { stereo[it * 2] != 0.toShort() }
        assertTrue("$sounding frames sound", sounding in 44_099..44_101)
        // Frame 22,050 lies mid-second, so both stereo channels carry the mono value 1000.
        assertEquals(1000.toShort(), stereo[2 * 22_050])
        assertEquals(1000.toShort(), stereo[2 * 22_050 + 1])
        assertEquals(0.toShort(), stereo[2 * 45_000])
        // Converting index 44,100 to a time and back at the same rate returns the same count.
        assertEquals(44_100L, AudioPcmSource.calculateSampleCount(AudioPcmSource.indexToTime(44_100, 44_100), 44_100))
    }
}
