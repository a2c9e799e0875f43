/*
 * Holds the editable state of one image sticker layer: the chosen sticker asset, the selected
 * variant when that asset is a sticker group, its size and placement, and background-removal
 * flags. Most fields are delegated to ImglySettings.d_2, and changes are announced through h()
 * with event keys such as CONFIG. setStickerSource swaps the asset on a background task under
 * stickerLock. When the swap switches between GIF and non-GIF, it detaches the layer and holds
 * layerLock while doing so. createLayer resolves the current asset, then builds an animated GL
 * layer in VESDK mode or the plain image sticker layer otherwise.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import core.Feature
import core.EditorMode
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayer
import app.audio.StickerAsset as ImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.MathUtils
import app.audio.StickerGroup
import zs.BgRemovalSupport
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class ImageStickerLayerSettings @Keep constructor(parcel: Parcel? = null) :
  SpriteLayerSettings(parcel) {

  companion object {
    /**
     * Shared bounds for every instance, used only by getNormalizedStickerSize; being mutable
     * JvmFields, changing them affects all sticker layers at once.
     */
    @JvmField
    var minStickerSize = 0.05
    @JvmField
    var maxStickerSize = 2.5

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> =
      object : Parcelable.Creator<ImageStickerLayerSettings> {
        override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
          return ImageStickerLayerSettings(source)
        }

        override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
          return arrayOfNulls(size)
        }
      }
    private val notLoadedSticker = ImageStickerAsset(
      "sticker_not_loaded",
      ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait),
    )

    const val CONFIG = "ImageStickerLayerSettings.CONFIG"
    const val REMOVE_BACKGROUND = "ImageStickerLayerSettings.REMOVE_BACKGROUND"
    const val BG_REMOVAL_SUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"
    const val BG_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

    const val EXPORT_NAME = "imgly_tool_sticker_options"
  }

  /**
   * Flipped by toggleRemoveBackground.
   */
  var removeBackground: Boolean by ImglySettings.d_2(
    false,
    Boolean::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(REMOVE_BACKGROUND),
    null, null, null, null, null,
  )

  /**
   * Held only in memory, unlike variant, and used as the modulus in nextConfig. Starting at 1
   * means a single sticker keeps variant at 0, since (0 + 1) % 1 = 0.
   */
  private var configCount: Int = 1

  @Keep
  constructor(stickerConfig: ImageStickerAsset) : this() {
    stickerConfigValue = stickerConfig
    configCount = stickerConfig.getCount()
  }

  var serializeAspect: Double by ImglySettings.d_2(
    1.0,
    Double::class.javaObjectType,
    RevertStrategy.NONE,
    true,
    arrayOf(),
    null, null, null, null, null,
  )
  /**
   * Index of the selected entry inside a StickerGroup. getStickerConfig reads it, nextConfig
   * advances it and resolveConfig sets it.
   */
  private var variant: Int by ImglySettings.d_2(
    0,
    Int::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(),
    null, null, null, null, null,
  )

  /**
   * Held only in memory and UNKNOWN until setBgRemovalSupport is called.
   */
  private var removalSupport = BgRemovalSupport.UNKNOWN

  /**
   * Serialises setStickerSource tasks so concurrent source changes cannot interleave their writes
   * of stickerConfigValue, configCount and variant.
   */
  private val stickerLock = ReentrantLock()

  /** Swaps a grouped sticker for its group and selects the matching variant. */
  private fun resolveConfig(config: ImageStickerAsset): ImageStickerAsset {
    // Only an asset with a groupId is looked up, and the result is used only if it is a
    // StickerGroup.
    config.groupId?.let { groupId ->
      val stickerGroup = l()!!.G0(AssetConfig::class).getAssetById(
        ImageStickerAsset::class.java,
        groupId,
      ).let { it as? StickerGroup }
      // Example: a group holding items a, b and c, with config.id equal to b's id, sets variant to
      // 1 and returns the group. A missing, empty or non-matching group returns the original
      // config and leaves variant untouched.
      return stickerGroup?.let {
        val count = it.getCount()
        if (count > 0) {
          for (i in 0 until count) {
            if (it.getItem(i).id == config.id) {
              variant = i
              return@let it
            }
          }
        }
        config
      } ?: config
    }
    return config
  }

  private var stickerSizeValue: Double by ImglySettings.d_2(
    0.75,
    Double::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(),
    null, null, null, null, null,
  )

  open var stickerConfigValue: ImageStickerAsset? by ImglySettings.d_2<ImageStickerAsset?>(
    null,
    ImageStickerAsset::class.java,
    RevertStrategy.CLONE_REVERT,
    true,
    arrayOf(),
    null, null, null, null, null,
  )

  /**
   * For a stored StickerGroup this returns the item at variant, falling back to the stored value
   * when that item is null. With nothing stored, the !! throws.
   */
  open fun getStickerConfig(): ImageStickerAsset {
    val config = stickerConfigValue
    return (if (config is StickerGroup) {
      config.getItem(variant)
    } else null)
      ?: stickerConfigValue!!
  }

  /**
   * Example: a stored size of 3.0 yields 2.5, while the default 0.75 passes through unchanged.
   */
  fun getNormalizedStickerSize(): Double {
    return MathUtils.clamp(stickerSizeValue, minStickerSize, maxStickerSize)
  }

  override fun b0(): Boolean {
    return true
  }

  fun hasMultipleConfigs(): Boolean {
    return configCount > 1
  }

  /**
   * Example with three configs: variant 2 wraps to 0. CONFIG is then fired so listeners pick up
   * the new entry.
   */
  fun nextConfig() {
    variant = (variant + 1) % configCount
    h(CONFIG)
  }

  override fun transformKey(event: String): String {
    return "ImageStickerLayerSettings.$event"
  }

  fun getBgRemovalSupport(): BgRemovalSupport {
    return this.removalSupport
  }

  /**
   * For UNKNOWN or any other value, the field is updated but the else branch returns before h()
   * runs, so no event is sent.
   */
  fun setBgRemovalSupport(support: BgRemovalSupport) {
    removalSupport = support
    h(
      when (support) {
        BgRemovalSupport.YES -> BG_REMOVAL_SUPPORTED
        BgRemovalSupport.NO -> BG_REMOVAL_UNSUPPORTED
        else -> return
      },
    )
  }

  /**
   * Writes position, size and rotation, marks the initial position as set, and fires the position
   * and placement-invalid events. It returns this so calls can be chained.
   */
  open fun setPlacement(
    normalizedX: Double,
    normalizedY: Double,
    rotation: Float,
    size: Double,
  ): ImageStickerLayerSettings {
    setNormalizedX(normalizedX)
    setNormalizedY(normalizedY)
    stickerSizeValue = size
    setRotationValue(rotation)

    setHasInitialPosition(true)
    h("ImageStickerLayerSettings.SpriteLayer.POSITION")
    h("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  override fun createLayer(): LayerActions {
    // If resolving turned a grouped sticker into its group, the group is stored through
    // setStickerSource, which applies it on a background task rather than before this method
    // returns.
    val conf = resolveConfig(getStickerConfig())
    if (conf != getStickerConfig()) {
      setStickerSource(conf)
    }

    if (g0() == EditorMode.VESDK) {
      // Only ClassNotFoundException falls through to the default ImageStickerGlLayer layer.
      try {
        val cls = AnimatedStickerGlLayer::class.java
        return cls.getConstructor(
          ly.img.android.pesdk.backend.model.state.manager.StateHandler::class.java,
          ImageStickerLayerSettings::class.java,
        ).newInstance(
          l()!!,
          this,
        ) as LayerActions
      } catch (e: ClassNotFoundException) {
        // Falls back to the default sticker layer below.
      }
    }
    return ImageStickerGlLayer(l()!!, this)
  }

  open fun setStickerSource(rawValue: ImageStickerAsset) {
    object : ThreadUtils.Task(
      "Set_Sticker_Source" + System.identityHashCode(
        null,
      ),
    ) {
      override fun run() {
        stickerLock.withLock {
          val config = resolveConfig(
            rawValue,
          )
          // A change means the old and new sources differ in being GIF. A null previous value
          // counts as no change.
          val formatChanged = stickerConfigValue?.let {
            val toSetIsGif =
              config.source.getImageFormat() == ImageFileFormat.GIF
            val isGif =
              stickerConfigValue?.source?.getImageFormat() == ImageFileFormat.GIF
            toSetIsGif != isGif
          } ?: false

          // The layer is detached and layerLock is held while the values below are written; the
          // matching unlock and reattach happen after the write.
          if (formatChanged) {
            notifyDetached()
            layerLock.lock()
            clearLayer()
          }
          stickerConfigValue = config
          configCount = config.getCount()
          // config.getCount() must be above zero here, as Int modulo by zero throws; this keeps the old
          // variant inside the new group's range, e.g. variant 4 with 3 entries becomes 1.
          variant %= config.getCount()

          if (formatChanged) {
            layerLock.unlock()
            notifyAttached()
          }

          // Fired only after config, count and variant have all been updated.
          h(CONFIG)
        }
      }
    }.start()
  }

  fun toggleRemoveBackground() {
    removeBackground = !removeBackground
  }

  /**
   * Fixed square aspect, independent of serializeAspect.
   */
  override fun getAspectRatio(): Float {
    return 1f
  }

  override fun getLayerPriority(): Int {
    return 4
  }

  override fun canBeSelected(): Boolean {
    return false
  }

  override fun clone(): Any {
    return super.clone()
  }

  final override fun w0(): Boolean {
    return x(Feature.STICKER)
  }

  /**
   * Reported as EXPORT_NAME.
   */
  override fun getLayerName(): String {
    return EXPORT_NAME
  }

  override fun describeContents(): Int {
    return 0
  }
}
