package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A set of images drawn together: picked one at a time by index ({@link #getBitmap(int)}), or as
 * a colour swatch ({@link #getColoredBitmap(int)}): the first image as a silhouette in the colour,
 * the others drawn over it as they are (outline, shine).
 */
public class ColoredBitmapSource implements Parcelable {
    public static final Creator<ColoredBitmapSource> CREATOR = new Creator<ColoredBitmapSource>() {
        @Override
        public ColoredBitmapSource createFromParcel(Parcel in) {
            return new ColoredBitmapSource(in);
        }

        @Override
        public ColoredBitmapSource[] newArray(int size) {
            return new ColoredBitmapSource[size];
        }
    };

    @NonNull
    private final ImageSource[] sources;

    public ColoredBitmapSource(@NonNull ImageSource... sources) {
        if (sources.length == 0) throw new IllegalArgumentException("ColoredBitmapSource needs at least one image");
        this.sources = sources;
    }

    protected ColoredBitmapSource(Parcel in) {
        this.sources = in.createTypedArray(ImageSource.CREATOR);
    }

    public int getCount() {
        return sources.length;
    }

    /**
     * The image at index, as it is.
     *
     * @throws IndexOutOfBoundsException for an index outside the set.
     */
    @Nullable
    public Bitmap getBitmap(int index) {
        if (index < 0 || index >= sources.length) {
            throw new IndexOutOfBoundsException("image " + index + " of " + sources.length);
        }
        return sources[index].getBitmap();
    }

    /**
     * The first image with every visible pixel in color (its alpha kept), the other images drawn
     * over it unchanged and scaled to its size. If the first image cannot be decoded, a single
     * pixel of the colour stands in for the swatch.
     */
    @NonNull
    public Bitmap getColoredBitmap(@ColorInt int color) {
        Bitmap result = sources[0].getColoredBitmap(color);
        if (result == null) {
            return Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
        }
        if (sources.length > 1) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
            for (int i = 1; i < sources.length; i++) {
                Bitmap overlay = sources[i].getBitmap();
                if (overlay != null) {
                    canvas.drawBitmap(overlay, null, bounds, paint);
                }
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(sources, flags);
    }
}
