/*
 * OptionItem whose thumbnail is picked by index from a ColoredBitmapSource built from a white
 * circle drawable and a color circle drawable. getThumbnailBitmap ignores the requested size and
 * asks the source for the bitmap at the current index. A setIndex call therefore changes the next
 * thumbnail, and hasStaticThumbnail reports false. The parcel holds OptionItem's data, then the
 * source, then the index.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColoredBitmapSource;
import shared.DrawableIds;

public class IndexedThumbnailItem extends OptionItem {

    public static final Creator<IndexedThumbnailItem> CREATOR = new Creator<IndexedThumbnailItem>() {
        public IndexedThumbnailItem createFromParcel(Parcel source) {
            return new IndexedThumbnailItem(source);
        }

        public IndexedThumbnailItem[] newArray(int size) {
            return new IndexedThumbnailItem[size];
        }
    };
    private ColoredBitmapSource thumbnails;
    private int index;

    public IndexedThumbnailItem(int optionId, int index) {
        // optionId must be known to both OptionItem lookup tables, or this call throws a
        // RuntimeException.
        super(optionId);
        this.index = index;

        thumbnails = new ColoredBitmapSource(
                ImageSource.create(DrawableIds.pesdk_option_white_circle),
                ImageSource.create(DrawableIds.pesdk_option_color_circle)
        );
    }

    protected IndexedThumbnailItem(Parcel in) {
        super(in);
        this.thumbnails = in.readParcelable(ColoredBitmapSource.class.getClassLoader());
        // Read after the source, mirroring the write order in writeToParcel.
        this.index = in.readInt();
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int maxSize) {
        return thumbnails.getBitmap(index);
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.thumbnails, flags);
        dest.writeInt(this.index);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
