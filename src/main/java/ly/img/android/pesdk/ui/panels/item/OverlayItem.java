/*
 * Overlay list entry that keeps IdItem's id, name and thumbnail and only sets how the list shows
 * it: the option layout, always selectable, and an OverlayViewHolder row instead of the default
 * one.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import shared.LayoutIds;

/**
 * Entry of the overlay list: the id of an OverlayAsset in the AssetConfig, a name and a thumbnail.
 */
public class OverlayItem extends IdItem {

    /**
     * Hands the parcel to the protected constructor, so the fields are read back in IdItem's
     * order.
     */
    public static final Creator<OverlayItem> CREATOR = new Creator<OverlayItem>() {
        public OverlayItem createFromParcel(Parcel source) {
            return new OverlayItem(source);
        }

        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    public OverlayItem(String id, String name, ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
    }

    /**
     * Here the name comes from a string resource id instead of a literal string.
     */
    public OverlayItem(String id, int title, ImageSource thumbnailSource) {
        super(id, title, thumbnailSource);
    }

    protected OverlayItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return LayoutIds.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        // The list builds this entry's row with this holder class instead of the default one.
        return OverlayViewHolder.class;
    }
}
