package editor

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

interface MediaSource {
    val videoSource: VideoSource
    val audioSource: AudioSource
    fun addListener(listener: MediaSourceListener)
    fun removeListener(listener: MediaSourceListener)
    /**
     * Times named InNano are nanoseconds; asSeekTime defaults to false, so callers omitting it get
     * the non-seek conversion.
     */
    fun getInternalPresentationTimeInNano(timeOfCurrentFrame: Long, asSeekTime: Boolean = false): Long

    val compositionStartInNano: Long
    val compositionEndInNano: Long
    val trimmedDurationInNano: Long
    val sourceDurationInNano: Long

    fun setTrimStart(start: Long)
    fun convertToCompositionTime(targetTime: Long): Long
    fun isPrepared(): Boolean
    val isLast: Boolean

    val trimStartInNano: Long

    val endTime: Long

    /** The following part of the composition, null for the last one. */
    val nextPart: MediaSource?

    /** The preceding part of the composition, null for the first one. */
    val previousPart: MediaSource?

    fun setTrimEnd(endTime: Long)
}
