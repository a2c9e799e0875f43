/*
 * Shows a thumbnail chosen by index from a two-image ColoredBitmapSource built for the item's
 * type. The constructor builds the pair only for types 3 and 4; setIndex switches which image
 * later getThumbnailBitmap calls return. The item reports no static thumbnail and resource id 0,
 * so its image comes from getThumbnailBitmap. The parcel carries the base item, then the index,
 * then the pair.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColoredBitmapSource;
import uiassets.DrawableIds;
import uiassets.LayoutIds;

/**
 * An item whose thumbnail is picked by index from a pair of images.
 */
public class ImagePairItem extends StaticIconItem {
  public static final Creator<ImagePairItem> CREATOR = new Creator<ImagePairItem>() {
    @Override
    public ImagePairItem createFromParcel(Parcel in) {
      return new ImagePairItem(
          in);
    }

    @Override
    public ImagePairItem[] newArray(int size) {
      return new ImagePairItem[ size ];
    }
  };

  /**
   * Passed unchanged to ColoredBitmapSource.getBitmap to choose one image of the pair.
   */
  private int index;
  private ColoredBitmapSource imagePair;

  public ImagePairItem( int type, int index){
    super( type );
    this.index = index;
    // Only types 3 and 4 have an image pair
    switch ( type ) {
      case 3:
        imagePair = new ColoredBitmapSource(
            ImageSource.create( DrawableIds.pairType3First ),
            ImageSource.create( DrawableIds.pairType3Second ) );
        break;
      case 4:
        imagePair = new ColoredBitmapSource(
            ImageSource.create( DrawableIds.pairType4First ),
            ImageSource.create( DrawableIds.pairType4Second ) );
        break;
    }
  }

  protected ImagePairItem(Parcel in) {
    super( in );
    index = in.readInt();
    // Read after the index, matching writeToParcel's order.
    imagePair = in.readParcelable( ColoredBitmapSource.class.getClassLoader() );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void setIndex( int i ){
    this.index = i;
  }

  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  @Override
  public int getThumbnailResId() {
    // 0 signals no resource; the bitmap below supplies the image.
    return 0;
  }

  @Override
  public int getLayout() {
    return LayoutIds.staticIconLayout;
  }

  @Override
  public Bitmap getThumbnailBitmap() {
    // The type is ignored by the override below, so 0 is arbitrary.
    return getThumbnailBitmap( 0 );
  }

  @Override
  public Bitmap getThumbnailBitmap(int type) {
    // Ignores type; only index decides the image, so a setIndex call shows on the next request.
    return imagePair.getBitmap( index );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel( dest, flags );
    dest.writeInt( index );
    dest.writeParcelable( imagePair, flags );
  }
}
