package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * A font entry made of just its id and name: the font preview list of UiConfigText holds one per
 * font of the font list. It is a FontItem, so the font picker's vertical list shows and resolves
 * it like the horizontal one.
 */
public class IdNameItem extends FontItem {
    public static final Creator<IdNameItem> CREATOR = new Creator<IdNameItem>() {
        @Override
        public IdNameItem createFromParcel(Parcel in) {
            return new IdNameItem(in);
        }

        @Override
        public IdNameItem[] newArray(int size) {
            return new IdNameItem[size];
        }
    };

    public IdNameItem(String id, String name) {
        super(id, name);
    }

    protected IdNameItem(Parcel in) {
        super(in);
    }
}
