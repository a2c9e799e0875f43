package app.audio

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.util.UUID

/**
 * This is the default implementation of an image sticker asset. A `StickerAsset` holds one sticker
 * image source, which may provide several variants.
 */
open class StickerAsset : AudioAsset {
  /** Returns the source object of the sticker.  */
  val source: ImageSource
  /**
   * May be null. It is parcelled as -1 in that case.
   */
  val options: StickerOptions?

  /**
   * Returns the number of available variants.
   *
   * @return The number of available variants.
   * @see ImageSource.getVariantCount
   */
  /**
   * The id of the [StickerGroup] this sticker is a variant of, or null; set by the group, so a
   * sticker layer given one variant can offer the group's other variants.
   */
  var groupId: String? = null

  open fun getCount(): Int {
    // Counts the variants of the one source, not the number of assets.
    return source!!.getVariantCount()
  }

  override fun getItemClass(): Class<out AudioAsset> {
    return StickerAsset::class.java
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Creates a StickerAsset with the given `identifier` and the image resource `stickerResId`.
   *
   * @param identifier The unique identifier of the sticker
   * @param stickerResId The resource id of the image
   * @param options Initialisation options
   */
  constructor(identifier: String?, stickerResId: Int, options: StickerOptions?) : super(identifier!!) {
    // A null identifier throws NullPointerException here.
    source = ImageSource.create(stickerResId)
    this.options = options
  }

  /**
   * Creates a StickerAsset with the given `identifier` and source `stickerSource`.
   *
   * @param identifier The unique identifier of the sticker
   * @param stickerSource The image source of the sticker to use
   * @param options Initialisation options with [StickerOptions.NO_OPTIONS] as the default
   */
  constructor(identifier: String?, stickerSource: ImageSource, options: StickerOptions? = StickerOptions.NO_OPTIONS) : super(identifier!!) {
    this.source = stickerSource
    this.options = options
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    val that = o as StickerAsset

    return (if (source != null) source == that.source else that.source == null) && options == that.options
  }

  override fun hashCode(): Int {
    var result = source.hashCode()
    // A null options contributes 0, per the Kotlin Any?.hashCode() extension.
    result = 31 * result + options.hashCode()
    return result
  }

  /**
   * Parcelable section
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(source, flags)
    // Stores the enum ordinal, so reordering StickerOptions constants changes the meaning of
    // already written parcels.
    dest.writeInt(if (options == null) -1 else options!!.ordinal)
  }

  protected constructor(`in`: Parcel) : super(`in`) {
    // A parcel holding a null source throws NullPointerException here.
    source = `in`.readParcelable(ImageSource::class.java.classLoader)!!
    val optionsValue = `in`.readInt()
    // -1 restores null. Any other value indexes values(), and one outside the range throws.
    options = if (optionsValue == -1) null else StickerOptions.values()[optionsValue]
  }

  /**
   * Options of image sticker assets.
   */
  enum class StickerOptions {
    /** A sticker with no options.  */
    NO_OPTIONS,
    /** A sticker that is opaque.  */
    SOLID_STICKER,
    /** A sticker that is color-able.  */
    COLORIZED_STICKER,
    /** A sticker that shows adjustment options.  */
    ADJUSTMENT_OPTIONS;

    companion object {
      /** This is the default solid option value.  */
      @JvmField
      var solidDefault: StickerOptions = SOLID_STICKER
      /** This is the default color-able option value.  */
      @JvmField
      var colorizedDefault: StickerOptions = COLORIZED_STICKER
    }
  }

  /**
   * Read when createFromUri and createFromSource are called, so changing it affects only assets
   * created afterwards.
   */
  companion object {
    /** This holds the default value for the sticker options.  */
    @JvmField
    var defaultOptions: StickerOptions = StickerOptions.NO_OPTIONS

    @JvmField
    val CREATOR: Parcelable.Creator<StickerAsset> = object : Parcelable.Creator<StickerAsset> {
      override fun createFromParcel(source: Parcel): StickerAsset {
        return StickerAsset(source)
      }

      override fun newArray(size: Int): Array<StickerAsset?> {
        return Array(size){null}
      }
    }

    /**
     * Creates an uploaded sticker asset from the given `uri`. The resulting asset is marked as
     * ready right away.
     *
     * @param uri The URI to the image to load
     * @return The uploaded sticker asset
     */
    @JvmStatic
    fun createFromUri(uri: Uri?): StickerAsset {
      val source: ImageSource? = ImageSource.create(uri)
      source!!.fixExifRotation()
      // A random UUID gives every upload a distinct identifier, even for the same URI.
      val asset: StickerAsset? = StickerAsset("imgly_upload_" + UUID.randomUUID(), source, defaultOptions)
      asset!!.markReady()
      return asset
    }

    /**
     * Creates an uploaded sticker asset from the given image source. The resulting asset is
     * marked as ready right away.
     *
     * @param imageSource The image source
     * @return The uploaded sticker asset
     */
    @JvmStatic
    fun createFromSource(imageSource: ImageSource): StickerAsset {
      // Same id scheme as createFromUri, so repeated calls with one source still give distinct
      // identifiers.
      val asset: StickerAsset? = StickerAsset("imgly_upload_" + UUID.randomUUID(), imageSource, defaultOptions)
      asset!!.markReady()
      return asset
    }
  }
}
