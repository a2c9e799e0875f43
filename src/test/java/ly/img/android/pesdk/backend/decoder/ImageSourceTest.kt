/*
 * Checks how ImageSource reads images from a file URI, a drawable resource and a parcel. Format
 * and size come from the source, and getBitmap does one of three things: it samples down by powers
 * of two, scales to fit a box exactly, or cuts a region from a rect the image is mapped onto.
 * Unreadable or absent inputs report unsupported, zero size and a null bitmap. Test PNGs are a
 * single solid colour, so any pixel inside the image has a known value.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes a solid-colour ARGB_8888 bitmap as a lossless PNG into a new temp file in the cache
     * directory. The file is not deleted afterwards.
     */
    private fun writePng(width: Int, height: Int, color: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val file = File.createTempFile("image", ".png", context.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun pngFileGivesSizeFormatAndSampledBitmaps() {
        val source = ImageSource.create(Uri.fromFile(writePng(400, 200, Color.RED)))

        assertTrue(source.isSupportedImage)
        assertEquals(ImageFileFormat.PNG, source.imageFormat)
        assertEquals(400, source.size.width)
        assertEquals(200, source.size.height)

        // Sampled by the largest power of two that keeps the bitmap at least as large as asked.
        val quarter = source.getBitmap(100, 50, false)!!
        // 400x200 asked for 100x50 takes a sample size of 4, which gives exactly 100x50.
        assertEquals(100, quarter.width)
        assertEquals(50, quarter.height)
        // For 150x60, a sample size of 4 would give a width of 100, under 150, so 2 is used
        // instead: 200x100.
        val half = source.getBitmap(150, 60, false)!!
        assertEquals(200, half.width)
        assertEquals(100, half.height)
        assertEquals(Color.RED, half.getPixel(10, 10))

        // Exact: scaled on to fit the box, aspect kept.
        val exact = source.getBitmap(150, 150, true)!!
        // The 150x150 box limits by width: 150/400 = 0.375, so the height of 200 becomes 75.
        assertEquals(150, exact.width)
        assertEquals(75, exact.height)

        // A region: the image covers 0..400 x 0..200, the crop its right half and beyond.
        val region = source.getBitmap(RectF(0f, 0f, 400f, 200f), RectF(200f, 0f, 600f, 200f))!!
        // The result has the crop's size at the rect's 1:1 scale, so it is 400 wide. Bitmap x 10
        // falls on image x 210, which is still red; x 390 falls on 590, outside the image, and
        // stays transparent.
        assertEquals(400, region.width)
        assertEquals(Color.RED, region.getPixel(10, 100))
        assertEquals(Color.TRANSPARENT, region.getPixel(390, 100))
    }

    @Test
    fun resourceGivesItsSizeAndSampledBitmap() {
        val source = ImageSource.create(resources.R.drawable.imgly_broken_or_missing_file)

        assertTrue(source.isSupportedImage)
        assertEquals(64, source.size.width)
        assertEquals(48, source.size.height)
        // 16x12 is a quarter of 64x48 on each side, so sampling by 4 gives it exactly.
        val bitmap = source.getBitmap(16, 12, false)!!
        assertEquals(16, bitmap.width)
        assertEquals(12, bitmap.height)
        assertEquals(ImageSource.create(resources.R.drawable.imgly_broken_or_missing_file), source)
    }

    @Test
    fun nonImagesAreUnsupported() {
        // The file has a .png name but text content, so the format is judged from the bytes, not
        // the extension.
        val text = File.createTempFile("notes", ".png", context.cacheDir).apply { writeText("not an image at all") }
        val source = ImageSource.create(Uri.fromFile(text))
        assertFalse(source.isSupportedImage)
        assertEquals(ImageFileFormat.UNSUPPORTED, source.imageFormat)
        assertNull(source.getBitmap(10, 10, false))

        // A file that was never written still gives a source, but it is unsupported and has zero
        // size.
        val missing = ImageSource.create(Uri.fromFile(File(context.cacheDir, "missing.png")))
        assertFalse(missing.isSupportedImage)
        assertEquals(0, missing.size.width)

        assertFalse(ImageSource.create(0x7f0fffff).isSupportedImage)
    }

    @Test
    fun parcelKeepsOrigin() {
        val source = ImageSource.create(Uri.fromFile(writePng(8, 8, Color.BLUE)))
        // Round-trips through a Parcel. setDataPosition(0) rewinds before reading, and the class
        // loader lets readParcelable find ImageSource.
        val parcel = android.os.Parcel.obtain()
        parcel.writeParcelable(source, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)
        parcel.recycle()
        assertNotNull(copy)
        assertEquals(source, copy)
        // The copy still reports the 8-pixel width of the file it came from.
        assertEquals(8, copy!!.size.width)
    }
}
