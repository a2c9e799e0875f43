package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.context.AppContextHolder;
import editor.ImageSize;

/**
 * An image the editor can show or load: a drawable resource, a uri, a {@link Drawable} or the
 * first frame of a {@link VideoSource}. Size, file format and EXIF rotation are read once, on first
 * use; bitmaps are decoded on every request, sampled down to the size asked for. Two sources are
 * equal when they come from the same origin.
 */
public class ImageSource implements Parcelable {
    private static final String TAG = "ImageSource";

    private static final int TYPE_RESOURCE = 1;
    private static final int TYPE_URI = 2;
    private static final int TYPE_DRAWABLE = 3;
    private static final int TYPE_VIDEO = 4;

    private final int type;
    @DrawableRes
    private final int resourceId;
    @Nullable
    private final Uri uri;
    @Nullable
    private final Drawable drawable;
    @Nullable
    private final VideoSource videoSource;

    /** When set, bitmaps and size follow the EXIF orientation of the file. */
    private volatile boolean exifRotationFixed = false;

    @Nullable
    private Context context = null;

    // Probed once, guarded by this.
    private boolean probed = false;
    private int rawWidth = 0;
    private int rawHeight = 0;
    private int exifRotation = 0;
    @NonNull
    private ImageFileFormat format = ImageFileFormat.UNSUPPORTED;
    /** A resource that holds no bitmap file (vector, shape, …) is drawn as a Drawable. */
    private boolean drawableResource = false;

    private ImageSource(int type, int resourceId, @Nullable Uri uri, @Nullable Drawable drawable, @Nullable VideoSource videoSource) {
        this.type = type;
        this.resourceId = resourceId;
        this.uri = uri;
        this.drawable = drawable;
        this.videoSource = videoSource;
    }

    /** An image source of a drawable resource. */
    @NonNull
    public static ImageSource create(@DrawableRes int resourceId) {
        return new ImageSource(TYPE_RESOURCE, resourceId, null, null, null);
    }

    /** An image source of a uri (content, file, asset, resource or http). */
    @NonNull
    public static ImageSource create(Uri uri) {
        return new ImageSource(TYPE_URI, 0, uri, null, null);
    }

    /** An image source that draws the given drawable. */
    @NonNull
    public static ImageSource create(@NonNull Drawable drawable) {
        return new ImageSource(TYPE_DRAWABLE, 0, null, drawable, null);
    }

    /** An image source showing the first frame of the video. */
    @NonNull
    public static ImageSource create(@NonNull VideoSource videoSource) {
        return new ImageSource(TYPE_VIDEO, 0, null, null, videoSource);
    }

    /**
     * Sets the context resources and uris are resolved with; the application context is used
     * otherwise.
     */
    public void setContext(@Nullable Context context) {
        this.context = context;
    }

    @NonNull
    private Context getContext() {
        Context context = this.context;
        return context != null ? context : AppContextHolder.getAppContext();
    }

    /** The drawable resource id, or 0 if this source is not a resource. */
    @DrawableRes
    public int getResourceId() {
        return type == TYPE_RESOURCE ? resourceId : 0;
    }

    public boolean hasResourceId() {
        return type == TYPE_RESOURCE && resourceId != 0;
    }

    /** The uri of this source, or null if it is not a uri source. */
    @Nullable
    public Uri getUri() {
        return uri;
    }

    /** The video this source shows a frame of, or null. */
    @Nullable
    public VideoSource getVideoSource() {
        return videoSource;
    }

    /** The number of image variants this source offers; a plain image has one. */
    public int getVariantCount() {
        return 1;
    }

    /**
     * Lets size and bitmaps follow the EXIF orientation of the file, so a photo taken sideways
     * comes out upright.
     */
    public void fixExifRotation() {
        exifRotationFixed = true;
    }

    /** The EXIF rotation of the file in degrees (0, 90, 180 or 270), whether applied or not. */
    public int getExifRotation() {
        probe();
        return exifRotation;
    }

    private int appliedRotation() {
        return exifRotationFixed ? getExifRotation() : 0;
    }

    /** The file format, {@link ImageFileFormat#UNSUPPORTED} for drawables, videos and non-images. */
    @NonNull
    public ImageFileFormat getImageFormat() {
        probe();
        return format;
    }

    /** True if this source can be decoded to an image of some size. */
    public boolean isSupportedImage() {
        probe();
        if (rawWidth <= 0 || rawHeight <= 0) return false;
        switch (type) {
            case TYPE_DRAWABLE:
            case TYPE_VIDEO:
                return true;
            case TYPE_RESOURCE:
                return drawableResource || format != ImageFileFormat.UNSUPPORTED;
            default:
                return format != ImageFileFormat.UNSUPPORTED;
        }
    }

    /** False for an animated format (GIF), whose frames change. */
    public boolean isStaticImage() {
        return getImageFormat() != ImageFileFormat.GIF;
    }

    /**
     * The size of the image; {@link ImageSize#EMPTY} if it cannot be read. With
     * {@link #fixExifRotation()} width and height are those of the upright image.
     */
    @NonNull
    public ImageSize getSize() {
        probe();
        if (rawWidth <= 0 || rawHeight <= 0) return ImageSize.EMPTY;
        return new ImageSize(rawWidth, rawHeight, Bitmap.Config.ARGB_8888, appliedRotation());
    }

    public int getWidth() {
        return getSize().width;
    }

    public int getHeight() {
        return getSize().height;
    }

    @Nullable
    private InputStream openStream() throws IOException {
        switch (type) {
            case TYPE_RESOURCE:
                try {
                    return getContext().getResources().openRawResource(resourceId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            case TYPE_URI:
                return Decoder.getInputStream(uri, getContext());
            default:
                return null;
        }
    }

    /**
     * A new stream of the encoded file (for decoders of animated formats); the caller closes it.
     *
     * @throws IOException if the source is no file (a drawable or video frame) or cannot be opened.
     */
    @NonNull
    public InputStream getRawStream() throws IOException {
        InputStream in = openStream();
        if (in == null) throw new java.io.FileNotFoundException("No encoded data for " + this);
        return in;
    }

    private synchronized void probe() {
        if (probed) return;
        probed = true;
        switch (type) {
            case TYPE_DRAWABLE:
                setDrawableSize(drawable);
                return;
            case TYPE_VIDEO:
                VideoSource.FormatInfo info = videoSource != null ? videoSource.fetchFormatInfo() : null;
                if (info != null) {
                    ImageSize size = info.getRotatedSize();
                    rawWidth = size.width;
                    rawHeight = size.height;
                }
                return;
            default:
                probeStream();
                if (type == TYPE_RESOURCE && format == ImageFileFormat.UNSUPPORTED && rawWidth <= 0) {
                    Drawable resourceDrawable = loadResourceDrawable();
                    if (resourceDrawable != null) {
                        drawableResource = true;
                        setDrawableSize(resourceDrawable);
                    }
                }
        }
    }

    private void setDrawableSize(@Nullable Drawable drawable) {
        if (drawable != null) {
            rawWidth = Math.max(drawable.getIntrinsicWidth(), 1);
            rawHeight = Math.max(drawable.getIntrinsicHeight(), 1);
        }
    }

    private void probeStream() {
        try (InputStream raw = openStream()) {
            if (raw == null) return;
            BufferedInputStream in = new BufferedInputStream(raw);
            in.mark(ImageFileFormat.HEADER_SIZE);
            byte[] header = new byte[ImageFileFormat.HEADER_SIZE];
            int length = readFully(in, header);
            in.reset();
            format = ImageFileFormat.fromHeader(header, length);
            if (format == ImageFileFormat.UNSUPPORTED) return;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            rawWidth = options.outWidth;
            rawHeight = options.outHeight;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read image " + this, e);
            return;
        }
        if (format == ImageFileFormat.JPEG || format == ImageFileFormat.WEBP || format == ImageFileFormat.HEIF) {
            exifRotation = readExifRotation();
        }
    }

    private int readExifRotation() {
        try (InputStream in = openStream()) {
            if (in == null) return 0;
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) break;
            total += read;
        }
        return total;
    }

    @Nullable
    private Drawable loadResourceDrawable() {
        try {
            Context context = getContext();
            return context.getResources().getDrawable(resourceId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The largest power of two by which the raw size can be divided while staying at least as
     * large as the requested size. A request of 0 or less on an axis sets no limit on it.
     */
    static int calculateSampleSize(int rawWidth, int rawHeight, int requestedWidth, int requestedHeight) {
        if (requestedWidth <= 0 && requestedHeight <= 0) return 1;
        int sampleSize = 1;
        while ((requestedWidth <= 0 || rawWidth / (sampleSize * 2) >= requestedWidth)
                && (requestedHeight <= 0 || rawHeight / (sampleSize * 2) >= requestedHeight)
                && rawWidth / (sampleSize * 2) > 0 && rawHeight / (sampleSize * 2) > 0) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** The image at full size. */
    @Nullable
    public Bitmap getBitmap() {
        return getBitmap(0, 0, false);
    }

    /**
     * Decodes the image sampled down by a power of two while it stays at least
     * `width` x `height`. With `exact` the result is then scaled so it fits
     * `width` x `height` exactly on one side and within it on the other (the aspect is kept).
     *
     * @return the bitmap, or null if the source cannot be decoded.
     */
    @Nullable
    public Bitmap getBitmap(int width, int height, boolean exact) {
        probe();
        int rotation = appliedRotation();
        boolean swapAxes = rotation % 180 == 90;
        int requestedRawWidth = swapAxes ? height : width;
        int requestedRawHeight = swapAxes ? width : height;

        Bitmap bitmap;
        switch (type) {
            case TYPE_DRAWABLE:
                bitmap = renderDrawable(drawable, requestedRawWidth, requestedRawHeight);
                break;
            case TYPE_VIDEO:
                bitmap = videoSource != null ? videoSource.getFrameAtTime(0L) : null;
                bitmap = sampleDown(bitmap, requestedRawWidth, requestedRawHeight);
                break;
            default:
                if (drawableResource) {
                    bitmap = renderDrawable(loadResourceDrawable(), requestedRawWidth, requestedRawHeight);
                } else {
                    bitmap = decodeSampled(calculateSampleSize(rawWidth, rawHeight, requestedRawWidth, requestedRawHeight));
                }
        }
        if (bitmap == null) return null;
        if (rotation != 0) {
            bitmap = rotate(bitmap, rotation);
        }
        if (exact && width > 0 && height > 0) {
            bitmap = scaleToFit(bitmap, width, height);
        }
        return bitmap;
    }

    @Nullable
    private Bitmap decodeSampled(int sampleSize) {
        try (InputStream in = openStream()) {
            if (in == null) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "Cannot decode image " + this, e);
            return null;
        }
    }

    @Nullable
    private static Bitmap renderDrawable(@Nullable Drawable drawable, int width, int height) {
        if (drawable == null) return null;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int targetWidth = intrinsicWidth > 0 ? intrinsicWidth : (width > 0 ? width : 1);
        int targetHeight = intrinsicHeight > 0 ? intrinsicHeight : (height > 0 ? height : 1);
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, targetWidth, targetHeight);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /** Scales a decoded frame down by the sample size a file of its size would get. */
    @Nullable
    private static Bitmap sampleDown(@Nullable Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        int sampleSize = calculateSampleSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        if (sampleSize == 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, true);
    }

    @NonNull
    private static Bitmap rotate(@NonNull Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @NonNull
    private static Bitmap scaleToFit(@NonNull Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (scaledWidth == bitmap.getWidth() && scaledHeight == bitmap.getHeight()) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * The part of the image inside `cropRect`, where the whole image covers `imageRect` (both in
     * the same coordinate space). The result has the size of `cropRect`; what the image does not
     * cover stays transparent.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull RectF imageRect, @NonNull RectF cropRect) {
        int outWidth = Math.max(1, Math.round(cropRect.width()));
        int outHeight = Math.max(1, Math.round(cropRect.height()));
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        RectF visible = new RectF();
        if (imageRect.width() <= 0 || imageRect.height() <= 0 || !visible.setIntersect(imageRect, cropRect)) {
            return output;
        }
        probe();
        RectF destination = new RectF(visible);
        destination.offset(-cropRect.left, -cropRect.top);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Bitmap region = appliedRotation() == 0 ? decodeRegion(imageRect, visible) : null;
        if (region != null) {
            canvas.drawBitmap(region, null, destination, paint);
            return output;
        }
        Bitmap whole = getBitmap(Math.round(imageRect.width()), Math.round(imageRect.height()), false);
        if (whole == null) return null;
        float scaleX = whole.getWidth() / imageRect.width();
        float scaleY = whole.getHeight() / imageRect.height();
        Rect source = new Rect(
                Math.round((visible.left - imageRect.left) * scaleX),
                Math.round((visible.top - imageRect.top) * scaleY),
                Math.round((visible.right - imageRect.left) * scaleX),
                Math.round((visible.bottom - imageRect.top) * scaleY));
        canvas.drawBitmap(whole, source, destination, paint);
        return output;
    }

    @Nullable
    private Bitmap decodeRegion(RectF imageRect, RectF visible) {
        if ((type != TYPE_URI && type != TYPE_RESOURCE) || drawableResource || rawWidth <= 0 || rawHeight <= 0) {
            return null;
        }
        float scaleX = rawWidth / imageRect.width();
        float scaleY = rawHeight / imageRect.height();
        Rect region = new Rect(
                (int) Math.floor((visible.left - imageRect.left) * scaleX),
                (int) Math.floor((visible.top - imageRect.top) * scaleY),
                (int) Math.ceil((visible.right - imageRect.left) * scaleX),
                (int) Math.ceil((visible.bottom - imageRect.top) * scaleY));
        if (!region.intersect(0, 0, rawWidth, rawHeight)) return null;
        try (InputStream in = openStream()) {
            if (in == null) return null;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
            if (decoder == null) return null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = calculateSampleSize(region.width(), region.height(),
                        Math.round(visible.width()), Math.round(visible.height()));
                return decoder.decodeRegion(region, options);
            } finally {
                decoder.recycle();
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The image at full size with every visible pixel set to `color`, keeping its alpha (a
     * silhouette in that colour).
     */
    @Nullable
    public Bitmap getColoredBitmap(@ColorInt int color) {
        Bitmap source = getBitmap();
        if (source == null) return null;
        Bitmap colored = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(colored).drawBitmap(source, 0f, 0f, paint);
        return colored;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageSource that = (ImageSource) o;
        if (type != that.type) return false;
        switch (type) {
            case TYPE_RESOURCE:
                return resourceId == that.resourceId;
            case TYPE_URI:
                return uri != null ? uri.equals(that.uri) : that.uri == null;
            case TYPE_DRAWABLE:
                return drawable == that.drawable;
            default:
                return videoSource != null ? videoSource.equals(that.videoSource) : that.videoSource == null;
        }
    }

    @Override
    public int hashCode() {
        int origin;
        switch (type) {
            case TYPE_RESOURCE:
                origin = resourceId;
                break;
            case TYPE_URI:
                origin = uri != null ? uri.hashCode() : 0;
                break;
            case TYPE_DRAWABLE:
                origin = System.identityHashCode(drawable);
                break;
            default:
                origin = videoSource != null ? videoSource.hashCode() : 0;
        }
        return 31 * type + origin;
    }

    @NonNull
    @Override
    public String toString() {
        switch (type) {
            case TYPE_RESOURCE:
                return "ImageSource{resource=" + resourceId + "}";
            case TYPE_URI:
                return "ImageSource{uri=" + uri + "}";
            case TYPE_DRAWABLE:
                return "ImageSource{drawable=" + drawable + "}";
            default:
                return "ImageSource{video=" + videoSource + "}";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type, then its origin (a drawable as the bitmap it draws), then the EXIF flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        switch (type) {
            case TYPE_RESOURCE:
                dest.writeInt(resourceId);
                break;
            case TYPE_URI:
                dest.writeParcelable(uri, flags);
                break;
            case TYPE_DRAWABLE:
                dest.writeParcelable(renderDrawable(drawable, 1, 1), flags);
                break;
            default:
                dest.writeParcelable(videoSource, flags);
        }
        dest.writeByte((byte) (exifRotationFixed ? 1 : 0));
    }

    @NonNull
    private static ImageSource readFromParcel(Parcel in) {
        int type = in.readInt();
        ImageSource source;
        switch (type) {
            case TYPE_RESOURCE:
                source = create(in.readInt());
                break;
            case TYPE_URI:
                source = new ImageSource(TYPE_URI, 0, in.readParcelable(Uri.class.getClassLoader()), null, null);
                break;
            case TYPE_DRAWABLE:
                Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
                source = new ImageSource(TYPE_DRAWABLE, 0, null,
                        bitmap != null ? new BitmapDrawable(AppContextHolder.getAppResources(), bitmap) : null, null);
                break;
            case TYPE_VIDEO:
                source = new ImageSource(TYPE_VIDEO, 0, null, null, in.readParcelable(VideoSource.class.getClassLoader()));
                break;
            default:
                throw new IllegalStateException("Unknown ImageSource type " + type);
        }
        source.exifRotationFixed = in.readByte() != 0;
        return source;
    }

    public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };
}
