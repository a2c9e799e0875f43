package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import core.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This state model holds all information about the colorAdjustment UI.
 */
open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Constructs a new instance of [ColorAdjustmentSettings].
     */
    constructor() : super()

    /**
     * Creates an instance of [ColorAdjustmentSettings] from a parcel.
     *
     * @param parcel A parcel containing the information of previous color adjustments.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.GAMMA & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var gamma: Float by SettingPropertyImpl(
        1.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.BLACKS & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var blacks: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.WHITES & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var whites: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.SHADOW & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var shadow: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.CLARITY & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var clarity: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.EXPOSURE & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var exposure: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.CONTRAST & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var contrast: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.HIGHLIGHT & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var highlight: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.SHARPNESS & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var sharpness: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.SATURATION & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var saturation: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> Primitive.
     * - the notification message channels -> ColorAdjustmentSettings.BRIGHTNESS & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var brightness: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * A delegate which holds the following settings data:
     * - it's type -> Float
     * - it's revert strategy -> PRIMITIVE.
     * - the notification message channels -> ColorAdjustmentSettings.TEMPERATURE & ColorAdjustmentSettings.PREVIEW_DIRTY .
     */
    var temperature: Float by SettingPropertyImpl(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY")
    )

    /**
     * Creates a copy of the current instance of [ColorAdjustmentSettings].
     *
     * @return A copy of the current instance of [ColorAdjustmentSettings].
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // This only widens clone to public; any copying behaviour comes from ImglySettings.
        return super.clone()
    }

    /**
     * Restores the initial settings of the current instance of [ColorAdjustmentSettings].
     */
    fun reset() {
        // These values must match the defaults given to each delegate above, or reset would leave
        // a setting away from its initial state. A new setting needs a line here as well.
        gamma = 1.0f
        // Each assignment goes through its delegate, so reset posts the same per-setting and
        // PREVIEW_DIRTY notifications as individual edits would.
        blacks = 0.0f
        whites = 0.0f
        shadow = 0.0f
        clarity = 0.0f
        exposure = 0.0f
        contrast = 0.0f
        highlight = 0.0f
        sharpness = 0.0f
        saturation = 0.0f
        brightness = 0.0f
        temperature = 0.0f
    }

    /**
     * True if an adjustment takes effect: some value is away from its neutral default while the
     * adjustments feature is part of the editor.
     */
    fun isEffective(): Boolean = hasNonDefaults()

    /**
     * This is final so subclasses cannot detach the adjustments category from Feature.ADJUSTMENTS.
     */
    protected final override fun hasAdjustmentsCategory(): Boolean = hasFeature(Feature.ADJUSTMENTS)

    companion object {
        /**
         * Automatically called to create a new instance of [ColorAdjustmentSettings] from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {

            // This goes through the protected parcel constructor, which callers outside the class
            // hierarchy cannot call directly.
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                return ColorAdjustmentSettings(source)
            }

            // The slots start null and are filled by the caller.
            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
