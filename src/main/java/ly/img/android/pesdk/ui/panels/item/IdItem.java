/*
 * Base for list items keyed by a string id. Every constructor funnels into the id, title and
 * thumbnail one, and int titles are turned into strings through the app context when the item is
 * built. Two items are equal only if they share the runtime class and have equal ids, and the hash
 * follows the id. The parcel holds the superclass fields first and then the id, and the Parcel
 * constructor reads them in that order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import app.audio.AudioAsset;
import callbacks.Callback;
import app.context.AppContextHolder;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public abstract class IdItem extends ThumbnailItem {
    @NonNull
    protected final String id;

    protected IdItem(String id) {
        this(id, (String) null);
    }

    protected IdItem(String id, int title) {
        this(id, AppContextHolder.getContext().getString(title), (ImageSource) null);
    }

    protected IdItem(String id, int title, ImageSource thumbnailSource) {
        this(id, AppContextHolder.getContext().getString(title), thumbnailSource);
    }

    protected IdItem(String id, String title) {
        this(id, title, (ImageSource) null);
    }

    protected IdItem(String id, String title, ImageSource thumbnailSource) {
        super(title, thumbnailSource);
        this.id = id;
    }

    protected IdItem(Parcel in) {
        super(in);
        this.id = in.readString();
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdItem idItem = (IdItem) o;

        return getId().equals(idItem.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
    }

    /**
     * Passes this item's id to the callback's get and returns what it yields.
     */
    public <T extends AudioAsset> T resolve(Callback<T> callback) {
        return callback.get(getId());
    }
}
