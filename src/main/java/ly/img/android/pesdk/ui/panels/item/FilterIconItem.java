/*
 * Shows an icon option labelled by its type, reusing StaticIconItem's label table and picking the
 * icon from its own type table. Because the label comes from resolveStaticIcon, a type outside 0
 * to 13 throws during construction, while a type without an icon case gets the fallback icon.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import uiassets.DrawableIds;
import uiassets.LayoutIds;

/**
 * The item class (with icon) that contains a icon and a description.
 */
public class FilterIconItem extends PanelItem {
  public static final Creator<FilterIconItem> CREATOR = new Creator<FilterIconItem>() {
    @Override
    public FilterIconItem createFromParcel(Parcel in) {
      return new FilterIconItem(
          in);
    }

    @Override
    public FilterIconItem[] newArray(int size) {
      return new FilterIconItem[ size ];
    }
  };


  /**
   * Instantiates a new filter icon item.
   *
   * @param type The type describing this option.
   */
  public FilterIconItem(int type) {
    // The label lookup runs first and throws for unknown types before any icon is chosen.
    super( type, StaticIconItem.resolveStaticIcon( type ), ImageSource.create( resolveIconCode( type ) ) );
  }

  protected FilterIconItem(Parcel in) {
    super( in );
  }

  protected static int resolveIconCode( int type ){
    // Types 9 and 0 borrow the option icons also used by IconOptionItem and StaticIconItem.
    switch ( type ){
      case 6:
        return DrawableIds.filterIconType6;
      case 7:
        return DrawableIds.filterIconType7;
      case 1:
        return DrawableIds.filterIconType1;
      case 10:
        return DrawableIds.filterIconType10;
      case 9:
        return DrawableIds.optionIconType2;
      case 0:
        return DrawableIds.optionIconType5;
    }
    // For example type 3 lands here and gets the fallback icon.
    return DrawableIds.fallbackIcon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getLayout() {
    return LayoutIds.iconOptionLayout;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }
}
