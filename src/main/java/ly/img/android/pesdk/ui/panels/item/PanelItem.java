package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A list entry identified by an int (an option, a quick action or a spacer). Panels switch on
 * {@link #getId()} when it is clicked. Equal when class and id are equal. Parceled as the
 * {@link BaseItem} fields, then the id.
 */
public abstract class PanelItem extends ThumbnailItem {

    protected final int optionId;

    protected PanelItem(int id, @StringRes int title, ImageSource thumbnailSource) {
        super(title, thumbnailSource);
        this.optionId = id;
    }

    protected PanelItem(int id, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.optionId = id;
    }

    protected PanelItem(int id, @StringRes int title) {
        this(id, title, null);
    }

    protected PanelItem(int id) {
        super((String) null, null);
        this.optionId = id;
    }

    protected PanelItem(Parcel in) {
        super(in);
        this.optionId = in.readInt();
    }

    /**
     * The option id of this entry.
     */
    public int getId() {
        return optionId;
    }

    /**
     * Options can be selected unless a subclass says otherwise.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return optionId == ((PanelItem) o).optionId;
    }

    @Override
    public int hashCode() {
        return optionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(optionId);
    }
}
