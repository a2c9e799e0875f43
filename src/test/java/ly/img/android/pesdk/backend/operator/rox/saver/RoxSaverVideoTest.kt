package ly.img.android.pesdk.backend.operator.rox.saver

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.ui.panels.VideoPanelTesting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The video export: the save operation builds RoxSaverVideo, which drives the composition into the
 * encoder and muxer at the configured output.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowRecordingMuxer::class])
class RoxSaverVideoTest {
    // Made on first use: a test adds its encoders before the editor reads the codec list.
    private val testing by lazy { VideoPanelTesting() }
    private val handler get() = testing.handler
    private val saveState get() = handler[EditorSaveState::class]
    private val output = File(RuntimeEnvironment.getApplication().cacheDir, "export.mp4")

    /** Starts the editor's headless export and waits until it ended (done or failed). */
    private fun export() {
        testing.open(testing.video("clip", 3))
        handler[VideoEditorSaveSettings::class]
        saveState.outputUri = Uri.fromFile(output)
        var done = false
        saveState.exportWithCallback(RuntimeEnvironment.getApplication()) { _, _, _ -> done = true }
        val until = System.currentTimeMillis() + 60_000
        while (saveState.isExporting && saveState.exportError == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the export is still running", !saveState.isExporting || saveState.exportError != null)
    }

    @Test
    fun withoutEncoderTheExportFailsWithTheFactoryError() {
        export()
        val error = saveState.exportError
        assertTrue(error.toString(), error?.message?.contains("does not support video encoding") == true)
    }

    @After
    fun forgetCodecs() = forgetTheCodecList()

    @Test
    fun aThreeSecondExportMuxesOneVideoAndOneAudioTrackUpToThreeSeconds() {
        ShadowRecordingMuxer.tracks.clear()
        ShadowRecordingMuxer.samples.clear()
        addEncoders()
        export()
        assertNull(saveState.exportError)
        val tracks = ShadowRecordingMuxer.tracks
        assertEquals(2, tracks.size)
        val video = tracks.entries.single { it.value["mime"] == MediaFormat.MIMETYPE_VIDEO_AVC }
        assertEquals(listOf(1280, 720), listOf(video.value["width"], video.value["height"]))
        val audio = tracks.entries.single { it.value["mime"] == MediaFormat.MIMETYPE_AUDIO_AAC }

        val samples = ShadowRecordingMuxer.samples.toList()
        // 90 frames at 30 fps: 0 µs up to 2.9667 s.
        val frames = samples.filter { it.track == video.key }.map { it.timeUs }
        assertEquals((0 until 90).map { it * 1_000_000L / 30 }, frames)
        // AAC buffers of 8192 frames (0.186 s at 44.1 kHz) from 0 up to the last one before 3 s.
        val buffers = samples.filter { it.track == audio.key }.map { it.timeUs }
        assertEquals(0L, buffers.first())
        assertTrue(buffers.toString(), buffers.last() in 3_000_000L - 8192 * 1_000_000L / 44_100 until 3_000_000L)
        assertEquals(buffers.sorted(), buffers)
        // Robolectric's muxer writes the sample bytes into the configured output.
        assertEquals(samples.sumOf { it.size.toLong() }, output.length())
    }

    companion object {
        /** A device's encoders, AVC and AAC, in Robolectric's codec list (for the export here, editor tests and the host example). */
        fun addEncoders() {
            // An AVC encoder (level 5.1) for 64x64 up to 1920x1088 (Robolectric reads the range from these keys).
            addEncoder("test.avc.encoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64).apply {
                setInteger("max-width", 1920)
                setInteger("max-height", 1088)
            }, 1024)
            addEncoder("test.aac.encoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2), 32_768)
        }

        /** MediaCodecList keeps the list it read first: forgotten when a test changes it and after each test. */
        fun forgetTheCodecList() {
            ReflectionHelpers.setStaticField(MediaCodecList::class.java, "sAllCodecInfos", null)
            ReflectionHelpers.setStaticField(MediaCodecList::class.java, "sRegularCodecInfos", null)
        }

        /** An encoder known to the codec list and to Robolectric's MediaCodec, passing its input on. */
        private fun addEncoder(name: String, format: MediaFormat, bufferSize: Int) {
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).apply {
                        if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")) {
                            setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
                            setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                                level = MediaCodecInfo.CodecProfileLevel.AVCLevel51
                            }))
                        }
                    }.build()
                ).build()
            )
            ShadowMediaCodec.addEncoder(format.getString(MediaFormat.KEY_MIME), ShadowMediaCodec.CodecConfig(bufferSize, bufferSize) { input, output -> output.put(input) })
            forgetTheCodecList()
        }
    }
}
