package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import app.context.AppContextHolder;

/**
 * Base for list entries: a name and an optional thumbnail source, parceled in that order.
 */
public abstract class BaseItem implements AdapterItem {
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";
    /**
     * The max size of the thumbnail bitmap
     *
     * @see ImageSource#getBitmap(int, int, boolean)
     */
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;
    private ImageSource thumbnailSource;
    private String name;
    /**
     * New items start dirty. The flag changes only through setDirtyFlag.
     */
    protected boolean isDirty = true;

    protected BaseItem(String title, ImageSource thumbnailSource) {
        this.name = title;
        this.thumbnailSource = thumbnailSource;
    }

    protected BaseItem(int title) {
        this(AppContextHolder.getContext().getString(title), (ImageSource) null);
    }

    protected BaseItem(int title, ImageSource thumbnailSource) {
        this(AppContextHolder.getContext().getString(title), thumbnailSource);
    }

    protected BaseItem(String title) {
        this(title, null);
    }

    protected BaseItem() {
    }

    /**
     * Field order must match writeToParcel: name first, then thumbnail source.
     */
    protected BaseItem(Parcel in) {
        this.name = in.readString();
        this.thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Override
    public void onBind(View v) {

    }

    /**
     * Sets the dirty flag of this item
     */
    @Override
    public void setDirtyFlag(boolean isDirty) {
        this.isDirty = isDirty;
    }


    @Override
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * The flavor is ignored here. Subclasses that need a different layout per flavor override
     * this.
     */
    @Override
    public int getLayout(String flavor) {
        return getLayout();
    }

    /**
     * @see #getLayout(String)
     */
    public abstract int getLayout();

    public boolean hasThumbnail() {
        return thumbnailSource != null;
    }

    /**
     * Same test as hasThumbnail. Subclasses whose bitmap follows changing state override this to
     * return false.
     */
    public boolean hasStaticThumbnail() {
        return this.thumbnailSource != null;
    }

    public boolean isClickable() {
        return true;
    }

    /**
     * Return the required thumbnail Image Source
     *
     * @return the thumbnail Image Source
     */
    public ImageSource getThumbnailSource() {
        // Only fires when a subclass overrides getThumbnailResId, because with no source the base
        // version returns 0. The source is then created once and kept.
        if (thumbnailSource == null && getThumbnailResId() != 0) {
            thumbnailSource = ImageSource.create(getThumbnailResId());
        }

        return thumbnailSource;
    }

    /**
     * Return the UI thumbnail image
     *
     * @return the thumbnail Image
     * @see #getThumbnailBitmap(int)
     * @see #ORIGINAL_THUMBNAIL_SIZE
     */
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }

    /**
     * Return the UI thumbnail image
     * The Image is optimized to the maxSize.
     *
     * @param maxSize the max size of the image
     * @return the thumbnail Image
     * @see ImageSource#getBitmap(int, int, boolean)
     */
    public Bitmap getThumbnailBitmap(int maxSize) {
        return createThumbnailBitmap(maxSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Class<? extends ItemAdapter.BaseViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Returns the human readable name
     *
     * @return human readable name
     */
    public String getName() {
        return name;
    }

    /**
     * Return the drawable Resource Id for the thumb.
     *
     * @return drawable Res Id
     */
    public int getThumbnailResId() {
        return thumbnailSource != null ? thumbnailSource.getResourceId() : 0;
    }

    /**
     * Replacing the source does not set the dirty flag.
     */
    public void setThumbnailSource(@NonNull ImageSource thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    /**
     * Returns null when there is no source. The same maxSize is passed as both the width and the
     * height limit.
     */
    private Bitmap createThumbnailBitmap(int maxSize) {
        return thumbnailSource != null ? thumbnailSource.getBitmap(maxSize, maxSize, false) : null;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Abstract so that each subclass has to define its own equality.
     */
    @Override
    public abstract boolean equals(Object o);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeParcelable(this.thumbnailSource, flags);
    }
}
