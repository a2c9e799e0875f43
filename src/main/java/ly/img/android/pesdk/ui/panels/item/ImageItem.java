/*
 * Always-selectable PanelItem built from an option id, title and thumbnail source, and drawn with
 * the general option layout. It stores nothing beyond PanelItem, so its parcel layout is
 * PanelItem's, and CREATOR restores it through the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import shared.LayoutIds;

public class ImageItem extends PanelItem {

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public ImageItem(int optionId, int title, ImageSource thumbnailSource) {
        super(optionId, title, thumbnailSource);
    }

    protected ImageItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No extra fields follow the superclass data.
        super.writeToParcel(dest, flags);
    }

}
