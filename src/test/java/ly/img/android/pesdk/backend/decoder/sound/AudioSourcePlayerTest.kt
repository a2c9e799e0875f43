/*
 * Plays a stub AudioDataSource through AudioSourcePlayer with ChannelSizedAudioTrack in place of
 * the AudioTrack shadow, and checks the size of the first array the player asks the source to
 * fill. The stub records each array size and returns the PCM position advanced by frames, dst.size
 * / channels.
 */
package ly.img.android.pesdk.backend.decoder.sound

import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChannelSizedAudioTrack::class])
class AudioSourcePlayerTest {

    /** The stereo track's minimum buffer is asked for two channels: 1024 frames of 2 samples. */
    @Test
    fun playsStereoBuffersSizedForTwoChannels() {
        val sizes = mutableListOf<Int>()
        // The read may happen off the test thread, so the test waits up to five seconds for the
        // first one and guards the list with a lock.
        val read = CountDownLatch(1)
        val source = object : AudioDataSource {
            override fun fillBuffer(bufferSize: Long, fromInNano: Long, sampleRate: Int) = Unit
            override fun readData(dst: ShortArray, fromInPCM: Long, sampleRate: Int, channels: Int): Long {
                synchronized(sizes) { sizes.add(dst.size) }
                read.countDown()
                return fromInPCM + dst.size / channels
            }
            override fun seek(timeInNano: Long) = Unit
            override fun release() = Unit
        }
        val player = AudioSourcePlayer(StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.VESDK)), source)

        player.play()
        assertTrue("no audio was read", read.await(5, TimeUnit.SECONDS))
        player.stop()

        // The shadow gives 1024 * 2 * 2 = 4096 bytes for two channels, which is 2048 shorts.
        assertEquals(2048, synchronized(sizes) { sizes.first() })
    }
}
