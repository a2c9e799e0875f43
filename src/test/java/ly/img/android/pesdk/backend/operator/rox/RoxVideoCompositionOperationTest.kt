/*
 * Drives RoxVideoCompositionOperation through RoxOperator and watches VideoState's presentation
 * time. A Sink asks for a 64x36 preview area, so each render pulls a frame through the
 * composition. Renders while paused leave the time at 0. Three renders while playing move it on by
 * at least one frame, and pausing freezes it. Playing again repeats renders until isPlaying turns
 * false, which must happen within one frame after 1_000_000_000 ns.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.geometry.MultiRect
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.panels.VideoPanelTesting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import requests.CachedRequest
import requests.RenderRequest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The video composition as the preview source: while the video plays each rendered frame asks for
 * the next one, so the preview time advances frame by frame until the end of the last part.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxVideoCompositionOperationTest {
    class Sink : RoxGlOperation() {
        override fun doOperation(requested: RenderRequest): GlTexture? {
            val request = CachedRequest.obtain()
            // Preview mode is set on the request, and each render passes true to the operator.
            request.setPreviewMode(true)
            val area = MultiRect.obtain().also { it.set(0f, 0f, 64f, 36f) }
            request.setArea(area)
            area.releaseToPool()
            // The answer is dropped. The request only serves to pull a frame through the
            // composition.
            requestSourceAsTexture(request)
            request.recycle()
            return null
        }
        override fun getEstimatedMemoryConsumptionFactor() = 1f
    }

    private val testing = VideoPanelTesting()
    private val handler = testing.handler
    /**
     * by lazy builds the operator at its first use, which is inside the GL event of the first
     * render(), after the test has opened and loaded the video.
     */
    private val operator by lazy {
        RoxOperator(handler, true).apply { setOperations(RoxVideoCompositionOperation::class.java, Sink::class.java) }
    }

    private fun render() {
        val latch = CountDownLatch(1)
        var error: Throwable? = null
        GlObject.queueEvent {
            try {
                // One render per queued event, so each call to render() is a single frame step.
                operator.render(true)
            } catch (e: Throwable) {
                error = e
            } finally {
                latch.countDown()
            }
        }
        assertTrue("GL thread did not run", latch.await(20, TimeUnit.SECONDS))
        // A failure on the GL thread is rethrown on the test thread so it fails the test.
        error?.let { throw it }
    }

    @Test
    fun playingAdvancesThePreviewTimeFrameByFrameUntilTheEnd() {
        testing.open(testing.video("clip", 1))
        handler[LoadState::class].loadSource()
        handler[VideoEditorSaveSettings::class]
        val videoState = handler[VideoState::class]
        // frame is the value framesDurationInNano gives for 1 at 30.0. It is the minimum step
        // while playing and the tolerance at the end.
        val frame = VideoSource.framesDurationInNano(1, 30.0)

        render()
        render()
        // Two renders while paused leave the time at its start, 0.
        assertEquals("paused, the time stays", 0L, videoState.presentationTimeInNano)

        videoState.play()
        render()
        render()
        render()
        val advanced = videoState.presentationTimeInNano
        assertTrue("time advanced while playing: $advanced", advanced >= frame)

        videoState.pause()
        render()
        render()
        // While paused, further renders keep the time where playback left it.
        assertEquals(advanced, videoState.presentationTimeInNano)

        videoState.play()
        var rounds = 0
        // rounds++ < 200 caps the loop at 200 renders, so a playback that never ends fails the
        // assertion below instead of hanging.
        while (videoState.isPlaying && rounds++ < 200) render()
        assertFalse("playback ends at the end of the video", videoState.isPlaying)
        // The end time must be at least 1_000_000_000 ns and at most one frame past it.
        assertTrue("ends at ${videoState.presentationTimeInNano}", videoState.presentationTimeInNano in 1_000_000_000L..(1_000_000_000L + frame))
    }
}
