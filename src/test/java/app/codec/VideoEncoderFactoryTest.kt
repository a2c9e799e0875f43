package app.codec

import android.media.MediaFormat
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEncoderFactoryTest {

    /** Robolectric's codec list is empty: the factory must give up with its error, not retry forever. */
    @Test
    fun withoutEncoderTheFactoryFailsWithItsError() {
        var error: Throwable? = null
        // A daemon thread, so that a factory looping forever fails the test without holding the JVM.
        val attempt = Thread {
            try {
                VideoEncoderFactory.findBestSession(1280, 720, 10_000_000, 30, 2, MediaFormat.MIMETYPE_VIDEO_AVC, false)
            } catch (e: Throwable) {
                error = e
            }
        }.apply { isDaemon = true; start() }
        attempt.join(10_000)

        assertFalse("the factory is still retrying", attempt.isAlive)
        assertTrue(error.toString(), error is RuntimeException && error!!.message!!.contains("does not support video encoding"))
    }
}
