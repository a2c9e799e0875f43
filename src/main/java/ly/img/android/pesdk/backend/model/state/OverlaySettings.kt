package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.OverlayAsset
import playback.PlaybackMode as BlendMode
import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils
import core.Feature

/**
 * This class holds the state of the overlays.
 *
 */
open class OverlaySettings(parcel: Parcel? = null) : AbsLayerSettings(
        parcel) {

    /**
     * Changing the asset notifies OverlaySettings.BACKDROP, not a key named after the property.
     */
    var overlayAsset: OverlayAsset by ImglySettings.PropertyValue(
            OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true,
            arrayOf("OverlaySettings.BACKDROP"), null, null, null, null, null)

    var blendMode: BlendMode by ImglySettings.PropertyValue(
            BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true,
            arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null)

    /**
     * Private backing value so public writes go through the clamp in intensity; the 0.5 default is
     * already in range.
     */
    private var overlayIntensity: Float by ImglySettings.PropertyValue(
            0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null)

    /**
     * The intensity of the overlay.
     * A value between 0.0 (no effect) and 1.0 (full effect) is valid, other values are clamped.
     */
    var intensity: Float
        get() = this.overlayIntensity
        set(value) {
            // Out-of-range values are clamped, not rejected: 1.4 is stored as 1.0 and -0.2 as 0.0.
            this.overlayIntensity = MathUtils.clamp(value, 0f, 1f)
        }

    /**
     * Final so subclasses cannot change gating; the overlay is available only when the OVERLAY
     * feature flag is set.
     */
    final override fun isFeatureAvailable(): Boolean {
        return hasFlag(Feature.OVERLAY)
    }

    override fun getLayerName(): String? = null

    override fun getShowStateId(): Int {
        return EditorShowState.defaultCanvasMode
    }

    override fun canBeSelected(): Boolean = true

    /**
     * @suppress
     */
    override fun getAspectRatio(): Float {
        // The overlay layer always reports a square aspect ratio.
        return 1f
    }

    override fun createLayer() = OverlayLayer(settingsHandler, this)

    /**
     * Redraws after a change: the overlay joins the layer list when one is set (so the preview and
     * the export draw it), and the list is told that it must be drawn again.
     */
    fun updateLayer() {
        if (OverlayAsset.NONE != overlayAsset) {
            addToLayerList()
        }
        layerList.updateLayer(this)
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {

        /**
         * Default Parcelable Creator
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlaySettings> {
            // Restores the state through the parcel constructor, which passes the parcel to
            // AbsLayerSettings.
            override fun createFromParcel(source: Parcel): OverlaySettings {
                return OverlaySettings(source)
            }

            override fun newArray(size: Int): Array<OverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
