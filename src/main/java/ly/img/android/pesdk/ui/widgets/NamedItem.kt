/*
 * A selectable thumbnail item identified only by its name: equality, hashing and parcelling all
 * use the name alone.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem
import uiresources.LayoutIds

class NamedItem (name: String): ThumbnailItem(name) {
  override val isSelectable = true

  override val layout = LayoutIds.namedItem

  override fun equals(other: Any?): Boolean {
    return name == (other as? NamedItem)?.name
  }

  override fun hashCode(): Int {
    return name?.hashCode() ?: 0
  }

  public override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name)
  }

  companion object CREATOR : Parcelable.Creator<NamedItem> {
    /**
     * A null string read from the parcel becomes "", so the constructor always receives a non-null
     * name.
     */
    override fun createFromParcel(parcel: Parcel): NamedItem = NamedItem(parcel.readString() ?: "")

    override fun newArray(size: Int): Array<NamedItem?> = arrayOfNulls(size)
  }
}
