/*
 * Wraps a video source with a trim range of start and end times and lets it travel through a
 * Parcel. The secondary constructor builds the source from a Uri, while the Parcel constructor and
 * writeToParcel must agree on field order.
 */
package editor

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

open class VideoSegment(open val videoSource: VideoSource, startTime: Long = 0L, endTime: Long = -1L) :
    Parcelable {
    /**
     * The TrimRange start
     */
    open var startTime: Long = startTime

    /**
     * The TrimRange end
     */
    open var endTime: Long = endTime

    /**
     * Default TrimRange Constructor
     *
     * @param uri
     * the VideoItem URI
     * @param startTime
     * the TrimRange start
     * @param endTime
     * the TrimRange end
     */
    constructor(uri: Uri, startTime: Long = 0L, endTime: Long = -1L) : this(VideoSource.create(uri), startTime, endTime)


    /**
     * Reads the source, then the start, then the end, in the same order writeToParcel writes them;
     * the !! throws if the parcel holds a null source.
     */
    constructor(`in`: Parcel) : this(
        `in`.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
        `in`.readLong(),
        `in`.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep this order in step with the Parcel constructor, or start and end would be read into the
     * wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoSource, flags)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSegment> = object : Parcelable.Creator<VideoSegment> {
            override fun createFromParcel(source: Parcel): VideoSegment {
                return VideoSegment(source)
            }

            override fun newArray(size: Int): Array<VideoSegment?> {
                return arrayOfNulls<VideoSegment>(size)
            }
        }
    }

}
