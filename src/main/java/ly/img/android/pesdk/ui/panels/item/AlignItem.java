/*
 * Holds a text-alignment toggle whose icon follows the current Paint.Align value. The constructor
 * decodes one icon per Align constant up front into an array indexed by ordinal, so setAlign only
 * moves the index and getThumbnailBitmap needs no lookup. The parcel carries the base item, then
 * the align ordinal, then the icon array, and the Parcel constructor reads them back in that
 * order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint.Align;
import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import textassets.AlignResources;

/**
 * The item class (with icon) that contains font align toggle.
 */
public class AlignItem extends StaticIconItem {
  public static final Creator<AlignItem> CREATOR = new Creator<AlignItem>() {
    @Override
    public AlignItem createFromParcel(Parcel in) {
      return new AlignItem(
          in);
    }

    @Override
    public AlignItem[] newArray(int size) {
      return new AlignItem[ size ];
    }
  };

  /**
   * May be null only after restoring from a parcel that stored -1.
   */
  private Align align;
  private ImageSource[] images;

  /**
   * Instantiates a new Align item with a static {@link ImageSource}.
   *
   * @param type The type describing this option.
   */
  public AlignItem( int type, @NonNull Align align ){
    super( type );
    this.align = align;
    // Sized from Align.values() so every ordinal, e.g. RIGHT at 2, has a slot.
    this.images = new ImageSource[ Align.values().length ];
    for ( Align align1 : Align.values() ) {
      images[ align1.ordinal() ] = ImageSource.create( resolveAlignIcon( align1 ) );
    }
  }

  protected AlignItem(Parcel in) {
    super( in );
    // -1 marks a null align; any other value is an ordinal into Align.values().
    int align_ordinal = in.readInt();
    align = align_ordinal == -1 ? null : Align.values()[align_ordinal];
    images = in.createTypedArray( ImageSource.CREATOR );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @DrawableRes
  public int resolveAlignIcon(Align align ){
    switch ( align ){
      case CENTER:
        return AlignResources.alignCenterIcon;
      case LEFT:
        return AlignResources.alignLeftIcon;
      case RIGHT:
        return AlignResources.alignRightIcon;
    }
    // Reached only for an Align constant with no case above.
    throw new RuntimeException( "Unsupported align" );
  }

  public void setAlign(@NonNull Align align) {
    this.align = align;
  }

  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  @Override
  public Bitmap getThumbnailBitmap( int type ) {
    // Ignores type: with align RIGHT this returns images[2].
    return images[align.ordinal()].getBitmap();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
    dest.writeInt( align == null ? -1 : align.ordinal() );
    dest.writeTypedArray( images, flags );
  }
}
