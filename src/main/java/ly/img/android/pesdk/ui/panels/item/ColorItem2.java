/*
 * Selectable list item for a Color2, drawn with ColorViewHolder. It has no image source: its
 * thumbnail is a one-pixel bitmap in the item's color, built anew on each request, and
 * hasStaticThumbnail reports false. Equality and hashing rest on the color alone. The parcel
 * carries BaseItem's name and thumbnail fields followed by the color.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.NonNull;

import app.audio.Color2;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import shared.LayoutIds;

public class ColorItem2 extends BaseItem {
    public static final Creator<ColorItem2> CREATOR = new Creator<ColorItem2>() {
        @Override
        public ColorItem2 createFromParcel(Parcel in) {
            return new ColorItem2(in);
        }

        @Override
        public ColorItem2[] newArray(int size) {
            return new ColorItem2[size];
        }
    };

    private Color2 color;

    public ColorItem2(int title, Color2 color) {
        // Passes no thumbnail source, so BaseItem's source stays null.
        super(title);
        this.color = color;
    }

    public ColorItem2(String title, Color2 color) {
        super(title);
        this.color = color;
    }

    protected ColorItem2(Parcel in) {
        super(in);
        this.color = in.readParcelable(Color2.class.getClassLoader());
    }

    public Color2 getColor() {
        return color;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_color;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        // The override below ignores its size argument, so the 1 only satisfies the signature.
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int thumbnailSize) {
        // Builds a 1x1 ARGB_8888 bitmap from the color's int; thumbnailSize plays no part. A null
        // color throws here.
        int colorInt = color.getColorInt();
        int[] pixel = new int[]{colorInt, colorInt};
        return Bitmap.createBitmap(pixel, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a SmallColorItem and a ColorItem2 with equal colors compare equal in
        // both directions.
        return o instanceof ColorItem2
                && this.color.equals(((ColorItem2) o).color);
    }

    @Override
    public int hashCode() {
        return color.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.getColor(), flags);
    }

}
