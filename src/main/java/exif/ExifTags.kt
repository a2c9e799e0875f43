package exif

import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * EXIF tags and the JPEG segment work of the export: reading a file's APP1 "Exif" segment, setting
 * tag values in it and writing a JPEG stream with that segment.
 */
object ExifTags {

    /** Tags the export sets, with their TIFF tag number. */
    enum class Keys(val tag: Int) {
        ORIENTATION(0x0112)
    }

    private const val SOI = 0xD8
    private const val EOI = 0xD9
    private const val SOS = 0xDA
    private const val APP0 = 0xE0
    private const val APP1 = 0xE1
    private const val TIFF_SHORT = 3
    private val EXIF_ID = byteArrayOf('E'.code.toByte(), 'x'.code.toByte(), 'i'.code.toByte(), 'f'.code.toByte(), 0, 0)

    /** One marker segment: its marker and its payload (without marker and length). */
    private class Segment(val marker: Int, val payload: ByteArray)

    private fun isExif(payload: ByteArray) =
        payload.size >= EXIF_ID.size && EXIF_ID.indices.all { payload[it] == EXIF_ID[it] }

    /** Reads the next segment before the image data; null at SOS, EOI or the end of the stream. */
    private fun readSegment(input: DataInputStream): Segment? {
        var marker: Int
        try {
            if (input.readUnsignedByte() != 0xFF) throw IOException("No JPEG marker")
            do {
                marker = input.readUnsignedByte()
            } while (marker == 0xFF)
        } catch (e: EOFException) {
            return null
        }
        if (marker == SOS) return Segment(SOS, ByteArray(0))
        if (marker == EOI) return null
        val length = input.readUnsignedShort()
        val payload = ByteArray(length - 2)
        input.readFully(payload)
        return Segment(marker, payload)
    }

    /**
     * The payload of the first APP1 Exif segment of a JPEG stream ("Exif\0\0" + TIFF data), or null
     * if the stream is no JPEG or has none.
     */
    @JvmStatic
    fun readExifSegment(jpeg: InputStream): ByteArray? {
        val input = DataInputStream(jpeg.buffered())
        return try {
            if (input.readUnsignedShort() != 0xFF00 or SOI) return null
            while (true) {
                val segment = readSegment(input) ?: return null
                if (segment.marker == SOS) return null
                if (segment.marker == APP1 && isExif(segment.payload)) return segment.payload
            }
            @Suppress("UNREACHABLE_CODE")
            null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Sets single SHORT values of the first image directory (IFD0) of an Exif payload in place.
     * Tags the directory doesn't hold as such a value stay out.
     */
    @JvmStatic
    fun setShortValues(exif: ByteArray, values: Map<Keys, Short>) {
        if (values.isEmpty() || !isExif(exif) || exif.size < EXIF_ID.size + 8) return
        val tiff = EXIF_ID.size
        val little = exif[tiff] == 'I'.code.toByte()
        fun u16(at: Int) = if (little) (exif[at].toInt() and 0xFF) or ((exif[at + 1].toInt() and 0xFF) shl 8)
        else ((exif[at].toInt() and 0xFF) shl 8) or (exif[at + 1].toInt() and 0xFF)
        fun u32(at: Int) = if (little) u16(at) or (u16(at + 2) shl 16) else (u16(at) shl 16) or u16(at + 2)
        fun put16(at: Int, value: Int) {
            if (little) {
                exif[at] = value.toByte(); exif[at + 1] = (value shr 8).toByte()
            } else {
                exif[at] = (value shr 8).toByte(); exif[at + 1] = value.toByte()
            }
        }
        val ifd = tiff + u32(tiff + 4)
        if (ifd < tiff || ifd + 2 > exif.size) return
        val count = u16(ifd)
        for (i in 0 until count) {
            val entry = ifd + 2 + i * 12
            if (entry + 12 > exif.size) return
            val key = values.keys.firstOrNull { it.tag == u16(entry) } ?: continue
            if (u16(entry + 2) == TIFF_SHORT && u32(entry + 4) == 1) {
                put16(entry + 8, values.getValue(key).toInt() and 0xFFFF)
            }
        }
    }

    /**
     * Copies the JPEG stream [jpeg] to [output] with [exif] (an Exif payload, or null for none) as
     * the APP1 segment right after the start marker. The stream's own Exif segments are dropped,
     * and its JFIF segment too when Exif is written. The stream may also be just the head of a
     * JPEG (the rest is written later): it is copied up to its end.
     */
    @JvmStatic
    fun writeWithExif(jpeg: InputStream, exif: ByteArray?, output: OutputStream) {
        val input = DataInputStream(jpeg.buffered())
        if (input.readUnsignedShort() != 0xFF00 or SOI) throw IOException("No JPEG data")
        output.write(0xFF)
        output.write(SOI)
        if (exif != null) writeSegment(output, APP1, exif)
        while (true) {
            val segment = readSegment(input) ?: break
            if (segment.marker == SOS) {
                output.write(0xFF)
                output.write(SOS)
                input.copyTo(output)
                return
            }
            if (segment.marker == APP1 && isExif(segment.payload)) continue
            if (segment.marker == APP0 && exif != null) continue
            writeSegment(output, segment.marker, segment.payload)
        }
    }

    private fun writeSegment(output: OutputStream, marker: Int, payload: ByteArray) {
        val length = payload.size + 2
        output.write(0xFF)
        output.write(marker)
        output.write(length shr 8)
        output.write(length and 0xFF)
        output.write(payload)
    }
}
