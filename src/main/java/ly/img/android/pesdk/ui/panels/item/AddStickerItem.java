/*
 * List item for adding a personal sticker. It is an IdItem with a fixed id, title and icon, it is
 * never selectable, and it is drawn with the sticker-add layout and the default view holder. It
 * adds no fields, so parceling and equality come entirely from IdItem, and CREATOR rebuilds it
 * through the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import resources.StickerLayoutIds;
import resources.StickerToolIds;
import shared.DrawableIds;

/**
 * Item to add a personal sticker
 */
public class AddStickerItem extends IdItem {

    public static final Creator<AddStickerItem> CREATOR = new Creator<AddStickerItem>() {
        @Override
        public AddStickerItem createFromParcel(Parcel source) {
            return new AddStickerItem(source);
        }

        @Override
        public AddStickerItem[] newArray(int size) {
            return new AddStickerItem[size];
        }
    };

    public AddStickerItem() {
        // Two items built this way are equal, because IdItem equality compares only the runtime
        // class and the id.
        this(
                "imgly_add_personal_sticker",
                StickerToolIds.pesdk_option_tool_addSticker,
                ImageSource.create(DrawableIds.pesdk_icon_custom_sticker)
        );
    }

    protected AddStickerItem(Parcel in) {
        super(in);
    }

    public AddStickerItem(String id, int title, ImageSource thumbnailSource) {
        super(id, title, thumbnailSource);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getLayout() {
        return StickerLayoutIds.imgly_item_list_item_sticker_add;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
