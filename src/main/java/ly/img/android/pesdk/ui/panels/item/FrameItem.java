package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import app.audio.FrameAsset;
import callbacks.Callback;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import shared.LayoutIds;

/**
 * Entry of the frame list: the id of a FrameAsset in the AssetConfig, a name and a thumbnail.
 * Shown with the option layout and the default view holder (thumbnail and name, selectable).
 */
public class FrameItem extends IdItem {

    public static final Creator<FrameItem> CREATOR = new Creator<FrameItem>() {
        public FrameItem createFromParcel(Parcel source) {
            return new FrameItem(source);
        }

        public FrameItem[] newArray(int size) {
            return new FrameItem[size];
        }
    };

    public FrameItem(String id, String name, ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
    }

    public FrameItem(String id, int title, ImageSource thumbnailSource) {
        super(id, title, thumbnailSource);
    }

    protected FrameItem(Parcel in) {
        super(in);
    }

    /** The frame asset of this entry, looked up in the given asset map (null if missing). */
    public FrameAsset getAsset(Callback<FrameAsset> frameAssets) {
        return resolve(frameAssets);
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
