package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textassets.AlignResources;
import textassets.FilterResources;
import uiassets.ColorResIds;
import uiassets.DrawableIds;
import uiassets.LayoutIds;

/**
 * The item class (with icon) that contains a icon and a description.
 */
public class StaticIconItem extends PanelItem {
  public static final Creator<StaticIconItem> CREATOR = new Creator<StaticIconItem>() {
    @Override
    public StaticIconItem createFromParcel(Parcel in) {
      return new StaticIconItem( in );
    }

    @Override
    public StaticIconItem[] newArray(int size) {
      return new StaticIconItem[ size ];
    }
  };


  /**
   * Instantiates a new static icon item.
   *
   * @param type The type describing this option.
   */
  public StaticIconItem(int type) {
    // The label lookup throws for types outside 0 to 13. The icon lookup returns 0 for types
    // without an icon.
    super( type, resolveStaticIcon( type ), ImageSource.create( resolveIconResource( type ) ) );
  }

  protected StaticIconItem(Parcel in) {
    super( in );
  }

  /**
   * Public so FilterIconItem reuses the same labels. Types 11 and 12 use the shared labels that
   * IconOptionItem maps to types 3 and 4.
   */
  public static int resolveStaticIcon( int type ) {
    switch ( type ) {
      case 0:
        return FilterResources.labelType0;
      case 1:
        return FilterResources.labelType1;
      case 2:
        return FilterResources.labelType2;
      case 3:
        return FilterResources.labelType3;
      case 4:
        return FilterResources.labelType4;
      case 5:
        return FilterResources.labelType5;
      case 6:
        return FilterResources.labelType6;
      case 7:
        return FilterResources.labelType7;
      case 8:
        return FilterResources.labelType8;
      case 9:
        return FilterResources.labelType9;
      case 10:
        return FilterResources.labelType10;
      case 11:
        return ColorResIds.sharedLabelFirst;
      case 12:
        return ColorResIds.sharedLabelSecond;
      case 13:
        return FilterResources.labelType13;
    }
    throw new RuntimeException();
  }

  /**
   * Only types 2, 6, 7, 8, 9 and 13 have an icon. Type 9 reuses the option icon of type 2 in
   * IconOptionItem. Other types pass resource id 0 to ImageSource.create.
   */
  private static int resolveIconResource( int type ){
    switch ( type ){
      case 2:
        return AlignResources.staticIconType2;
      case 13:
        return DrawableIds.staticIconType13;
      case 6:
        return DrawableIds.staticIconType6;
      case 7:
        return DrawableIds.staticIconType7;
      case 8:
        return DrawableIds.staticIconType8;
      case 9:
        return DrawableIds.optionIconType2;
    }
    return 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean hasStaticThumbnail() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  /**
   * Ignores the type and returns the icon at its original size, since a static item shows the same
   * icon for every type. (BaseItem's no-argument form calls back into this one, so it must not be
   * used here.)
   */
  @Override
  public Bitmap getThumbnailBitmap( int type ) {
    return super.getThumbnailBitmap( ORIGINAL_THUMBNAIL_SIZE );
  }


  @Override
  public int getLayout() {
    return LayoutIds.staticIconLayout;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
  }

}
