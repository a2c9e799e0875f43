package app.audio

import android.os.Parcel
import android.os.Parcelable

/**
 * This class holds a group of stickers that are displayed as one sticker item.
 */
class StickerGroup protected constructor(parcel: Parcel) : StickerAsset(parcel), AudioAsset.ItemSource {
  private val stickers: List<StickerAsset>

  /**
   * The number of [StickerAsset]s in this group.
   *
   * @return The number of StickerAssets in this group.
   */
  override fun getCount(): Int {
    // The size of the group replaces the variant count of the inherited source.
    return stickers.size
  }

  override fun getItem(index: Int): StickerAsset {
    // An index outside 0 until getCount() throws IndexOutOfBoundsException.
    return stickers[index]
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    // Requires exactly StickerGroup, so a group never equals a plain StickerAsset.
    if (o == null || StickerGroup::class.java != o.javaClass) return false

    val group = o as StickerGroup

    // Stickers are equal because the source is equal
    return source == group.source
  }

  override fun hashCode(): Int {
    return source.hashCode()
  }


  override fun writeToParcel(dest: Parcel, i: Int) {
    super.writeToParcel(dest, i)
    // Written after the StickerAsset fields, matching the read order in init.
    dest.writeList(stickers)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StickerGroup> = object : Parcelable.Creator<StickerGroup> {
      override fun createFromParcel(source: Parcel): StickerGroup {
        return StickerGroup(source)
      }

      override fun newArray(size: Int): Array<StickerGroup?> {
        return arrayOfNulls<StickerGroup>(size)
      }
    }
  }

  /**
   * Runs after StickerAsset(parcel) has consumed its own fields, so the list is read from where
   * writeToParcel placed it.
   */
  init {
    stickers = (parcel.readArrayList((StickerAsset::class.java.getClassLoader()))) as ArrayList<StickerAsset>
    stickers.forEach { it.groupId = id }
  }
}
