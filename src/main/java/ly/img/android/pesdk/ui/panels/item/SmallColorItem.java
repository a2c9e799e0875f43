/*
 * ColorItem2 variant drawn with the small color layout and SmallColorViewHolder. Color, thumbnail
 * bitmap, equality and parceling are all inherited, so it equals any ColorItem2 with the same
 * color.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import app.audio.Color2;
import extras.ExtraLayoutIds;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.SmallColorViewHolder;

public class SmallColorItem extends ColorItem2 {
    public static final Creator<SmallColorItem> CREATOR = new Creator<SmallColorItem>() {
        @Override
        public SmallColorItem createFromParcel(Parcel in) {
            return new SmallColorItem(in);
        }

        @Override
        public SmallColorItem[] newArray(int size) {
            return new SmallColorItem[size];
        }
    };

    public SmallColorItem(int title, Color2 color) {
        super(title, color);
    }

    public SmallColorItem(String title, Color2 color) {
        super(title, color);
    }

    protected SmallColorItem(Parcel in) {
        // Reads the same name, thumbnail and color data that ColorItem2 writes. CREATOR uses this
        // constructor, so a parceled item comes back as a SmallColorItem.
        super(in);
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return SmallColorViewHolder.class;
    }

    @Override
    public int getLayout() {
        return ExtraLayoutIds.imgly_list_item_color_small;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
