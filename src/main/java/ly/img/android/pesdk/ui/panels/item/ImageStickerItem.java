package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import resources.StickerLayoutIds;

/**
 * One sticker of a sticker category ({@link ItemListItem}): the id of its StickerAsset in the
 * AssetConfig, a shown name and a thumbnail.
 */
public class ImageStickerItem extends IdItem {
    public static final Creator<ImageStickerItem> CREATOR = new Creator<ImageStickerItem>() {
        @Override
        public ImageStickerItem createFromParcel(Parcel source) {
            return new ImageStickerItem(source);
        }

        @Override
        public ImageStickerItem[] newArray(int size) {
            return new ImageStickerItem[size];
        }
    };

    public ImageStickerItem(String id, int title, ImageSource thumbnailSource) {
        super(id, title, thumbnailSource);
    }

    public ImageStickerItem(String id, String title, ImageSource thumbnailSource) {
        super(id, title, thumbnailSource);
    }

    protected ImageStickerItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return StickerLayoutIds.imgly_item_list_item_sticker;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
