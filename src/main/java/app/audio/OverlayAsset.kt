package app.audio

import android.os.Parcel
import android.os.Parcelable
import playback.PlaybackMode as BlendMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.ImageProgram

/**
 * An image overlay asset represents an image asset that is usually used as a overlay for photos.
 * Image overlay assets support a blend mode and an opacity value.
 */
open class OverlayAsset : AudioAsset {
  /**
   * The opacity value the asset should be blended with. Defaults to 0.5.
   */
  var opacity : Float = 0.5f
    /**
     * Set only by the constructors, so it stays fixed after creation.
     */
    private set
  /**
   * Returns the blend mode to use. Default is [BlendMode.NORMAL].
   *
   * @return The blend mode to use.
   */
  var blendMode : BlendMode = BlendMode.NORMAL
    private set
  /** Returns the source object of the image overlays.  */
  val source : ImageSource

  override fun getItemClass() : Class<out AudioAsset> {
    return OverlayAsset::class.java
  }

  override fun describeContents() : Int {
    return 0
  }

  /**
   * Initialises an image overlay asset with the given resource `id`, the given
   * `blendMode`, and `opacity`.
   *
   * @param identifier The unique identifier of this overlay
   * @param overlayResId The resource id of the image
   * @param defaultBlendMode The blend mode to use
   * @param opacity The opacity to use
   */
  constructor(identifier : String?, overlayResId : Int, defaultBlendMode : BlendMode, opacity : Float) : super(identifier!!) {
    source = ImageSource.create(overlayResId)
    this.blendMode = defaultBlendMode
    // Stored as given, with no clamping to any range.
    this.opacity = opacity
  }

  /**
   * Initialises an image overlay asset with the given `id`, the given `source`, the `blendMode`, and `opacity`.
   *
   * @param identifier The unique identifier of this overlay
   * @param overlaySource The image source of this overlay asset
   * @param defaultBlendMode The blend mode to use
   * @param opacity The opacity to use
   */
  constructor(identifier : String?, overlaySource : ImageSource, defaultBlendMode : BlendMode, opacity : Float) : super(identifier!!) {
    this.source = overlaySource
    this.blendMode = defaultBlendMode
    this.opacity = opacity
  }

  override fun equals(o : Any?) : Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    val that = o as OverlayAsset
    // Equality and hashCode look only at source, so blend mode and opacity do not distinguish
    // overlays.
    return source == that.source
  }

  override fun hashCode() : Int {
    return source.hashCode()
  }

  /*
   * Parcelable section
   */
  override fun writeToParcel(dest : Parcel, flags : Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(this.source, flags)
    dest.writeFloat(this.opacity)
    // Stores the enum ordinal, so reordering BlendMode constants changes the meaning of already
    // written parcels.
    dest.writeInt(blendMode.ordinal)
  }

  protected constructor(parcel : Parcel) : super(parcel) {
    // Reads source, opacity, blend mode in the order writeToParcel wrote them. A null source
    // throws NullPointerException.
    source = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    opacity = parcel.readFloat()
    blendMode = BlendMode.values()[parcel.readInt()]
  }

  /**
   * NONE uses full opacity with NORMAL blending on the ImageProgram.DEFAULT resource.
   */
  companion object {
    /**
     * This is used if no overlay should be used.
     */
    @JvmField
    val NONE : OverlayAsset = OverlayAsset("imgly_overlay_none", ImageProgram.DEFAULT, BlendMode.NORMAL, 1f)
    @JvmField
    val CREATOR : Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
      override fun createFromParcel(source : Parcel) : OverlayAsset {
        return OverlayAsset(source)
      }

      override fun newArray(size : Int) : Array<OverlayAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
