/*
 * IdItem that groups a list of ImageStickerItems; it is selectable and drawn with the sticker-list
 * layout. Each constructor fills a new ItemList from the given list. The Parcel constructor
 * substitutes an empty ItemList when none is read, so items is never null. getItems returns that
 * same list object, so changes made through it change this item and its equality. Two instances
 * are equal when both id and list contents match.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioAsset;
import callbacks.Callback;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ItemList;
import resources.StickerLayoutIds;

/**
 * The item containing a list of {@link ImageStickerItem}'s
 */
public class ItemListItem extends IdItem {
    public static final Creator<ItemListItem> CREATOR = new Creator<ItemListItem>() {
        @Override
        public ItemListItem createFromParcel(Parcel source) {
            return new ItemListItem(source);
        }

        @Override
        public ItemListItem[] newArray(int size) {
            return new ItemListItem[size];
        }
    };

    @NonNull
    protected final ItemList<ImageStickerItem> items;

    public ItemListItem(String id, int title, ImageSource thumbnailSource, @NonNull List<ImageStickerItem> items) {
        super(id, title, thumbnailSource);
        // A fresh ItemList is created and filled with setAll, instead of storing the caller's list
        // reference.
        this.items = new ItemList<>();
        this.items.setAll(items);
    }

    public ItemListItem(String id, String title, ImageSource thumbnailSource, @NonNull List<ImageStickerItem> items) {
        super(id, title, thumbnailSource);
        this.items = new ItemList<>();
        this.items.setAll(items);
    }

    protected ItemListItem(Parcel in) {
        super(in);
        ItemList<ImageStickerItem> readItems = ItemList.readFromParcel(in, ImageStickerItem.class.getClassLoader());
        // A null from readFromParcel becomes an empty list, keeping the @NonNull field valid.
        if (readItems == null) {
            this.items = new ItemList<>();
        } else {
            this.items = readItems;
        }
    }

    public ArrayList<ImageStickerItem> getItems() {
        return items;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return StickerLayoutIds.imgly_item_list_item_stickers_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.items);
    }

    @Override
    @Deprecated
    public <T extends AudioAsset> T resolve(Callback<T> callback) {
        return super.resolve(callback);
    }

    @Override
    public int hashCode() {
        // Hashes only the list. Items that are equal share both id and list, so they still get
        // equal hashes.
        return items.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, unlike IdItem's exact-class check, and compares the list as well as the
        // id.
        return o instanceof ItemListItem
                && this.id.equals(((ItemListItem) o).id)
                && this.items.equals(((ItemListItem) o).items);
    }
}
