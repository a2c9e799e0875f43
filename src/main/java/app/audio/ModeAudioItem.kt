/*
 * An audio asset that carries a PlaybackMode. Its equality and hash depend only on the runtime
 * class and the mode, not on the item id. Its parcel form appends the mode's ordinal after the
 * base asset fields, and the parcel constructor reads them back in that same order.
 */
package app.audio

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import playback.PlaybackMode

@SuppressLint("ParcelCreator")
open class ModeAudioItem : AudioAsset {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ModeAudioItem> {
            override fun createFromParcel(parcel: Parcel) = ModeAudioItem(parcel)
            override fun newArray(size: Int): Array<ModeAudioItem?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The playback mode.
     */
    private val mode: PlaybackMode

    override fun getItemClass(): Class<out AudioAsset>
        = ModeAudioItem::class.java

    /**
     * Two items with different ids but the same class and mode compare equal, replacing the id
     * comparison of the base class.
     */
    override fun equals(foo_bar: Any?): Boolean {
        if (this === foo_bar) return true
        return foo_bar != null && javaClass == foo_bar.javaClass
                && mode == (foo_bar as ModeAudioItem).mode
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeInt(mode.ordinal)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        this.mode = parcel.readInt().let {
            // A stored -1 yields NORMAL. Any other value indexes values(), so the enum order has
            // to be the same when writing and reading.
            if (it == -1) PlaybackMode.NORMAL else PlaybackMode.values()[it]
        }
    }

    /**
     * The constructor for the [ModeAudioItem] class.
     *
     * @param id   The unique id of the item.
     * @param mode The playback mode.
     */
    constructor(id: String, mode: PlaybackMode) : super(id) {
        this.mode = mode
    }
}
