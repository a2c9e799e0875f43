/*
 * Holds the revertible state of a text sprite layer: the text size, the bounding-box width and a
 * TextContent config, each declared through an ImglySettings.SettingValue delegate.
 * updateTextLayout applies a full transform in one call, clamping the text size and deriving the
 * width from it, then fires position, bounding-box and placement events. createLayer pairs this
 * object with a TextLayerRenderer.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

import app.audio.TextContent

import core.Feature

/**
 * Sprite Layer Settings to define a Text in the LayerList
 */
open class TextLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  @Keep
  constructor(stickerConfig: TextContent) : this() {
    this.stickerConfig = stickerConfig
  }

  private var stickerTextSizeValue: Double by ImglySettings.SettingValue(0.05, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
  /**
   * -1.0 is the value until updateTextLayout or setBoundingBoxWidth writes a width.
   */
  private var stickerWidthValue: Double by ImglySettings.SettingValue(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

  /**
   * The stickerConfig of this Text layer.
   */
  var stickerConfig: TextContent by ImglySettings.SettingValue(TextContent.NO_CONFIG, TextContent::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf("TextLayerSettings.CONFIG"), null, null, null, null, null)

  /**
   * Fires the config event without assigning a new config, for example after the existing
   * TextContent is changed in place.
   */
  open fun notifyConfigChanged() {
    fireEvent("TextLayerSettings.CONFIG")
  }

  /**
   * Prefixes an event name with the name of this settings class.
   */
  override fun transformKey(event: String): String = "TextLayerSettings." + event

  override fun clone(): Any {
    return super.clone()
  }

  /**
   * Throws if no stateHandler is attached yet.
   */
  override fun createLayer(): TextLayerRenderer = TextLayerRenderer(stateHandler!!, this)

  protected final override fun isFeatureEnabled(): Boolean
    = hasFeature(Feature.TEXT)


  override fun getAspectRatio(): Float
    = 1f

  override fun getLayerName(): String = "imgly_tool_text_options"

  override fun canRotate() = true

  override fun canBeSelected() = false

  override fun getLayerPriority(): Int = 12

  /**
   * With the default bounds, results lie in [0.01, 1.5].
   */
  fun getClampedTextSize(): Double = MathUtils.clamp(stickerTextSizeValue, minTextSize, maxTextSize)

  open fun updateTextLayout(
      normalizedX: Double,
      normalizedY: Double,
      rotation: Float,
      textSize: Double,
      scale: Double
  ): TextLayerSettings = also {
    setHasInitialPosition(true)
    setNormalizedX(normalizedX)
    setNormalizedY(normalizedY)
    setRotationValue(rotation)
    // The comparison uses the raw argument, so an out-of-range size such as 2.0 (stored as 1.5)
    // differs on every call and fires TEXT_SIZE each time.
    if (stickerTextSizeValue != textSize) {
      stickerTextSizeValue = MathUtils.clamp(textSize, minTextSize, maxTextSize)
      fireEvent("TextLayerSettings.TEXT_SIZE")
    }
    // When the size was clamped, the scale shrinks by the same ratio: textSize 2.0, stored 1.5,
    // scale 1.0 gives width 0.75. An in-range size gives a ratio of 1, so the width equals scale.
    // A textSize of 0 divides by zero.
    stickerWidthValue = stickerTextSizeValue / textSize * scale

    fireEvent("TextLayerSettings.SpriteLayer.POSITION")
    fireEvent("TextLayerSettings.BOUNDING_BOX")
    fireEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  /**
   * Sets the width directly and leaves the text size unchanged.
   */
  fun setBoundingBoxWidth(boundingBoxWidth: Double) {
    stickerWidthValue = boundingBoxWidth
    fireEvent("TextLayerSettings.BOUNDING_BOX")
    fireEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun getStickerWidth() = stickerWidthValue

  companion object {
    /**
     * Mutable static bounds shared by every instance; they apply both to getClampedTextSize and to
     * the clamp in updateTextLayout.
     */
    @JvmField
    var minTextSize: Double = 0.01
    @JvmField
    var maxTextSize: Double = 1.5

    @JvmField
    val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
      // Rebuilds an instance through the parcel constructor.
      override fun createFromParcel(source: Parcel) = TextLayerSettings(source)

      override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
    }
  }
}
