package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.FrameAsset
import core.Feature
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class FrameSettings : AbsLayerSettings {

    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The [FrameAsset] which holds all information about the frame
     */
    private var frameConfigValue: FrameAsset by setting(
            defaultValue = FrameAsset.NONE,
            revertStrategy = RevertStrategy.PRIMITIVE
    )

    /**
     * The group id of the selected frame asset
     */
    private var groupId: Int by setting(
            defaultValue = -1,
            revertStrategy = RevertStrategy.PRIMITIVE
    )

    /**
     * The scale to apply on the frame
     */
    var frameScale: Float by setting(
            defaultValue = 0f,
            revertStrategy = RevertStrategy.PRIMITIVE,
            inheritance = "FrameSettings.FRAME_SCALE"
    )

    /**
     * The opacity of the frame layer
     */
    var frameOpacity: Float by setting(
            defaultValue = 1f,
            revertStrategy = RevertStrategy.PRIMITIVE,
            inheritance = "FrameSettings.FRAME_OPACITY"
    )

    val frameConfig: FrameAsset
        get() = frameConfigValue

    override fun getShowStateId(): Int
        = 0

    override fun createLayer(): FrameLayer = FrameLayer(settingsHandler, this)

    override fun getLayerName(): String = "imgly_tool_frame"

    override fun getAspectRatio(): Float {
        // Returns the shared companion value, not this instance's frameScale.
        return defaultScale
    }

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler)
        // Re-evaluates features once a state handler is attached.
        refreshFeatures()
    }

    final override fun isFeatureSupported(): Boolean {
        return hasFeature(Feature.FRAME)
    }

    override fun clone(): Any {
        return super.clone()
    }

    fun updateFrameConfig(transformSettings: TransformSettings, config: AssetConfig) {
        val targetAspect = transformSettings.aspect
        //Are we atm using a proper frame asset
        if (!frameConfigValue.hasFrame() && !frameConfigValue.matchesFrame(transformSettings.aspect)) {

            val filteredAssets = config.getAssetsOfType(FrameAsset::class.java)

            val newFrame =
                    // If we are already select a frame from a group which
                    // match the new aspect ratio we will take this
                    filteredAssets.firstOrNull { it.key == groupId && it.matchesFrame(targetAspect) }
                            // else we take the first one
                            ?: filteredAssets.first()

            frameConfigValue = newFrame
            notifyChange("FrameSettings.FRAME_CONFIG")
        }
    }

    /**
     * Also copies the asset's aspect into frameScale and records its group, so updateFrameConfig
     * can later stay within that group. A frame joins the layer list (so the preview and the export
     * draw it); "none" leaves it.
     */
    fun setFrameConfig(value: FrameAsset) {
        frameConfigValue = value
        frameScale = value.aspect
        groupId = value.key
        if (FrameAsset.NONE == value) layerList.clearLayer(this) else addToLayerList()

        notifyChange("FrameSettings.FRAME_CONFIG")
    }

    /**
     * Removes the frame: no frame asset, no group, full opacity.
     */
    fun resetFrame() {
        setFrameConfig(FrameAsset.NONE)
        groupId = -1
        frameOpacity = 1f
    }

    override fun canBeSelected(): Boolean
        = true

    override fun equals(other: Any?): Boolean {
        // Any two instances of the same runtime class compare equal; no setting is compared.
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false

        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {
        /**
         * Holds the default scale of the frame.
         */
        @JvmField
        var defaultScale = 1.1f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {

            override fun createFromParcel(source: Parcel): FrameSettings {
                return FrameSettings(source)
            }

            override fun newArray(size: Int): Array<FrameSettings?> {
                return arrayOfNulls(size)
            }

        }
    }
}
