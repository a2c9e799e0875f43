/*
 * Builds tiny GIFs in memory and checks that GifTexture picks the frame for a time by summing
 * frame delays, wraps around after the last frame, and drops the old frame times when a new GIF is
 * loaded.
 */
package app.render

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GifTextureTest {

    /** A 1x1 GIF with one frame per delay (in 1/100 s). */
    private fun gif(vararg delays: Int): ByteArray = ByteArrayOutputStream().apply {
        write("GIF89a".toByteArray())
        write(byteArrayOf(1, 0, 1, 0, 0x80.toByte(), 0, 0))
        write(byteArrayOf(0, 0, 0, -1, -1, -1))
        for (delay in delays) {
            // The delay is written low byte first, then the high byte.
            write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0, delay.toByte(), (delay shr 8).toByte(), 0, 0))
            write(byteArrayOf(0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0))
            write(byteArrayOf(2, 2, 0x44, 0x01, 0))
        }
        write(0x3B)
    }.toByteArray()

    /**
     * Exposes the frame index and frame count of the decoded drawable for the assertions.
     */
    private class Probe : GifTexture() {
        val frame get() = gifDrawable!!.currentFrameIndex
        val frames get() = gifDrawable!!.numberOfFrames
    }

    @Test
    fun framesFollowTheTimeLineAndLoop() {
        val texture = Probe()
        texture.loadFromStream(ByteArrayInputStream(gif(10, 15, 10)))
        assertEquals(3, texture.frames)
        assertEquals(1, texture.loopCount) // width
        // Delays of 10, 15 and 10 give frames starting at 0, 100 and 250 ms over a 350 ms loop, so
        // 120 ms is frame 1 and 260 ms is frame 2.
        texture.seekTo(120)
        assertEquals(1, texture.frame)
        texture.seekTo(260)
        assertEquals(2, texture.frame)
        // 360 ms is 10 ms into the second loop: frame 0, shown as frame 1 unless asked for
        texture.seekTo(360)
        assertEquals(1, texture.frame)
        texture.seekTo(360, false)
        assertEquals(0, texture.frame)
    }

    @Test
    fun aNewGifReplacesTheFrameTimesOfTheFormerOne() {
        val texture = Probe()
        texture.loadFromStream(ByteArrayInputStream(gif(10, 15, 10)))
        texture.loadFromStream(ByteArrayInputStream(gif(20, 20)))
        // The new delays give 200 ms frames, so 150 ms is frame 0 and 250 ms is frame 1; the old
        // times would have given frame 1 and frame 2.
        texture.seekTo(150, false)
        assertEquals(0, texture.frame)
        texture.seekTo(250, false)
        assertEquals(1, texture.frame)
    }
}
