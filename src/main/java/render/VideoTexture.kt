package render

import app.render.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A texture that shows the frame of a [VideoSource] at a requested time. The frame position is
 * tracked from the source's format (size, rotation, frame rate, duration); the pixels come from the
 * GPU, which here is a stand-in, so the uploaded frames stay blank.
 */
open class VideoTexture : GlTexture() {

    private var videoSource: VideoSource? = null
    private var formatInfo: VideoSource.FormatInfo? = null

    /** Index of the frame shown now, -1 while none was decoded. */
    private var frameIndex = -1L

    /** Binds the texture to [source]; the shown frame is dropped until the next decode. */
    fun setVideoSource(source: VideoSource?) {
        if (source != videoSource) {
            videoSource = source
            formatInfo = source?.fetchFormatInfo()
            frameIndex = -1L
            val size = formatInfo?.size
            setSize(size?.width ?: 0, size?.height ?: 0)
        }
    }

    fun hasFrame(): Boolean = frameIndex >= 0

    /** The clockwise rotation (degrees) the frames must be shown with. */
    fun rotation(): Int = formatInfo?.rotation ?: 0

    private val frameDurationInNano: Long
        get() {
            val rate = formatInfo?.frameRate?.takeIf { it > 0 } ?: VideoSource.DEFAULT_FRAME_RATE
            return 1_000_000_000L / rate
        }

    private fun frameIndexAt(timeInNano: Long): Long {
        val duration = formatInfo?.durationInNano ?: 0L
        val time = if (duration > 0) timeInNano.coerceIn(0L, (duration - 1).coerceAtLeast(0L)) else timeInNano.coerceAtLeast(0L)
        return time / frameDurationInNano
    }

    /**
     * Decodes the frame at [timeInNano] (for export, every frame in turn). [wait] asks to block until
     * the frame is there; the stand-in frame is there at once. False without a source.
     */
    open fun decodeAt(timeInNano: Long, wait: Boolean): Boolean {
        if (formatInfo == null) return false
        showFrame(frameIndexAt(timeInNano))
        return true
    }

    /**
     * Shows the frame at [timeInNano] for playback. True while the video has a frame at that time,
     * false without a source or past its end (playback of this source is over).
     */
    open fun requestFrameAt(timeInNano: Long): Boolean {
        val info = formatInfo ?: return false
        if (info.durationInNano > 0 && timeInNano >= info.durationInNano) return false
        val index = frameIndexAt(timeInNano)
        if (index != frameIndex) showFrame(index)
        return true
    }

    private fun showFrame(index: Long) {
        frameIndex = index
        finishUpload()
    }

    override fun isDynamic(): Boolean = true

    /** Drops the decoded frame and the source binding; the texture itself stays. */
    open fun releaseDecoder() {
        frameIndex = -1L
    }
}
