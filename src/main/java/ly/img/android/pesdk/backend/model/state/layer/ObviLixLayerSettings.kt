/*
 * Holds the revertible state of one sprite layer: size, padding, an inversion flag, a
 * BaseTextLayout config, text, a random seed and a color, each declared through an
 * ImglySettings.SettingValue delegate. Setters that change what is drawn fire event names prefixed
 * with "ObviLixLayerSettings.", the same prefix transformKey adds. createLayer pairs this object
 * with an ObviLixLayerRenderer. Size is stored unclamped; getClampedSizeValue and the relative
 * padding helpers derive their values from it.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.layer.ObviLixLayerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

import ly.img.android.pesdk.utils.MathUtils

import obvilix.BaseTextLayout

import core.Feature

/**
 * Sprite Layer Settings to define a ObviLix in the LayerList
 */
open class ObviLixLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  @Keep
  constructor(stickerConfig: BaseTextLayout) : this() {
    // The primary constructor runs first with a null parcel, then the config is stored directly,
    // so unlike setStickerConfig no CONFIG event is fired.
    stickerConfigValue = stickerConfig
  }

  /**
   * Not clamped on write; readers that need the bounded value use getClampedSizeValue.
   */
  private var sizeValue: Double by ImglySettings.SettingValue(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
  /**
   * Stored as a fraction of sizeValue: with the default size 0.75 and padding 0.1,
   * getRelativePadding returns 0.075.
   */
  var padding: Double by ImglySettings.SettingValue(0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.PADDING"), null, null, null, null, null)
  private var isObviLixInverted: Boolean by ImglySettings.SettingValue(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
  private var stickerConfigValue: BaseTextLayout? by ImglySettings.SettingValue<BaseTextLayout?>(null, BaseTextLayout::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null)

  var text: String by ImglySettings.SettingValue("", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

  /**
   * The default is read from System.nanoTime() when the delegate is created, so separate instances
   * usually start with different seeds; outside code changes it only through setSeed, which also
   * fires SEED.
   */
  var seed: Long by ImglySettings.SettingValue(System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private set

  /**
   * The color of the font of this ObviLix layer
   */
  var color: Int by ImglySettings.SettingValue(-1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.COLOR"), null, null, null, null, null)

  /**
   * Prefixes an event name with the name of this settings class.
   */
  override fun transformKey(event: String): String = "ObviLixLayerSettings." + event

  /**
   * Sets the padding relative to the current size value.
   */
  fun setRelativePadding(relativePadding: Double) {
    // Divides by the current size: relativePadding 0.15 with sizeValue 0.75 stores 0.2. A
    // sizeValue of 0 yields an infinite or NaN padding.
    padding = relativePadding / sizeValue
  }

  /**
   * Inverse of setRelativePadding, so it depends on sizeValue at the time of the call.
   */
  fun getRelativePadding(): Double = padding * sizeValue

  override fun clone(): Any {
    return super.clone()
  }

  /**
   * Throws if no stateHandler is attached yet.
   */
  override fun createLayer(): LayerActions = ObviLixLayerRenderer(stateHandler!!, this)

  fun setScaleFactor(scaleFactor: Double) {
    this.sizeFactor = scaleFactor
  }

  // Negative until a scale factor has been set.
  private var sizeFactor = -1.0

  /**
   * sizeFactor is a plain field rather than a SettingValue delegate, so it sits outside the
   * delegated state.
   */
  fun isScaleUnset(): Boolean = sizeFactor < 0

  /**
   * Get the ObviLix that holds the data about the style and settings of this ObviLix layer.
   */
  fun getStickerConfig(): BaseTextLayout = stickerConfigValue!!

  /**
   * Setup a new stickerConfig for this ObviLix layer and fire the config event.
   */
  fun setStickerConfig(stickerConfig: BaseTextLayout) {
    stickerConfigValue = stickerConfig
    // Fired after the assignment so listeners read the new config.
    fireEvent("ObviLixLayerSettings.CONFIG")
  }

  /**
   * Is this [ObviLixLayerSettings] inverted?
   */
  fun isInverted(): Boolean = isObviLixInverted

  fun setInverted(inverted: Boolean) {
    isObviLixInverted = inverted
    fireEvent("ObviLixLayerSettings.INVERT")
  }

  protected final override fun isFeatureEnabled(): Boolean
    = hasFeature(Feature.TEXT_DESIGN)

  override fun getAspectRatio(): Float
    = 1f

  override fun getLayerName(): String = "imgly_tool_text_design_options"

  /**
   * With the default bounds, 3.0 becomes 2.5 and 0.01 becomes 0.05.
   */
  fun getClampedSizeValue(): Double = MathUtils.clamp(sizeValue, minSize, maxSize)

  override fun canBeSelected(): Boolean {
    return false
  }

  /**
   * Sets position, size and rotation together and returns this for chaining; both events fire
   * once, after all fields are written. The size is stored unclamped.
   */
  open fun updateTransform(
      normalizedX: Double,
      normalizedY: Double,
      rotation: Float,
      sizeValue: Double
  ): ObviLixLayerSettings = also {
    setHasInitialPosition(true)
    setNormalizedX(normalizedX)
    setNormalizedY(normalizedY)
    this.sizeValue = sizeValue
    setRotationValue(rotation)

    fireEvent("ObviLixLayerSettings.SpriteLayer.POSITION")
    fireEvent("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  /**
   * Despite the name only the size changes, yet the same events as updateTransform are fired.
   */
  fun setPosition(sizeValue: Double) {
    this.sizeValue = sizeValue
    fireEvent("ObviLixLayerSettings.SpriteLayer.POSITION")
    fireEvent("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun setSeed(seed: Long?) {
    // A null seed throws a NullPointerException before anything is stored or fired.
    this.seed = seed!!
    fireEvent("ObviLixLayerSettings.SEED")
  }

  override fun canRotate() = true

  override fun getLayerPriority(): Int = 12

  companion object {
    /**
     * minSize and maxSize are mutable static fields shared by every instance, so changing them
     * alters getClampedSizeValue everywhere.
     */
    @JvmField
    var minSize: Double = 0.05
    @JvmField
    var maxSize: Double = 2.5

    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixLayerSettings> = object : Parcelable.Creator<ObviLixLayerSettings> {
      // Rebuilds an instance through the parcel constructor.
      override fun createFromParcel(source: Parcel) = ObviLixLayerSettings(source)

      override fun newArray(size: Int): Array<ObviLixLayerSettings?> = arrayOfNulls(size)
    }
  }
}
