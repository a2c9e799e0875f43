/*
 * Option item whose thumbnail switches between an active and an inactive grid icon according to a
 * toggled flag. getThumbnailBitmap ignores the size and returns the bitmap of whichever source
 * getCurrentSource picks, and hasStaticThumbnail reports false. The flag and both sources are
 * field initializers that are not parceled, so an item rebuilt from a parcel starts untoggled.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import extras.ExtraDrawableIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ToggleImageItem extends IconOptionItem {
    public static final Creator<ToggleImageItem> CREATOR = new Creator<ToggleImageItem>() {
        @Override
        public ToggleImageItem createFromParcel(Parcel source) {
            return new ToggleImageItem(source);
        }

        @Override
        public ToggleImageItem[] newArray(int size) {
            return new ToggleImageItem[size];
        }
    };

    private ImageSource onSource = ImageSource.create(ExtraDrawableIds.imgly_icon_option_grid_active);
    private ImageSource offSource = ImageSource.create(ExtraDrawableIds.imgly_icon_option_grid);
    private boolean toggled = false;

    public ToggleImageItem(int optionId) {
        super(optionId);
    }

    protected ToggleImageItem(Parcel in) {
        super(in);
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int thumbnailSize) {
        return getCurrentSource().getBitmap();
    }

    public ImageSource getCurrentSource() {
        // true selects onSource, and false, the initial state, selects offSource.
        return toggled ? onSource : offSource;
    }

    public void setToggled(boolean toggled) {
        // Only changes the flag; the other icon appears on the next getThumbnailBitmap call.
        this.toggled = toggled;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
