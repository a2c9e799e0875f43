package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.AudioItem
import core.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The audio track laid over the video (all times in nanoseconds).
 *
 * [startTimeInNanoseconds] is the position in the audio that plays at the start of the trimmed
 * video: above 0 the beginning of the audio is skipped, below 0 the audio starts after the video.
 * [getVolume] runs from -1 (only the sound of the video) over 0 (both alike) to 1 (only the
 * overlay); a muted video leaves only the overlay ([getMixVolume] is 1).
 *
 * Events: "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED" when another audio item is chosen,
 * "AudioOverlaySettings.START_TIME" when the start in the audio moves.
 */
class AudioOverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var audioItemValue: AudioItem? by SettingValue(null, AudioItem::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(AUDIO_OVERLAY_SELECTED))

    private var volumeValue: Float by SettingValue(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray())

    /** Where in the audio the trimmed video starts, see the class description. */
    var startTimeInNanoseconds: Long by SettingValue(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(START_TIME))

    /** The chosen audio, null for none. */
    fun getAudioItem(): AudioItem? = audioItemValue

    /** Chooses the audio; a new audio starts at its beginning. */
    fun setAudioItem(item: AudioItem?) {
        if (item != audioItemValue) {
            startTimeInNanoseconds = 0L
        }
        audioItemValue = item
    }

    /** The mix of video sound and overlay, -1..1 (see the class description). */
    fun getVolume(): Float = volumeValue

    fun setVolume(volume: Float) {
        volumeValue = volume.coerceIn(-1f, 1f)
    }

    /** The volume to mix with: 1 (only the overlay) while the video is muted, else [getVolume]. */
    fun getMixVolume(): Float = if (isVideoMuted()) 1f else volumeValue

    /**
     * The latest start that still fills the trimmed video with audio: the audio length minus the
     * trimmed length, at least 0; 0 while no audio is chosen or its length is unknown.
     */
    val maxStartTimeInNanoseconds: Long
        get() {
            val item = audioItemValue ?: return 0L
            val audioDuration = item.audioSource.fetchFormatInfo()?.durationInNanoseconds
                ?: item.resolvedDurationInSeconds.takeIf { it > 0 }?.let { it * NANOS_PER_SECOND }
                ?: return 0L
            return (audioDuration - trimmedDuration()).coerceAtLeast(0L)
        }

    override fun isFeatureEnabled(): Boolean = hasFeature(Feature.AUDIO)

    override fun describeContents(): Int = 0

    private fun isVideoMuted(): Boolean =
        stateHandler != null && hasFeature(Feature.TRIM) && getStateModel(TrimSettings::class.java).isMuted()

    private fun trimmedDuration(): Long =
        if (stateHandler != null && hasFeature(Feature.TRIM)) getStateModel(TrimSettings::class.java).duration else 0L

    companion object {
        const val AUDIO_OVERLAY_SELECTED = "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"
        const val START_TIME = "AudioOverlaySettings.START_TIME"

        private const val NANOS_PER_SECOND = 1_000_000_000L

        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel): AudioOverlaySettings = AudioOverlaySettings(source)
            override fun newArray(size: Int): Array<AudioOverlaySettings?> = arrayOfNulls(size)
        }
    }
}
