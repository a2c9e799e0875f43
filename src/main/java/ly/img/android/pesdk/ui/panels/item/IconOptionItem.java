/*
 * Builds an icon option entry from a type number, taking both its label resource and its icon from
 * type tables. resolveBackground covers only types 0 to 5 and throws otherwise, so those are the
 * only types that construct; types 3 and 4 share labels with StaticIconItem types 11 and 12. The
 * icon table covers types 0, 2 and 5 and gives the fallback icon for the rest.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import optionassets.ColorResources;
import optionassets.ImageResources;
import uiassets.ColorResIds;
import uiassets.DrawableIds;
import uiassets.LayoutIds;

/**
 * The item class (with icon) for an option type, labelled and iconed by its type.
 */
public class IconOptionItem extends PanelItem {
  public static final Creator<IconOptionItem> CREATOR = new Creator<IconOptionItem>() {
    @Override
    public IconOptionItem createFromParcel(Parcel in) {
      return new IconOptionItem(
          in);
    }

    @Override
    public IconOptionItem[] newArray(int size) {
      return new IconOptionItem[ size ];
    }
  };

  /**
   * Instantiates a new Icon option item.
   *
   * @param type The type describing this option.
   */
  public IconOptionItem(int type){
    // Both lookups run before the super call completes, so an unknown type fails before the item
    // exists.
    super( type, resolveBackground( type ), ImageSource.create( resolveIcon( type ) ) );
  }

  protected IconOptionItem(Parcel in) {
    super( in );
  }

  static int resolveBackground( int type ){
    switch ( type ){
      case 0:
        return ColorResources.labelType0;
      case 1:
        return ColorResources.labelType1;
      case 2:
        return ColorResources.labelType2;
      case 3:
        return ColorResIds.sharedLabelFirst;
      case 4:
        return ColorResIds.sharedLabelSecond;
      case 5:
        return ColorResources.labelType5;
    }
    // Any type outside 0 to 5, such as 6, ends here.
    throw new RuntimeException();
  }

  protected static int resolveIcon( int type ){
    switch ( type ){
      case 0:
        return ImageResources.iconType0;
      case 2:
        return DrawableIds.optionIconType2;
      case 5:
        return DrawableIds.optionIconType5;
    }
    // Types 1, 3 and 4 reach this fallback.
    return DrawableIds.fallbackIcon;
  }

  @Override
  public int getLayout() {
    return LayoutIds.iconOptionLayout;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }


}
