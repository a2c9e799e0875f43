package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.AspectRatio
import app.audio.AudioAsset
import app.audio.Font
import app.audio.FrameAsset
import app.audio.OverlayAsset
import callbacks.Callback
import filters.FilterAsset
import obvilix.ObviLixAssets
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * The assets the editor knows (filters, fonts, frames, overlays, stickers, crop aspects, …),
 * by asset class ([AudioAsset.getItemClass]) and id. UI items hold only an id and resolve their
 * asset here. A new config holds the "none" assets of each kind; the asset packs add theirs.
 */
open class AssetConfig : ImglySettings {
    private val lock = ReentrantReadWriteLock()
    private val assets = HashMap<Class<out AudioAsset>, LinkedHashMap<String, AudioAsset>>()

    constructor() : super() {
        for (asset in DEFAULT_ASSETS) {
            putAsset(false, asset)
        }
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        val count = parcel.readInt()
        for (i in 0 until count) {
            parcel.readParcelable<AudioAsset>(AudioAsset::class.java.classLoader)?.let { putAsset(true, it) }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val all = lock.read { assets.values.flatMap { it.values } }
        dest.writeInt(all.size)
        for (asset in all) {
            dest.writeParcelable(asset, flags)
        }
    }

    private fun putAsset(replace: Boolean, asset: AudioAsset): Boolean = lock.write {
        val ofType = assets.getOrPut(asset.getItemClass()) { LinkedHashMap() }
        if (!replace && ofType.containsKey(asset.itemId)) {
            false
        } else {
            ofType[asset.itemId] = asset
            true
        }
    }

    /**
     * Registers [asset] under its class and id. An asset with that id is replaced if [replace] is
     * true and kept otherwise.
     */
    fun addAsset(replace: Boolean, asset: AudioAsset) {
        if (putAsset(replace, asset)) {
            notifyKeyChanged("AssetConfig.ASSET_ADDED")
        }
    }

    /** Registers every asset of [list], see [addAsset]. */
    fun addAssets(replace: Boolean, list: Collection<AudioAsset>) {
        var added = false
        for (asset in list) {
            added = putAsset(replace, asset) || added
        }
        if (added) {
            notifyKeyChanged("AssetConfig.ASSET_ADDED")
        }
    }

    /** The asset of [type] with [id], or null if none is registered. */
    fun <T : AudioAsset> getAssetById(type: Class<T>, id: String?): T? {
        if (id == null) return null
        return lock.read {
            @Suppress("UNCHECKED_CAST")
            assets[type]?.get(id) as T?
        }
    }

    /** The assets of [type], in the order they were registered. */
    fun <T : AudioAsset> getAssetsOfType(type: Class<T>): List<T> = lock.read {
        @Suppress("UNCHECKED_CAST")
        (assets[type]?.values?.toList() ?: emptyList()) as List<T>
    }

    /** A lookup of the assets of [type] by id, reading the assets registered at the time of the call. */
    fun <T : AudioAsset> getAssetMap(type: Class<T>): Callback<T> = Callback { id -> getAssetById(type, id) }

    companion object {
        /**
         * The assets a new config holds: "no filter", "no frame", "no overlay", free crop, system font,
         * the text designs with their fonts, and the font, frame, overlay, filter and sticker packs.
         */
        private val DEFAULT_ASSETS: List<AudioAsset>
            get() = listOf(FilterAsset.NONE, FrameAsset.NONE, OverlayAsset.NONE, AspectRatio.DEFAULT, Font.SYSTEM_FONT) +
                CROP_ASPECTS + ObviLixAssets.all() + rs.FontPack.assets + ts.FramePack.assets + overlays.OverlayPack.assets +
                qs.FilterPack.assets + ws.ShapeStickers.assets + xs.SymbolStickers.assets + vesdkstickers.VesdkStickers.assets +
                extrastickers.ExtraStickers.assets

        /** The crop aspects the transform tool lists by default (UiConfigAspect), "imgly_crop_W_H". */
        private val CROP_ASPECTS: List<AspectRatio>
            get() = listOf(1 to 1, 16 to 9, 9 to 16, 4 to 3, 3 to 4, 3 to 2, 2 to 3)
                .map { (w, h) -> AspectRatio("imgly_crop_${w}_$h", w, h) }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(parcel: Parcel) = AssetConfig(parcel)
            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }
}
