package audio.transcode

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.context.AppContextHolder
import java.io.IOException
import java.nio.ByteBuffer

/**
 * An MP4 file written by a [MediaMuxer] for several stages ([AudioStage]) at once. Each stage
 * registers with [addEncoder] and adds its one track when its encoder knows its output format;
 * the muxer starts when all registered stages added their track, so no stage writes before the
 * last one is known. Writes come from the stages' threads and are serialized here.
 *
 * @param outputUri a file (`file:` or a plain path) or a content uri opened for writing.
 * @param orientationHint the rotation (degrees) players apply to the video.
 */
class MediaMuxerWriter @Throws(IOException::class) constructor(outputUri: Uri, orientationHint: Int) {

    private val descriptor: ParcelFileDescriptor?
    private val muxer: MediaMuxer
    private val lock = Any()
    private var stageCount = 0
    private var trackCount = 0
    private var finished = false

    /** True from the start of the muxer (all tracks added) until [finish]. */
    @Volatile
    var isStarted = false
        private set

    init {
        val path = outputUri.path
        if ((outputUri.scheme == null || outputUri.scheme == "file") && path != null) {
            descriptor = null
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } else {
            descriptor = AppContextHolder.getAppContext().contentResolver.openFileDescriptor(outputUri, "rw")
                ?: throw IOException("Can not open $outputUri for writing")
            muxer = try {
                MediaMuxer(descriptor.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } catch (e: IOException) {
                descriptor.close()
                throw e
            }
        }
        setOrientation(orientationHint)
    }

    /** Registers a stage that will add one track; the muxer waits for it before it starts. */
    fun addEncoder(stage: AudioStage) {
        synchronized(lock) {
            check(!isStarted) { "The muxer already started, $stage comes too late" }
            stageCount++
        }
    }

    /** Adds the track of a stage; the last registered stage's track starts the muxer. */
    fun addTrack(format: MediaFormat): Int = synchronized(lock) {
        check(!finished) { "The muxer is finished" }
        val index = muxer.addTrack(format)
        trackCount++
        if (trackCount >= stageCount) {
            muxer.start()
            isStarted = true
        }
        index
    }

    /** Writes one encoded sample of [trackIndex]; samples after [finish] are dropped. */
    fun writeSampleData(trackIndex: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        synchronized(lock) {
            if (finished) return
            check(isStarted) { "The muxer has not started, track $trackIndex can not be written yet" }
            muxer.writeSampleData(trackIndex, buffer, info)
        }
    }

    /** The rotation (degrees: 0, 90, 180 or 270) players apply to the video; only before the start. */
    fun setOrientation(degrees: Int) {
        synchronized(lock) {
            if (!isStarted && !finished) muxer.setOrientationHint(((degrees % 360) + 360) % 360)
        }
    }

    /** Stops the muxer (which writes the file) and releases it; later calls do nothing. */
    fun finish() {
        synchronized(lock) {
            if (finished) return
            finished = true
            try {
                if (isStarted) muxer.stop()
            } finally {
                isStarted = false
                muxer.release()
                descriptor?.close()
            }
        }
    }
}
