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

    fun getDurationInNano(): Long
    fun getPresentationTime(): Long
    fun getPositionInNano(): Long
    var seekPosition: Long

    fun setPositionInNano(position: Long)
    fun convertToSourceTime(targetTime: Long): Long
    fun isPrepared(): Boolean
    val isLast: Boolean

    fun getFrameDurationInNano(): Long

    fun getEndTime(): Long
}
