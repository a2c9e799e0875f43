package app.audio

import android.os.Parcel
import android.os.Parcelable

/**
 * Base class for assets that can be imported in an audio resource item source's list.
 */
abstract class AudioAsset : Parcelable {
    interface ItemSource {
        fun getItem(i: Int): AudioAsset
        fun getCount(): Int
    }

    /**
     * The id unique to the project.
     */
    val itemId: String

    /**
     * The asset is fully loaded and ready to use.
     */
    var ready = false
        private set

    /**
     * The id, extended by the version of [textureSource] if one is set.
     */
    val id: String
        get() = textureSource?.let { "$itemId-v${it.major}_${it.minor}_${it.patch}" }
                ?: itemId

    /**
     * The version of the asset, if any.
     */
    open val textureSource: SemVersion?
        get() = null

    /**
     * Marks this asset as ready.
     */
    protected fun markReady() {
        ready = true
    }

    override fun describeContents() = 0
    /**
     * Two assets are equal when their class and itemId match. label and ready are ignored.
     */
    override fun equals(foo_bar: Any?): Boolean {
        if (this === foo_bar) return true
        return foo_bar != null && javaClass == foo_bar.javaClass
                && itemId == (foo_bar as AudioAsset).itemId
    }

    override fun hashCode(): Int {
        return itemId.hashCode()
    }

    /**
     * The order label, itemId, ready must match the Parcel constructor. Subclasses append their
     * own fields after these.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(itemId)
        dest.writeByte((if (ready) 1 else 0).toByte())
    }

    /**
     * The label of the asset.
     */
    var label: String? = null

    /**
     * The [Class] of your [AudioAsset].
     *
     * Implementations return the [Class] of their own class.
     */
    abstract fun getItemClass(): Class<out AudioAsset>

    /**
     * Creates an asset with the given unique id.
     */
    constructor(id: String) {
        itemId = id
    }

    protected constructor(parcel: Parcel) {
        label = parcel.readString()
        // Throws if the parcel holds no id.
        itemId = parcel.readString()!!
        ready = parcel.readByte().toInt() == 1
    }
}
