package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import textassets.FontResources;

/**
 * An entry of just an id and a shown name (the font preview list of the text tool), shown with the
 * default view holder.
 */
public class IdNameItem extends IdItem {
  public static final Creator<IdNameItem> CREATOR = new Creator<IdNameItem>() {
    @Override
    public IdNameItem createFromParcel(Parcel in) {
      return new IdNameItem(in);
    }

    @Override
    public IdNameItem[] newArray(int size) {
      return new IdNameItem[ size ];
    }
  };

  public IdNameItem(String id, String name) {
    super( id, name );
  }

  protected IdNameItem(Parcel in) {
    super( in );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return FontResources.fontItemLayout;
  }
}
