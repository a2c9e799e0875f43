/*
 * Selectable list item for one PlaybackMode value. The enum constant's name becomes the item id,
 * and the mode itself drives equality and hashing. It is parceled as IdItem's fields followed by
 * the enum ordinal, with -1 standing for no mode, and it is drawn through BlendModeViewHolder.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import blend.BlendLayoutIds;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;
import playback.PlaybackMode;

public class BlendModeItem extends IdItem {

    public static final Creator<BlendModeItem> CREATOR = new Creator<BlendModeItem>() {
        @Override
        public BlendModeItem createFromParcel(Parcel source) {
            return new BlendModeItem(source);
        }

        @Override
        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };
    protected PlaybackMode blendMode;

    public BlendModeItem(int title, PlaybackMode blendMode) {
        // blendMode.name() runs before any null check, so a null mode throws here. Only the Parcel
        // constructor can leave the field null.
        super(blendMode.name(), title);
        this.blendMode = blendMode;
    }

    protected BlendModeItem(Parcel in) {
        super(in);
        int tmpBlendMode = in.readInt();
        // Reverses writeToParcel: -1 gives null, and any other value indexes values(). The enum
        // order must therefore match the one that wrote the parcel.
        this.blendMode = tmpBlendMode == -1 ? null : PlaybackMode.values()[tmpBlendMode];
    }

    public PlaybackMode getBlendMode() {
        return blendMode;
    }

    @Override
    public int getLayout() {
        return BlendLayoutIds.imgly_list_item_blend_mode;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ItemViewHolder> getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlendModeItem that = (BlendModeItem) o;

        // Compares only the mode, ignoring id and name. Reference comparison is enough for enum
        // constants.
        return blendMode == that.blendMode;
    }

    @Override
    public int hashCode() {
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

}
