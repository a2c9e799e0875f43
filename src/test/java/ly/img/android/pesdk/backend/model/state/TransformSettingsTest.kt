package ly.img.android.pesdk.backend.model.state

import app.audio.AspectRatio
import app.geometry.MultiRect
import editor.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformSettingsTest {

    /** A 4000 x 3000 source without a load state. */
    private class Fixed : TransformSettings() {
        override fun sourceSize() = ImageSize(4000, 3000)
    }

    private fun crop(settings: TransformSettings): MultiRect = settings.getCachedCropRect(MultiRect.obtain())

    @Test
    fun cropFollowsAspectAndRotation() {
        val settings = Fixed()
        crop(settings).let { assertEquals(4000f, it.width(), 0.5f); assertEquals(3000f, it.height(), 0.5f) }
        assertFalse(settings.isAspectModified)

        settings.aspect = AspectRatio("imgly_crop_1_1", 1, 1)
        crop(settings).let {
            assertEquals(3000f, it.width(), 0.5f)
            assertEquals(3000f, it.height(), 0.5f)
            assertEquals(2000f, it.centerX(), 0.5f)
        }
        assertTrue(settings.isAspectModified)

        // Turned by 45 degrees, a square fits when its side times (cos + sin) stays within 3000.
        settings.e2(45f)
        crop(settings).let { assertEquals(3000f / Math.sqrt(2.0).toFloat(), it.width(), 1f) }

        // A 90 degree turn of a free crop swaps the sides (sizes are measured in the turned frame).
        settings.O1()
        settings.aspect = AspectRatio.DEFAULT
        settings.rotateClockwise()
        crop(settings).let { assertEquals(3000f, it.width(), 1f); assertEquals(4000f, it.height(), 1f) }
    }

    @Test
    fun turningKeepsAFreeCropAndRefitsAFixedAspect() {
        val settings = Fixed()
        settings.setCropRect(MultiRect.obtainWithBounds(100f, 200f, 1100f, 1700f))
        // The user's free crop turns with the image about its centre instead of being reset.
        settings.rotateClockwise()
        crop(settings).let {
            assertEquals(600f, it.centerX(), 0.5f); assertEquals(950f, it.centerY(), 0.5f)
            assertEquals(1500f, it.width(), 0.5f); assertEquals(1000f, it.height(), 0.5f)
        }
        // A square crop is fitted anew at the source centre.
        settings.aspect = AspectRatio("imgly_crop_1_1", 1, 1)
        settings.rotateClockwise()
        crop(settings).let { assertEquals(2000f, it.centerX(), 0.5f); assertEquals(3000f, it.width(), 0.5f) }
    }

    @Test
    fun straightenIsLimitedAndSetCropRectKeepsIt() {
        val settings = Fixed()
        settings.e2(80f)
        assertEquals(45f, settings.C1(), 0f)
        settings.O1()
        settings.setCropRect(MultiRect.obtainWithBounds(100f, 200f, 1100f, 1200f))
        crop(settings).let { assertEquals(100f, it.left, 0.5f); assertEquals(1200f, it.bottom, 0.5f) }
        // Through the transformation matrix the crop keeps its centre and size.
        val matrix = settings.transformationMatrix
        settings.getTransformedCropRect(matrix).let { assertEquals(600f, it.centerX(), 0.5f); assertEquals(1000f, it.width(), 0.5f) }
    }
}
