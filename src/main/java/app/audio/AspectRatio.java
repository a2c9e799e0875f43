package app.audio;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A crop aspect asset: the ratio width : height the crop is held to, or free crop when either
 * term is 0 or less. A fixed-size aspect also asks the export to come out at exactly
 * width x height pixels.
 */
public class AspectRatio extends AudioAsset {
    private final int width;
    private final int height;
    private final boolean fixedSize;
    private final boolean cropMask;

    /** Free crop: no ratio is enforced. */
    public static final AspectRatio DEFAULT = new AspectRatio("imgly_crop_free", -1, -1);

    /**
     * @param id     the unique id.
     * @param width  the width term of the ratio, 0 or less for free crop.
     * @param height the height term of the ratio, 0 or less for free crop.
     */
    public AspectRatio(@NonNull String id, int width, int height) {
        this(id, width, height, false);
    }

    /**
     * @param fixedSize if true, width and height are also the output size in pixels.
     */
    public AspectRatio(@NonNull String id, int width, int height, boolean fixedSize) {
        this(id, width, height, fixedSize, false);
    }

    /**
     * @param cropMask if true, the crop is shown through a circular mask (a crop-mask aspect): the
     *                 export covers everything outside the circle with the crop mask colour.
     */
    public AspectRatio(@NonNull String id, int width, int height, boolean fixedSize, boolean cropMask) {
        super(id);
        this.width = width;
        this.height = height;
        this.fixedSize = fixedSize;
        this.cropMask = cropMask;
    }

    protected AspectRatio(Parcel in) {
        super(in);
        width = in.readInt();
        height = in.readInt();
        fixedSize = in.readByte() != 0;
        cropMask = in.readByte() != 0;
    }

    @NonNull
    @Override
    public Class<? extends AudioAsset> getItemClass() {
        return AspectRatio.class;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** True for free crop, where no ratio applies. */
    public boolean isFreeCrop() {
        return width <= 0 || height <= 0;
    }

    /** Same as {@link #isFreeCrop()}: the aspect holds no ratio. */
    public boolean isEmpty() {
        return isFreeCrop();
    }

    /** True if the export is to be made at exactly width x height pixels. */
    public boolean isValid() {
        return fixedSize && !isFreeCrop();
    }

    /** True for a crop-mask aspect: the circular crop mask is enabled (see the constructor). */
    public boolean isEnabled() {
        return cropMask;
    }

    /** True if the crop is locked to this aspect's ratio (not free crop). */
    public boolean isLocked() {
        return !isFreeCrop();
    }

    /** width / height, or 0 for free crop. */
    public double getAspect() {
        return isFreeCrop() ? 0.0 : width / (double) height;
    }

    /** width / height to 7 significant digits, as frames compare ratios; 0 for free crop. */
    @NonNull
    public BigDecimal computeRatio() {
        if (isFreeCrop()) return BigDecimal.ZERO;
        return new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        AspectRatio that = (AspectRatio) o;
        return width == that.width && height == that.height && fixedSize == that.fixedSize
                && cropMask == that.cropMask;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + width) + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (fixedSize ? 1 : 0));
        dest.writeByte((byte) (cropMask ? 1 : 0));
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR = new Parcelable.Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            return new AspectRatio(source);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
