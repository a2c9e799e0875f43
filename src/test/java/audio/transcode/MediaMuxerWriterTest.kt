/*
 * Tests that MediaMuxerWriter starts only once every registered stage has added its track, rejects
 * samples before that, and ignores samples after finish. The file size shows which samples reached
 * the output.
 */
package audio.transcode

import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer

/** Robolectric's MediaMuxer writes the samples it gets to the file as they are. */
@RunWith(RobolectricTestRunner::class)
class MediaMuxerWriterTest {

    /**
     * Builds a buffer info for a sample at offset 0 with no flags.
     */
    private fun sample(size: Int, timeUs: Long) = MediaCodec.BufferInfo().apply { set(0, size, timeUs, 0) }

    @Test
    fun startsWhenEveryStageAddedItsTrackAndWritesTheirSamples() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "export.mp4")
        val writer = MediaMuxerWriter(Uri.fromFile(file), 90)
        writer.addEncoder(object : AudioStage {})
        // With two stages registered, two tracks must be added before the writer starts.
        writer.addEncoder(object : AudioStage {})

        val audio = writer.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2))
        assertFalse(writer.isStarted)
        assertThrows(IllegalStateException::class.java) {
            // Writing before the start is an error, not a silent drop.
            writer.writeSampleData(audio, ByteBuffer.allocate(16), sample(16, 0))
        }

        val video = writer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
        assertTrue(writer.isStarted)
        assertNotEquals(audio, video)

        writer.writeSampleData(audio, ByteBuffer.wrap(ByteArray(16) { 1 }), sample(16, 0))
        writer.writeSampleData(video, ByteBuffer.wrap(ByteArray(32) { 2 }), sample(32, 0))
        writer.finish()
        assertFalse(writer.isStarted)
        // Late samples of a stage still draining are dropped.
        writer.writeSampleData(video, ByteBuffer.wrap(ByteArray(8)), sample(8, 40_000))
        writer.finish()

        // Only the 16-byte audio sample and the 32-byte video sample were written, 16 + 32 = 48;
        // the late 8 bytes were not.
        assertEquals(48L, file.length())
    }
}
