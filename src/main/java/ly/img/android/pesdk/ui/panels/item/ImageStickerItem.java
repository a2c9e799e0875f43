package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.audio.StickerAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import resources.StickerLayoutIds;

/**
 * One sticker of a sticker category: the id of its {@link StickerAsset}, a name and the thumbnail
 * the list shows. Clicking it resolves the asset by that id.
 */
public class ImageStickerItem extends IdItem {
    public static final Creator<ImageStickerItem> CREATOR = new Creator<ImageStickerItem>() {
        @Override
        public ImageStickerItem createFromParcel(Parcel in) {
            return new ImageStickerItem(in);
        }

        @Override
        public ImageStickerItem[] newArray(int size) {
            return new ImageStickerItem[size];
        }
    };

    public ImageStickerItem(String id, @Nullable String name, @Nullable ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
    }

    protected ImageStickerItem(Parcel in) {
        super(in);
    }

    /**
     * An item for a sticker asset with no name of its own (an uploaded image): the asset's image
     * is its thumbnail.
     */
    @NonNull
    public static ImageStickerItem c(@NonNull StickerAsset asset) {
        return new ImageStickerItem(asset.getId(), null, asset.getSource());
    }

    @Override
    public int getLayout() {
        return StickerLayoutIds.imgly_item_list_item_sticker;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
