package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.roundToInt

/**
 * Stands in for the JNI library "native-jpeg" of [RoxSaverJPEG], which no repository serves. It
 * keeps the library's calls and does the encoding with Android's own JPEG encoder
 * ([Bitmap.compress]):
 * - [writeHeader] starts an image (one per buffer) and writes the start of the JPEG file, so the
 *   saver's EXIF step can put its segment behind it;
 * - [readChunkInSwappedOrder] reads the bound frame buffer, a tile converted to YCbCr and written
 *   transposed (width and height swapped), and puts it into the image, tiles in row-major order;
 * - [writeEOF] encodes the whole image and writes the rest of the file (tables, scan, end marker).
 * The image is held in memory until [writeEOF], unlike the library's streaming encoder.
 */
internal object NativeJpeg {

    private class Image(val width: Int, val height: Int, val tileWidth: Int, val tileHeight: Int, val quality: Int) {
        val pixels = IntArray(width * height)
        var chunk = 0
        val columns = (width + tileWidth - 1) / tileWidth
    }

    /** One image per saver, found by the buffer the saver passes to every call. */
    private val images: MutableMap<ByteArray, Image> = Collections.synchronizedMap(WeakHashMap())

    /** The library is part of this build: nothing to load. */
    fun loadLibrary() = Unit

    fun writeHeader(outputStream: OutputStream, buffer: ByteArray, imageWidth: Int, imageHeight: Int, tileWidth: Int, tileHeight: Int, quality: Int) {
        images[buffer] = Image(imageWidth, imageHeight, tileWidth, tileHeight, quality)
        // Start of image; the EXIF step writes its segment right after it.
        outputStream.write(0xFF)
        outputStream.write(0xD8)
        outputStream.flush()
    }

    fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray) {
        val image = images[buffer] ?: throw IllegalStateException("writeHeader was not called")
        // The bound frame buffer is tileHeight wide and tileWidth high (transposed tile).
        val readWidth = image.tileHeight
        val readHeight = image.tileWidth
        val data = ByteBuffer.allocateDirect(readWidth * readHeight * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, readWidth, readHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data)
        data.rewind()

        val left = (image.chunk % image.columns) * image.tileWidth
        val top = (image.chunk / image.columns) * image.tileHeight
        image.chunk++
        for (sx in 0 until image.tileWidth) {
            val x = left + sx
            if (x >= image.width) break
            for (sy in 0 until image.tileHeight) {
                val y = top + sy
                if (y >= image.height) break
                // Source pixel (sx, sy) was written to target pixel (sy, sx).
                val at = (sx * readWidth + sy) * 4
                val luma = data.get(at).toInt() and 0xFF
                val cb = (data.get(at + 1).toInt() and 0xFF) - 128
                val cr = (data.get(at + 2).toInt() and 0xFF) - 128
                image.pixels[y * image.width + x] = Color.rgb(
                    clamp(luma + 1.402f * cr),
                    clamp(luma - 0.344136f * cb - 0.714136f * cr),
                    clamp(luma + 1.772f * cb)
                )
            }
        }
    }

    fun writeEOF(outputStream: OutputStream, buffer: ByteArray) {
        val image = images.remove(buffer) ?: throw IllegalStateException("writeHeader was not called")
        val bitmap = Bitmap.createBitmap(image.pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
        val encoded = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, image.quality, encoded)
        bitmap.recycle()
        val bytes = encoded.toByteArray()
        // The start marker and the JFIF segment are already out (or replaced by EXIF): skip them.
        var at = 2
        while (at + 4 <= bytes.size && (bytes[at].toInt() and 0xFF) == 0xFF && (bytes[at + 1].toInt() and 0xFF) == 0xE0) {
            at += 2 + (((bytes[at + 2].toInt() and 0xFF) shl 8) or (bytes[at + 3].toInt() and 0xFF))
        }
        outputStream.write(bytes, at, bytes.size - at)
    }

    private fun clamp(value: Float) = value.roundToInt().coerceIn(0, 255)
}
