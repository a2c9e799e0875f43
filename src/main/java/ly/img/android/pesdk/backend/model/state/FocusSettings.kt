/*
 * Holds the focus effect's settings as delegated properties: mode, intensity, center, angle and
 * inner and outer radii, each with a default and primitive revert. The center, angle and radii
 * have private setters, so outside code changes them only together through setFocusValues.
 * setFocusValues stores the raw values and then sends position and gradient-radius change events.
 * Callers read the radii through the clamped getters, where the outer radius's lower bound follows
 * the clamped inner radius and the intensity. The Parcel constructor and CREATOR rebuild the
 * settings from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import core.Feature
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.MathUtils

open class FocusSettings : AbsLayerSettings {

    //region Enums
    enum class FocusMode {
        NO_FOCUS, RADIAL, MIRRORED, LINEAR, GAUSSIAN
    }
    //endregion

    constructor() : super()
    protected constructor(parcel: Parcel) : super(parcel)

    var focusAngle: Float by setting(
            defaultValue = 0f,
            revertStrategy = RevertStrategy.PRIMITIVE
    )
        private set
    var focusX: Double by setting(
            defaultValue = 0.5,
            revertStrategy = RevertStrategy.PRIMITIVE
    )
        private set
    var focusY: Double by setting(
            defaultValue = 0.5,
            revertStrategy = RevertStrategy.PRIMITIVE
    )
        private set
    private var focusInnerRadiusValue: Double by setting(
            defaultValue = 1.0 * 0.25,
            revertStrategy = RevertStrategy.PRIMITIVE
    )
    private var focusOuterRadiusValue: Double by setting(
            defaultValue = 1.0 * 0.5,
            revertStrategy = RevertStrategy.PRIMITIVE
    )
    var intensity: Float by setting(
            defaultValue = 0.5f,
            revertStrategy = RevertStrategy.PRIMITIVE,
            inheritance = "FocusSettings.INTENSITY"
    )
    var focusMode: FocusMode by setting(
            defaultValue = FocusMode.NO_FOCUS,
            revertStrategy = RevertStrategy.PRIMITIVE,
            inheritance = "FocusSettings.MODE"
    )

    override fun getShowStateId(): Int?
        = 0

    /**
     * A settings handler must be attached first, since the !! throws a NullPointerException when
     * it is null.
     */
    override fun createLayer(): LayerActions = FocusLayer(settingsHandler!!)

    override fun canBeSelected(): Boolean
        = true

    override fun clone(): Any {
        return super.clone()
    }

    final override fun isFeatureSupported(): Boolean {
        return hasFeature(Feature.FOCUS)
    }

    override fun getLayerName(): String? = null

    fun getClampedFocusInnerRadius(): Double {
        // Keeps the inner radius between STEP (0.01) and 1.5, so the default 0.25 passes
        // unchanged.
        return MathUtils.clamp(focusInnerRadiusValue, STEP, 1.5)
    }

    fun getClampedFocusOuterRadius(): Double {
        // The lower bound grows with intensity. With the defaults, inner 0.25 and intensity 0.5
        // give a minimum of 0.275, so an outer value of 0.5 stays 0.5 and a stored 0.1 reads as
        // 0.275.
        return MathUtils.clamp(focusOuterRadiusValue, getClampedFocusInnerRadius() + intensity / 20, 2.5)
    }

    /**
     * Stores all five values as given, without clamping. The two change events fire only after
     * every field is written, and the method returns this so calls can be chained.
     */
    fun setFocusValues(x: Double, y: Double, angle: Float, radius: Double, gradientRadius: Double): FocusSettings {
        this.focusX = x
        this.focusY = y
        this.focusAngle = angle
        this.focusInnerRadiusValue = radius
        this.focusOuterRadiusValue = gradientRadius

        notifyChange("FocusSettings.POSITION")
        notifyChange("FocusSettings.GRADIENT_RADIUS")

        return this
    }

    companion object {
        /**
         * 1/100 gives 0.01, the smallest inner radius getClampedFocusInnerRadius returns.
         */
        private val STEP = 1 / 100.toDouble()

        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {

            override fun createFromParcel(source: Parcel): FocusSettings {
                return FocusSettings(source)
            }

            override fun newArray(size: Int): Array<FocusSettings?> {
                return arrayOfNulls(size)
            }

        }
    }

}
