package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Smart stickers show live data (such as the time or the place). Their data comes from a
 * [Provider] that runs only while the editor is in the foreground: the editor starts it on resume
 * and stops it on pause. The provider is not parcelled; it is set again where the editor is built.
 */
class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Supplies the live data of smart stickers. */
    interface Provider {
        fun start()
        fun stop()
    }

    /** True while the provider runs (between [startProvider] and [stopProvider]). */
    var isProviderRunning = false
        private set

    /** The data source; setting another one while running stops the old one and starts the new one. */
    var provider: Provider? = null
        set(value) {
            if (field === value) return
            val running = isProviderRunning
            if (running) stopProvider()
            field = value
            if (running) startProvider()
        }

    /** Starts the provider unless it runs already. */
    @Synchronized
    fun startProvider() {
        val current = provider ?: return
        if (!isProviderRunning) {
            isProviderRunning = true
            current.start()
        }
    }

    /** Stops the provider if it runs. */
    @Synchronized
    fun stopProvider() {
        if (isProviderRunning) {
            isProviderRunning = false
            provider?.stop()
        }
    }

    /** A configuration: not part of the undo history. */
    override fun b0(): Boolean = false

    override fun isUndoable(): Boolean = false

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel): SmartStickerConfig = SmartStickerConfig(source)
            override fun newArray(size: Int): Array<SmartStickerConfig?> = arrayOfNulls(size)
        }
    }
}
