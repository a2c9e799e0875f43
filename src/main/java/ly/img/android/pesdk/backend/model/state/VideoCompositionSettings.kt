package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import editor.MediaSource
import editor.MediaSourceListener
import editor.VideoSegment
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.WeakCallSet
import properties.notNullable
import core.Feature
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * This [SettingsModel] holds the state for a video composition edit
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var rebuildRequested: Boolean = false

    private val videoState: VideoState by lazy { getState(VideoState::class.java) }

    private val trimSettings: TrimSettings by lazy { getState(TrimSettings::class.java) }

    private var videosValue: DataSourceArrayList<MediaSource> by ImglySettings.ValueImpl(
        DataSourceArrayList(true),
        DataSourceArrayList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null,
        ::acquirePartListReadLock,
        ::releasePartListReadLock,
        ::acquirePartListWriteLock,
        ::releasePartListWriteLock
    )

    /**
     * Fair lock. Read locks are reentrant, so getPart can call findPartIndex while already holding
     * one.
     */
    private val partListLock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)

    protected fun requestRebuild() {
        rebuildRequested = true
    }

    /**
     * This method acquire a read lock for [videoParts].
     */
    fun acquirePartListReadLock() {
        partListLock.readLock().lock()
    }

    /**
     * This method release a read lock for [videoParts].
     */
    fun releasePartListReadLock() {
        partListLock.readLock().unlock()
    }

    /**
     * This method acquire a write lock for [videoParts].
     */
    private fun acquirePartListWriteLock() {
        partListLock.writeLock().lock()
    }

    /**
     * This method release a write lock for [videoParts].
     */
    private fun releasePartListWriteLock() {
        partListLock.writeLock().unlock()
    }

    /**
     * Returns the part which is shown at the given time, or null if there is none.
     *
     * This method is thread safe, but the returned [MediaSource] is not. Call [acquirePartListReadLock]
     * around its use to prevent a race condition.
     *
     * @param time composition time in nanoseconds
     * @param firstVideoNanoOffset index offset from the part found at [time]
     * @param pingPongLoopMode loops [time] and the resulting index inside the trimmed range
     * @param isVideoExport ignores the trim range
     *
     * @return The matching part or null.
     */
    fun getPart(
        time: Long,
        firstVideoNanoOffset: Int = 0,
        pingPongLoopMode: Boolean = false,
        isVideoExport: Boolean = false
    ): MediaSource? = partListLock.read {
        videoParts.getOrNull(findPartIndex(time, firstVideoNanoOffset, pingPongLoopMode, isVideoExport))
    }

    private fun findPartIndex(
        time: Long,
        firstVideoNanoOffset: Int,
        pingPongLoopMode: Boolean,
        isVideoExport: Boolean
    ): Int = partListLock.read {
        // Find start end and end time to loop in
        val listStartTime = if (isVideoExport) 0L else trimSettings.startTime

        // A negative trim end means no end trim, so the whole composition duration is used.
        val listEndTime = trimSettings.endTime
            .takeIf { !isVideoExport && it >= 0 } ?: videoDuration

        // Ping-pong folds the time into the trim range, e.g. trim 0..9s and time 11s give (11 - 0)
        // % 9 + 0 = 2s. Otherwise a time outside the inclusive range yields -1.
        val rotatedTime =
            if (pingPongLoopMode) (time - listStartTime) % (listEndTime - listStartTime).coerceAtLeast(1) + listStartTime
            else time.takeIf { it in listStartTime..listEndTime }
                ?: return -1// Do not return anything if out of range

        var partTime = 0L

        var end = -1
        var start = -1
        var option = -1

        // Find the cut out of interest
        (videoParts.size - 1).takeIf { it >= 0 }?.also { lastIndex ->
            for (index in 0..lastIndex) {
                // partTime is the composition start of this part. With part lengths 2s, 3s and 4s
                // the starts are 0, 2s and 5s, so 3s selects index 1.
                videoParts[index].let { part ->
                    if (part.compositionEndInNano >= listStartTime && start == -1) start = index
                    if (partTime <= listEndTime) end = index
                    if (partTime <= rotatedTime) option = index

                    partTime += part.trimmedDurationInNano
                }
            }
        }

        // Return -1 if the time is not found in this.videoParts
        if (option < 0) return -1

        val pos =
            if (pingPongLoopMode)
                // coerceAtLeast(1) keeps the range size positive even when end is before start.
                MathUtils.wrap(option + firstVideoNanoOffset - start, (end - start + 1).coerceAtLeast(1)) + start
            else
                option + firstVideoNanoOffset

        // If the given offset position is out of range then return -1
        if (pos !in start..end) return -1

        // Return the index of the part
        pos
    }

    /**
     * All [MediaSource] items(parts) of this composition in the correct order behind each other.
     *
     * You can call [acquirePartListReadLock] and [releasePartListReadLock] around the use of the list
     * to ensure the parts do not change in the meantime.
     */
    val videoParts: List<MediaSource>
        get() {
            return videosValue
        }

    /**
     * Over all video duration
     */
    val videoDuration: Long
        get() = (videoParts.lastOrNull()?.compositionEndInNano ?: 0) - (videoParts.firstOrNull()?.compositionStartInNano ?: 0)

    /**
     * Returns true if the composition has more than one part, or if its first part
     * differs from the loaded video or is trimmed.
     */
    override fun isModified(): Boolean {
        val loadState = getState(LoadState::class.java)
        val loadedSource = loadState.getVideoSource()

        val firstVideoPart = videoParts.firstOrNull()

        val isListLongerThanOne = videoParts.size > 1

        // isPrepared() being true means the single part is trimmed.
        return isListLongerThanOne ||
                firstVideoPart != null && (firstVideoPart.videoSource != loadedSource || firstVideoPart.isPrepared())
    }

    /**
     * Add a part at the end
     */
    fun addVideoPart(videoPart: VideoSegment) {
        // This runs before the feature check, so the load source is set even when the part is not
        // added.
        if (videosValue.isEmpty()) {
            val loadSettings = getStateModel(LoadSettings::class)
            // If the image load state is not set, we can set it by the video
            if (loadSettings.source == null) {
                loadSettings.source = videoPart.videoSource.sourceAsUri
            }
        }

        // Parts are only added while the composition feature is enabled
        if (hasVideoComposition()) {
            partListLock.write {
                videosValue.add(VideoSettingsPart(videoPart).apply {
                    settings = this@VideoCompositionSettings
                })
            }
            // Notifications and time updates run after the write lock is released.
            updateVideoStateTimes()
            notifyKeyChanged("VideoCompositionSettings.VIDEO_ADDED")
            notifyKeyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
    }

    /**
     * Move a existing part to a new position
     */
    fun moveVideoPart(part: MediaSource, toPosition: Int) {
        partListLock.write {
            // toPosition counts in the list without the part, so it must lie within 0..size after
            // removal.
            videosValue.remove(part)
            videosValue.add(toPosition, part)
        }
        notifyKeyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /**
     * Remove a existing part
     */
    fun removeVideoPart(part: MediaSource?) {
        // Null is ignored. Notifications fire even if the part was not in the list.
        if (part != null) {
            partListLock.write {
                videosValue.remove(part)
            }
            notifyKeyChanged("VideoCompositionSettings.VIDEO_REMOVED")
            notifyKeyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            updateVideoStateTimes()
        }
    }

    /**
     * The read lock is released before any write below, because ReentrantReadWriteLock cannot
     * upgrade a held read lock to a write lock and would block forever.
     */
    protected fun rebuildVideoParts() {
        acquirePartListReadLock()
        val firstPart = try {
            videoParts.firstOrNull()
        } finally {
            releasePartListReadLock()
        }

        // Existing parts are kept unless a rebuild was requested. A null loaded source returns
        // early and leaves the request pending, while an EMPTY source still clears it.
        if (!rebuildRequested && firstPart != null) return

        val loadState = getState(LoadState::class.java)
        val loadedSource = loadState.getVideoSource() ?: return

        if (loadedSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
            if (firstPart == null || firstPart.videoSource != loadedSource) {
                // Generate the video list with the new loaded video item
                partListLock.write {
                    videosValue.clear()
                    videosValue.add(VideoSettingsPart(VideoSegment(loadedSource)).apply {
                        settings = this@VideoCompositionSettings
                    })
                }
                notifyKeyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            } else if (firstPart.isPrepared()) {
                firstPart.setTrimStart(0L)
                firstPart.setTrimEnd(-1L)
            }

            updateVideoStateTimes()
        }
        rebuildRequested = false
    }

    override fun onLoadFinished() {
        super.onLoadFinished()
        val loadState = getState(LoadState::class.java)
        val loadedSource = loadState.getVideoSource()
        if (loadedSource != null && loadedSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY && videosValue.size == 0) {
            videosValue.add(VideoSettingsPart(VideoSegment(loadedSource)))
        }
        // Parts restored from a parcel have no settings yet. Without this, prev/next lookups
        // return null and every part starts at 0.
        videosValue.forEach {
            (it as VideoSettingsPart).settings = this
        }

        // An empty list gives -1 here, unlike updateVideoStateTimes, which uses 1.
        videoState.startTime = videoParts.lastOrNull()?.compositionEndInNano ?: -1L
    }

    final override fun hasVideoComposition(): Boolean = hasFlag(Feature.COMPOSITION)

    override fun clone(): Any = super.clone()

    private class VideoSettingsPart : DataSourceArrayList.Item<MediaSource>, Parcelable, MediaSource {
        // Maps composition time into source time. For a part starting at 5s with a trim start of
        // 1s, 6s gives 2s, optionally clamped to [trim start, endTime].
        override fun getInternalPresentationTimeInNano(time: Long, clamp: Boolean): Long {
            val start = time - compositionStartInNano + trimStartInNano
            return if (clamp) MathUtils.clamp(start, trimStartInNano, endTime) else start
        }

        // Inverse arithmetic: with the same part, 2s gives 2 + 5 - 1 = 6s.
        override fun convertToCompositionTime(time: Long): Long {
            return time + compositionStartInNano - trimStartInNano
        }

        // Returns false only when the part is untrimmed: start 0 and end equal to the full source
        // duration.
        override fun isPrepared(): Boolean =
            !(trimStartInNano == 0L && endTime == (videoSource.fetchFormatInfo()?.durationInNano ?: 0L))

        override val sourceDurationInNano: Long
            get() = videoSource.fetchFormatInfo()?.durationInNano ?: 0

        // The part length is the trim end minus the trim start. Without a positive end it is the
        // full source duration.
        override val trimmedDurationInNano: Long
            get() = if (endTime > 0) endTime - trimStartInNano else sourceDurationInNano

        override val nextPart: MediaSource?
            get() = settings?.let { it.partListLock.read { nextItem } }

        override val previousPart: MediaSource?
            get() = settings?.let { it.partListLock.read { previousItem } }

        // The composition end is the start plus the length.
        override val compositionEndInNano: Long
            get() = compositionStartInNano + trimmedDurationInNano

        // The composition start is the end of the previous part, computed recursively through all
        // earlier parts. This needs settings, or previousPart is null.
        override val compositionStartInNano: Long
            get() = previousPart?.compositionEndInNano ?: 0

        override val videoSource: VideoSource

        override val audioSource: AudioSource

        override var trimStartInNano: Long
            private set

        override var endTime: Long
            private set

        override fun setTrimStart(start: Long) {
            this.trimStartInNano = start
            notifyPartChanged()
        }

        override fun setTrimEnd(endTime: Long) {
            this.endTime = endTime
            notifyPartChanged()
        }

        private var previousItem: MediaSource? = null

        private var nextItem: MediaSource? = null

        override fun setPrev(item: MediaSource?) {
            previousItem = item
        }

        override fun setNext(item: MediaSource?) {
            nextItem = item
        }

        override val isLast: Boolean
            get() = nextPart == null

        private class PartListenerSet : WeakCallSet<MediaSourceListener>(), MediaSourceListener {
            override fun onSourceChanged(videoSource: MediaSource) {
                this@PartListenerSet.forEach {
                    it.onSourceChanged(videoSource)
                }
            }
        }

        private val listeners = PartListenerSet()

        override fun addListener(listener: MediaSourceListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: MediaSourceListener) {
            listeners.remove(listener)
        }

        // State times are updated before listeners run, so listeners see the new times.
        private fun notifyPartChanged() {
            settings?.also { it.updateVideoStateTimes() }
            listeners.onSourceChanged(this)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoSettingsPart> = object : Parcelable.Creator<VideoSettingsPart> {
                override fun createFromParcel(source: Parcel): VideoSettingsPart {
                    return VideoSettingsPart(source)
                }

                override fun newArray(size: Int): Array<VideoSettingsPart?> = arrayOfNulls(size)
            }
        }

        var settings: VideoCompositionSettings? by notNullable()

        override fun describeContents(): Int = 0
        // Only the source, trim start and trim end are written. Neighbours and listeners are not
        // kept.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(VideoSegment(videoSource, trimStartInNano, endTime), flags)
        }

        constructor(parcel: Parcel) : this(
            parcel.readParcelable<VideoSegment>(VideoSegment::class.java.classLoader)!!
        )

        constructor(videoPart: VideoSegment) {
            this.videoSource = videoPart.videoSource
            this.audioSource = AudioSource.create(videoSource)
            this.trimStartInNano = videoPart.startTime
            // Without a positive end time the whole source duration is used
            this.endTime = videoPart.endTime.takeIf { it > 0 }
                ?: (videoSource.fetchFormatInfo()?.durationInNano ?: 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel): VideoCompositionSettings {
                return VideoCompositionSettings(source)
            }

            override fun newArray(size: Int): Array<VideoCompositionSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * A negative trim end means untrimmed, so this resets the trim to the whole composition after
     * any list change. The start time becomes the last part's end minus 1, or 1 when empty.
     */
    private fun updateVideoStateTimes() {
        videoState.startTime = videoParts.lastOrNull()?.compositionEndInNano?.minus(1) ?: 1
        trimSettings.startTime = 0L
        trimSettings.endTime = -1L
        notifyKeyChanged("VideoCompositionSettings.VIDEO_START_TIME")
    }

}
