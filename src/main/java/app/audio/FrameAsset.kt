package app.audio

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.geometry.RectPool
import editor.ImageSize
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import sprite.Frame

/**
 * A FrameAsset represents the asset for a frame item. It is backed either by a [Frame], by a frame
 * image source or by an [AspectRatio] together with its image limits.
 */
open class FrameAsset : AudioAsset {
  /** Returns a boolean value indicating whether this frame is enabled.  */
  val isEnabled: Boolean
  val frameSource: ImageSource?
  val secondarySource: ImageSource?
  private val frame: AspectRatio?
  private var imageLimitRect: Rect?
  val key: Int
  /** Gets the underlying frame asset.  */
  val frameAsset: Frame?
  /** Returns the frame aspect.  */
  val aspect: Float
  /** Returns a boolean value indicating whether this frame asset is cropped.  */
  val isCropped: Boolean
  private var boundsRect: Rect? = null

  /** Returns a boolean value indicating whether this [FrameAsset] contains no content, a `FrameAsset`
   * will have content when [frameSource] or [frameAsset] holds a not null reference.
   */
  open fun hasNoContent(): Boolean {
    return frameSource == null && frameAsset == null
  }

  override fun getItemClass(): Class<out AudioAsset> {
    return FrameAsset::class.java
  }

  /**
   * Constructor.
   *
   * @param id The unique identifier of the frame.
   * @param sprite The sprite this frame asset is taken from.
   * @param aspect The aspect ratio of the frame asset.
   * @param isCropped Determines if the sprite is cropped.
   */
  @JvmOverloads
  constructor(id: String, sprite: Frame?, aspect: Float, isCropped: Boolean = false) : this(id, sprite, aspect, isCropped, Int.MIN_VALUE) {}

  /**
   * Constructor.
   *
   * @param id The unique identifier of the frame.
   * @param sprite The sprite this frame asset is taken from.
   * @param aspect The aspect ratio of the frame asset.
   * @param isCropped Determines if the sprite is cropped.
   * @param key The key of the frame (*Internal*).
   */
  private constructor(
          id: String,
          sprite: Frame?,
          aspect: Float,
          isCropped: Boolean,
          key: Int) : super(id) {
    // Only the sprite is kept here. With frameSource null, hasFrame() is true for every asset
    // built this way, so computeRatio() returns null for it.
    frameSource = null
    secondarySource = null
    imageLimitRect = null
    frame = null
    frameAsset = sprite
    this.isCropped = isCropped
    this.aspect = aspect
    isEnabled = false
    // The public constructors always pass Int.MIN_VALUE, so all such assets share one hash code
    // and are told apart only by equals.
    this.key = key
  }

  /**
   * A whole-image frame: one image laid over the crop, for crops of the given aspect.
   *
   * @param id The unique identifier of the frame.
   * @param frameSource The frame image.
   * @param frame The crop aspect the frame is made for.
   * @param aspect The frame scale set when the frame is picked.
   */
  constructor(id: String, frameSource: ImageSource, frame: AspectRatio, aspect: Float) : super(id) {
    this.frameSource = frameSource
    secondarySource = null
    imageLimitRect = null
    this.frame = frame
    frameAsset = null
    isCropped = false
    this.aspect = aspect
    isEnabled = true
    key = Int.MIN_VALUE
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other == null || javaClass != other.javaClass) {
      return false
    }
    val that = other as FrameAsset
    if (key != that.key) {
      return false
    }
    // Null-safe comparison: two null sources count as equal, and null never equals a non-null
    // source.
    if (if (frameSource != null) frameSource != that.frameSource else that.frameSource != null) {
      return false
    }
    if (if (secondarySource != null) secondarySource != that.secondarySource else that.secondarySource != null) {
      return false
    }
    if (aspect != that.aspect) {
      return false
    }
    return frameAsset == that.frameAsset
  }

  /**
   * Hash code.
   *
   * @return Hash code
   */
  override fun hashCode(): Int {
    // Only key is hashed. equals rejects assets whose keys differ, so equal assets hash alike.
    return key
  }

  /**
   * Computes the aspect ratio given by the [AspectRatio] of this asset. If there is no such ratio, or it
   * is empty, the image limit ratio is returned. If this asset holds a [Frame] or has no content,
   * the method will return null.
   *
   * @return The computed aspect ratio.
   */
  open fun computeRatio(): BigDecimal? {
    var ratio: BigDecimal? = null

    // An asset holding a Frame, or with no content, has no ratio of its own.
    if (hasFrame()) {
      return ratio
    }
    // A missing or empty AspectRatio falls back to the image limit, which by default is the bounds
    // of frameSource.
    if (frame == null || frame!!.isEmpty) {
      ratio = computeLimitRatio()
    } else {
      ratio = frame!!.computeRatio()
    }

    return ratio
  }

  /**
   * Computes the aspect ratio of the image limit rectangle.
   *
   * @return The computed image limit ratio.
   */
  open fun computeLimitRatio(): BigDecimal {
    val limitRect = getImageLimit()
    // DECIMAL32 keeps 7 significant digits with HALF_EVEN rounding, e.g. 1920 x 1080 gives
    // 1.777778. A zero height makes divide throw ArithmeticException.
    val ratio = BigDecimal(limitRect!!.width()).divide(BigDecimal(limitRect.height()), MathContext.DECIMAL32)

    return ratio
  }

  /** Returns the boundary rectangle of the frame. This is usually synonymous to image size.  */
  open fun getBounds(): Rect {
    // Computed once and cached, so later changes to the size of frameSource are not picked up.
    // With no frameSource the bounds are 0 x 0.
    if (boundsRect == null) {
      val size = frameSource?.size ?: ImageSize.EMPTY
      boundsRect = RectPool.obtain(0,
              0, size.width, size.height)
    }
    return boundsRect!!
  }

  /** Returns the image limit rectangle. Usually synonymous to the bounds rectangle.  */
  open fun getImageLimit(): Rect? {
    if (imageLimitRect == null) {
      // The limit becomes the very same Rect instance as the bounds, so changing one changes the
      // other.
      imageLimitRect = getBounds()
    }
    return imageLimitRect
  }

  /**
   * This checks if the given aspect ratio is equal to the frame aspect ratio.
   *
   * @param frame The aspect ratio to check.
   * @return a boolean indicating whether the given aspect ratio matches the frame aspect ratio.
   */
  open fun matchesFrame(frame: AspectRatio?): Boolean {
    // The same instance, or both null, matches without computing any ratio.
    if (this.frame !== frame) {
      if (frame != null) {
        val ratio = frame.computeRatio()
        var matches = computeRatio()
        // When this asset yields no ratio, the given ratio is compared with itself. The difference
        // is zero, so the result rests only on the tolerance check.
        if (matches == null) {
          matches = frame.computeRatio()
        }
        matches = ratio.subtract(matches)
        // The absolute difference is checked against frameAspectTolerance, 0.001 unless changed.
        return matches.abs() < BigDecimal(frameAspectTolerance)
      } else {
        return false
      }
    } else {
      return true
    }
  }

  /*
   * Write the FrameAsset to parcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Field order and widths here must match the Parcel constructor exactly. isEnabled is written
    // as a byte and isCropped as an int.
    super.writeToParcel(dest, flags)
    dest.writeByte((if (isEnabled) 1 else 0).toByte())
    dest.writeParcelable(frameSource, flags)
    dest.writeParcelable(secondarySource, flags)
    dest.writeParcelable(frame, flags)
    dest.writeParcelable(imageLimitRect, flags)
    dest.writeInt(key)
    dest.writeParcelable(frameAsset, flags)
    dest.writeFloat(aspect)
    dest.writeInt((if (isCropped) 1 else 0))
    dest.writeParcelable(boundsRect, flags)
  }

  /*
   * Read the FrameAsset from parcel.
   */
  protected constructor(`in`: Parcel) : super(`in`) {
    // Reads in the same order as writeToParcel. Reordering either side shifts every later field.
    isEnabled = `in`.readByte().toInt() != 0
    frameSource = `in`.readParcelable(ImageSource::class.java.classLoader)
    secondarySource = `in`.readParcelable(ImageSource::class.java.classLoader)
    frame = `in`.readParcelable(AspectRatio::class.java.classLoader)
    imageLimitRect = `in`.readParcelable(Rect::class.java.classLoader)
    key = `in`.readInt()
    frameAsset = `in`.readParcelable<Frame>(Frame::class.java.classLoader)
    aspect = `in`.readFloat()
    isCropped = `in`.readInt() != 0
    boundsRect = `in`.readParcelable(Rect::class.java.classLoader)
  }

  /** Returns `true` if this `FrameAsset` holds a [Frame] or has no content.  */
  open fun hasFrame(): Boolean {
    return frameAsset != null || hasNoContent()
  }

  /** Returns `true` if this `FrameAsset` has no absolute [AspectRatio].  */
  open fun hasNoFrame(): Boolean {
    return frame == null || frame!!.isEmpty
  }

  /**
   * NONE has no sprite and no source, so hasNoContent() and hasFrame() are true for it, and
   * computeRatio() returns null.
   */
  companion object {
    /** A FrameAsset that is like no frame was selected.  */
    @JvmField
    val NONE: FrameAsset = FrameAsset("imgly_frame_none", null, 1f, false)

    /**
     * Required by Parcelable. It restores assets through the protected Parcel constructor.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<FrameAsset> = object : Parcelable.Creator<FrameAsset> {
      override fun createFromParcel(source: Parcel): FrameAsset {
        return FrameAsset(source)
      }

      override fun newArray(size: Int): Array<FrameAsset?> {
        // The array is filled with nulls for the caller to populate.
        return Array(size){null}
      }
    }

    /*
     * The frameAspectTolerance defines the tolerance to check if two aspects are identical.
     */
    @JvmField
    var frameAspectTolerance = 0.001
  }
}
