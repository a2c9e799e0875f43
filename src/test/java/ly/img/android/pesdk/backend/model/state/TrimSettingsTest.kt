package ly.img.android.pesdk.backend.model.state

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrimSettingsTest {
    private val s = TimeUnit.SECONDS.toNanos(1)

    @Test
    fun startAndEndStayWithinMinAndMaxLength() {
        val trim = TrimSettings()
        trim.minDuration = 2 * s
        trim.maxDuration = 10 * s
        trim.endTime = 20 * s          // more than max after start 0
        assertEquals(10 * s, trim.endTime)
        trim.startTime = 9 * s         // would leave 1 s, min is 2 s
        assertEquals(8 * s, trim.startTime)
        assertEquals(2 * s, trim.duration)
        trim.endTime = 30 * s
        assertEquals(18 * s, trim.endTime)
        trim.startTime = 0L            // would give 18 s, max is 10 s
        assertEquals(8 * s, trim.startTime)
        trim.endTime = -1L             // up to the end of the video
        assertEquals(-1L, trim.endTime)
    }
}
