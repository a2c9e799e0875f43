package ly.img.android.pesdk.utils

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClampRulesTest {

    @Test
    fun clampLimitAndWrapRules() {
        // Settings intensities and sizes are kept in range.
        assertEquals(1f, MathUtils.clamp(1.4f, 0f, 1f), 0f)
        assertEquals(0.05, MathUtils.clamp(0.0, 0.05, 2.5), 0.0)
        assertEquals(7L, 3L.clamp(7L, 9L))
        // limit = at most, atLeast = at least (GIF frame index, trim times).
        assertEquals(0, MathUtils.min(1, 0))
        assertEquals(0L, MathUtils.atLeast(-5L, 0L))
        // Ping-pong time folding never goes negative.
        assertEquals(2L, MathUtils.wrap(-8L, 10L))
        // Elastic drag clamp: passes the bound by less than the range, hard clamp does not.
        val bounds = floatArrayOf(0f, 100f)
        val elastic = 150f.clampValue(bounds, 20f, true)
        assertTrue(elastic > 100f && elastic < 120f)
        assertEquals(100f, 150f.clampValue(bounds, 20f, false), 0f)
        assertEquals(50f, 50f.clampValue(bounds, 20f, true), 0f)
        assertEquals(1_500L, 1_500_000_000L.convertUnit(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS))
        // A keyboard at the bottom cuts the visible frame above it.
        val frame = Rect(0, 0, 100, 1000)
        MathUtils.excludeVerticalRange(frame, 700f, 1200f)
        assertEquals(700, frame.bottom)
        assertEquals(0, frame.top)
    }

    @Test
    fun timeFormatterShowsMinutesSecondsAndHours() {
        assertEquals("0:05", TimeFormatter.format(5_000_000_000L, TimeUnit.NANOSECONDS))
        assertEquals("1:05", TimeFormatter.format(65, TimeUnit.SECONDS))
        assertEquals("1:01:01", TimeFormatter.format(3661_000L, TimeUnit.MILLISECONDS))
        assertEquals("-0:30", TimeFormatter.format(-30, TimeUnit.SECONDS))
    }
}
