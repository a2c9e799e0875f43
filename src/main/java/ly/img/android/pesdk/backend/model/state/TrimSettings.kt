package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Trim of a video (all times in nanoseconds) and its sound switch.
 *
 * The trim range is [startTime, endTime); an [endTime] below 0 means "up to the end of the video".
 * A set start or end is limited so the trimmed length stays within [minDuration] and [maxDuration]
 * (a [maxDuration] below 0 means no upper limit): the other end is kept, the set one moves no
 * further than the limits allow.
 *
 * Events: "TrimSettings.START_TIME", "END_TIME", "MUTE_STATE".
 */
class TrimSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** When the trim tool opens by itself before the other tools. */
    enum class TrimMode {
        /** Always open the trim tool first. */
        ALWAYS,

        /** Open it first only if the video is longer than [maxDuration]. */
        IF_NEEDED,

        /** Never open it by itself; the video is cut to the limits silently. */
        SILENT
    }

    var trimMode: TrimMode by SettingValue(TrimMode.IF_NEEDED, TrimMode::class.java, RevertStrategy.NONE, true, emptyArray())

    /** The shortest allowed trim length. */
    var minDuration: Long by SettingValue(0L, Long::class.javaObjectType, RevertStrategy.NONE, true, emptyArray())

    /** The longest allowed trim length, below 0 for no limit. */
    var maxDuration: Long by SettingValue(-1L, Long::class.javaObjectType, RevertStrategy.NONE, true, emptyArray())

    private var startValue: Long by SettingValue(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(START_TIME))

    private var endValue: Long by SettingValue(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(END_TIME))

    private var muteValue: Boolean by SettingValue(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(MUTE_STATE))

    override fun describeContents(): Int = 0

    /** Start of the trim; set values are limited to 0 and to the trim length limits towards the end. */
    var startTime: Long
        get() = startValue
        set(value) {
            var start = value.coerceAtLeast(0L)
            val end = endOrVideoEnd()
            if (end >= 0L) {
                // The length end - start must lie within min..max.
                start = start.coerceAtMost((end - minDuration).coerceAtLeast(0L))
                if (maxDuration >= 0L) start = start.coerceAtLeast(end - maxDuration)
            }
            startValue = start
        }

    /** End of the trim, below 0 for the end of the video; set values are limited to the length limits from the start. */
    var endTime: Long
        get() = endValue
        set(value) {
            if (value < 0L) {
                endValue = -1L
                return
            }
            var end = value.coerceAtLeast(startValue + minDuration)
            if (maxDuration >= 0L) end = end.coerceAtMost(startValue + maxDuration)
            val videoEnd = videoDuration()
            if (videoEnd > 0L) end = end.coerceAtMost(videoEnd)
            endValue = end
        }

    /** The trimmed length: from start to the end (or the end of the video); 0 while unknown. */
    val duration: Long
        get() = (endOrVideoEnd() - startValue).coerceAtLeast(0L)

    /** True if the sound of the video is off. */
    fun isMuted(): Boolean = muteValue

    fun setMuted(muted: Boolean) {
        muteValue = muted
    }

    /** The set end, or the composition length if no end is set; below 0 if neither is known. */
    private fun endOrVideoEnd(): Long = if (endValue >= 0L) endValue else videoDuration().takeIf { it > 0L } ?: -1L

    /** The length of the video composition, 0 while unknown or outside an editor. */
    private fun videoDuration(): Long =
        if (stateHandler != null && hasFeature(core.Feature.TRIM)) {
            try {
                getStateModel(VideoCompositionSettings::class.java).videoDuration
            } catch (e: NoClassDefFoundError) {
                0L
            }
        } else {
            0L
        }

    companion object {
        const val START_TIME = "TrimSettings.START_TIME"
        const val END_TIME = "TrimSettings.END_TIME"
        const val MUTE_STATE = "TrimSettings.MUTE_STATE"

        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)
            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }
}
