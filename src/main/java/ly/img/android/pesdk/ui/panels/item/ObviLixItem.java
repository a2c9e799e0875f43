/*
 * Selectable IdItem drawn with the text-design layout through ObviLixViewHolder. It holds only
 * IdItem's id, name and thumbnail, so equality, hashing and parceling all come from IdItem.
 * CREATOR rebuilds it through the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import extras.ExtraLayoutIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ObviLixViewHolder;

/**
 * Item displayed with a {@link ObviLixViewHolder}
 */
public class ObviLixItem extends IdItem {

    public static final Creator<ObviLixItem> CREATOR = new Creator<ObviLixItem>() {
        @Override
        public ObviLixItem createFromParcel(Parcel source) {
            return new ObviLixItem(source);
        }

        @Override
        public ObviLixItem[] newArray(int size) {
            return new ObviLixItem[size];
        }
    };

    public ObviLixItem(String id, int title, ImageSource thumbnailSource) {
        // IdItem resolves the int title to a string when the item is built.
        super(id, title, thumbnailSource);
    }

    protected ObviLixItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return ExtraLayoutIds.imgly_list_item_text_design;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return ObviLixViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond IdItem's data, matching the Parcel constructor, which reads
        // nothing further.
        super.writeToParcel(dest, flags);
    }

}
