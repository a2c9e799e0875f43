/*
 * Describes a selectable font entry identified by id and name. Equality and hashing use only the
 * id, so two entries with the same id match regardless of name. The dirty flag reads and writes
 * the inherited isDirty field directly, and the parcel carries only IdItem state.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FontViewHolder;
import textassets.FontResources;

/**
 * The item class that contains a font.
 */
public class FontItem extends IdItem {
  public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
    @Override
    public FontItem createFromParcel(Parcel in) {
      return new FontItem(
          in);
    }

    @Override
    public FontItem[] newArray(int size) {
      return new FontItem[ size ];
    }
  };

  protected FontItem(Parcel in) {
    super( in );
  }

  public FontItem(String id, String name) {
    super( id, name );
  }

  @Override
  public boolean isDirty() {
    // Returns the inherited field itself rather than any derived state.
    return isDirty;
  }

  @Override
  public void setDirtyFlag(boolean dirty) {
    this.isDirty = dirty;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getLayout() {
    return FontResources.fontItemLayout;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @NonNull
  @Override
  public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
    return FontViewHolder.class;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    // Exact class match, so a subclass instance never equals a FontItem.
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    FontItem fontItem = (FontItem) o;

    // Two null ids count as equal.
    return id != null ? id.equals( fontItem.id ) : fontItem.id == null;

  }

  @Override
  public int hashCode() {
    // Hashes the id alone, staying consistent with equals; a null id hashes to 0.
    return id != null ? id.hashCode() : 0;
  }
}
