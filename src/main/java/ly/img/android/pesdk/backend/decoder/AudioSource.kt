package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.context.AppContextHolder
import app.util.getIntOr
import app.util.getLongOr
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteOrder

/**
 * The audio of a file: an audio file given by uri, or the sound track of a [VideoSource]. Its
 * format is read through [MediaExtractor], its tags and cover through [MediaMetadataRetriever];
 * both are read once and kept.
 */
class AudioSource private constructor(
        private val uri: Uri,
        /** The video whose sound track this is, or null for an audio file. */
        val videoSource: VideoSource?
) : Parcelable {

    /** Tags of the audio; each is null when the file does not carry it. */
    class Metadata(val title: String?, val artist: String?, val album: String?, val cover: Bitmap?)

    /** The format of the first audio track. */
    class FormatInfo(
            val mimeType: String,
            val sampleRate: Int,
            val channelCount: Int,
            val durationInNanoseconds: Long,
            /** The index of the audio track in the container. */
            val trackIndex: Int
    ) {
        val durationInNano: Long
            get() = durationInNanoseconds

        val durationInSeconds: Int
            get() = (durationInNanoseconds / 1_000_000_000L).toInt()
    }

    private val lock = Any()
    @Volatile
    private var metadata: Metadata? = null
    @Volatile
    private var formatInfo: FormatInfo? = null
    @Volatile
    private var formatFetched = false

    /** The uri of the file holding the audio. */
    val sourceAsUri: Uri
        get() = uri

    /** A [MediaExtractor] opened on the file; the caller releases it. */
    @Throws(IOException::class)
    fun createExtractor(context: Context = AppContextHolder.getAppContext()): MediaExtractor {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
        } catch (e: Exception) {
            extractor.release()
            throw if (e is IOException) e else IOException(e)
        }
        return extractor
    }

    /**
     * The title, artist, album and embedded cover. Never null: a file without tags, or one that
     * cannot be read, gives a [Metadata] of nulls.
     */
    fun fetchMetadata(): Metadata {
        metadata?.let { return it }
        synchronized(lock) {
            metadata?.let { return it }
            return readMetadata().also { metadata = it }
        }
    }

    private fun readMetadata(): Metadata {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(AppContextHolder.getAppContext(), uri)
            val picture = retriever.embeddedPicture
            Metadata(
                    title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    cover = picture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            )
        } catch (e: RuntimeException) {
            Metadata(null, null, null, null)
        } finally {
            retriever.release()
        }
    }

    /** The format of the first audio track, or null if there is none. */
    fun fetchFormatInfo(): FormatInfo? {
        if (formatFetched) return formatInfo
        synchronized(lock) {
            if (!formatFetched) {
                formatInfo = readFormatInfo()
                formatFetched = true
            }
            return formatInfo
        }
    }

    private fun readFormatInfo(): FormatInfo? {
        val extractor = try {
            createExtractor()
        } catch (e: IOException) {
            return null
        }
        try {
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("audio/")) continue
                var durationUs = format.getLongOr(MediaFormat.KEY_DURATION, 0L)
                if (durationUs <= 0) durationUs = retrieveDurationUs()
                return FormatInfo(
                        mimeType = mime,
                        sampleRate = format.getIntOr(MediaFormat.KEY_SAMPLE_RATE, 0),
                        channelCount = format.getIntOr(MediaFormat.KEY_CHANNEL_COUNT, 0),
                        durationInNanoseconds = durationUs * 1000,
                        trackIndex = i
                )
            }
            return null
        } catch (e: RuntimeException) {
            return null
        } finally {
            extractor.release()
        }
    }

    private fun retrieveDurationUs(): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(AppContextHolder.getAppContext(), uri)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

    /** A decoder of the audio track, or null if there is none. */
    @Throws(IOException::class)
    fun createDecoder(): MediaDecoder {
        val info = fetchFormatInfo() ?: throw FileNotFoundException("No audio track in $uri")
        return MediaDecoder(createExtractor(), info.trackIndex)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioSource) return false
        return uri == other.uri && videoSource == other.videoSource
    }

    override fun hashCode(): Int = 31 * uri.hashCode() + (videoSource?.hashCode() ?: 0)

    override fun toString() = "AudioSource{uri=$uri}"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(videoSource, flags)
    }

    companion object {
        /** The byte order of the 16-bit PCM samples decoders hand out. */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.nativeOrder()

        @JvmStatic
        fun create(uri: Uri): AudioSource = AudioSource(uri, null)

        /** The sound track of [videoSource]. */
        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource = AudioSource(videoSource.sourceAsUri, videoSource)

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(parcel: Parcel): AudioSource {
                val uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
                val video = parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)
                return AudioSource(uri, video)
            }

            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }
    }
}
