/*
 * A rectangle stored as fractions of a reference rectangle, converted to and from pixels by pixel
 * = relative × scale + offset. Each conversion first sets offset, scale and aspect ratio from the
 * rect passed in, so that mapping state belongs to the last call. Invalid reference rects keep the
 * earlier mapping. Bounds and mapping state survive parceling in a fixed field order. Equality and
 * hashing cover only the four bounds.
 */
package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class RelativeRect implements Parcelable {
    /**
     * Bounds are fractions of the reference rect: 0 is its left or top edge and 1 its right or
     * bottom edge.
     */
    @NonNull
    protected double left = 0;
    @NonNull
    protected double top = 0;
    @NonNull
    protected double right = 0;
    @NonNull
    protected double bottom = 0;

    protected double offsetX = 0;
    protected double offsetY = 0;
    protected double scaleX = 1;
    protected double scaleY = 1;
    protected double aspectRatio = 1;

    /**
     * Must read the nine values in exactly the order writeToParcel writes them.
     */
    protected RelativeRect(Parcel in) {
        left = (double) in.readSerializable();
        top = (double) in.readSerializable();
        right = (double) in.readSerializable();
        bottom = (double) in.readSerializable();
        offsetX = (double) in.readSerializable();
        offsetY = (double) in.readSerializable();
        scaleX = (double) in.readSerializable();
        scaleY = (double) in.readSerializable();
        aspectRatio = (double) in.readSerializable();
    }

    public static final Creator<RelativeRect> CREATOR = new Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            return new RelativeRect(in);
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };

    private double inverseMapX(float pxX) {
        return (pxX - offsetX) / scaleX;
    }

    private float mapX(double x) {
        return (float) (x * scaleX + offsetX);
    }

    private double inverseMapY(float pxY) {
        return (pxY - offsetY) / scaleY;
    }

    private float mapY(double y) {
        return (float) (y * scaleY + offsetY);
    }

    /**
     * Mirrors origin about pixel: 2 × pixel − origin, so reflecting 0.6 about 0.5 gives 0.4.
     */
    private double reflect(double origin, double pixel) {
        return pixel * 2.0 - origin;
    }

    protected void setMapping(double offX, double offY, double sX, double sY) {
        // Non-positive or NaN scales leave the current mapping unchanged.
        if (!(sX > 0 && sY > 0)) {
            return;
        }

        offsetX = offX;
        offsetY = offY;
        scaleX = sX == 0 ? 1 : sX;
        scaleY = sY == 0 ? 1 : sY;
        aspectRatio = sX / sY;
    }

    /**
     * Null or empty rects keep the previous mapping. Rect(100, 50, 500, 250) gives offset (100,
     * 50), scale (400, 200) and aspect 2, so relative left 0.25 maps to 200.
     */
    protected void setMappingFromRect(Rect source) {
        if (source == null || source.width() <= 0 || source.height() <= 0) {
            return;
        }

        offsetX = source.left;
        offsetY = source.top;
        scaleX = source.width() == 0 ? 1 : source.width();
        scaleY = source.height() == 0 ? 1 : source.height();
        aspectRatio = (double) source.width() / (double) source.height();
    }

    protected void setMappingFromRectF(RectF source) {
        if (source == null) {
            return;
        }

        offsetX = source.left;
        offsetY = source.top;
        // A zero size falls back to scale 1 so the inverse mapping never divides by zero.
        scaleX = source.width() == 0.0f ? 1.0 : source.width();
        scaleY = source.height() == 0.0f ? 1.0 : source.height();
        aspectRatio = source.height() == 0 ? 1.0 : (double) source.width() / (double) source.height();
    }

    public RelativeRect() {

    }

    public RelativeRect(@NonNull double aLeft, @NonNull double aTop, @NonNull double aRight, @NonNull double aBottom, @NonNull double aAspectRatio) {
        left = aLeft;
        top = aTop;
        right = aRight;
        bottom = aBottom;
        aspectRatio = aAspectRatio;
    }

    public void setBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final double getWidth() {
        return right - left;
    }

    public final double getHeight() {
        return bottom - top;
    }

    public final double getCenterX() {
        return (right + left) * 0.5;
    }

    public final double getCenterY() {
        return (bottom + top) * 0.5;
    }

    /**
     * Returns a new pooled MultiRect in pixel coordinates of viewRect.
     */
    public MultiRect mapToRectF(Rect viewRect) {
        setMappingFromRect(viewRect);
        return MultiRect.obtainWithBounds(mapX(left), mapY(top), mapX(right), mapY(bottom));
    }

    /**
     * Same mapping as mapToRectF but writes into target instead of taking a new rect from the
     * pool.
     */
    public MultiRect mapInto(MultiRect target, Rect viewRect) {
        setMappingFromRect(viewRect);
        target.set(mapX(left), mapY(top), mapX(right), mapY(bottom));
        return target;
    }

    /**
     * Maps with zero offset and width and height as the scale.
     */
    public MultiRect toRectF(int x, int y, int width, int height) {
        setMapping(0, 0, width, height);
        return MultiRect.obtainWithBounds(mapX(left), mapY(top), mapX(right), mapY(bottom));
    }

    /**
     * Converts pixel edges inside viewRect to fractions: with viewRect (100, 50, 500, 250), pixel
     * left 200 becomes 0.25.
     */
    public void setRelativeToRect(Rect viewRect, float left, float top, float right, float bottom) {
        setMappingFromRect(viewRect);
        this.left = inverseMapX(left);
        this.top = inverseMapY(top);
        this.right = inverseMapX(right);
        this.bottom = inverseMapY(bottom);
    }

    public void setRelativeToRectF(Rect viewRect, RectF cropRegion) {
        setRelativeToRect(viewRect, cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom);
    }

    public void setRelativeToRectFCoords(RectF viewRect, float left, float top, float right, float bottom) {
        setMappingFromRectF(viewRect);
        this.left = inverseMapX(left);
        this.top = inverseMapY(top);
        this.right = inverseMapX(right);
        this.bottom = inverseMapY(bottom);
    }

    public void setRelativeToRectFs(RectF viewRect, RectF cropRegion) {
        setRelativeToRectFCoords(viewRect, cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom);
    }

    /**
     * Each edge may differ by up to 0.001 in relative units.
     */
    public boolean isApproxEqualTo(double l, double t, double r, double b) {
        return Math.abs(l - left) <= 0.001F
                && Math.abs(t - top) <= 0.001F
                && Math.abs(r - right) <= 0.001F
                && Math.abs(b - bottom) <= 0.001F;
    }

    public boolean isApproxEqual(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect that = (RelativeRect) o;
        return Math.abs(that.left - left) <= 0.001F
                && Math.abs(that.top - top) <= 0.001F
                && Math.abs(that.right - right) <= 0.001F
                && Math.abs(that.bottom - bottom) <= 0.001F;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect that = (RelativeRect) o;

        // Double.compare makes NaN equal to itself and tells 0.0 from -0.0; the mapping fields
        // take no part.
        if (Double.compare(that.left, left) != 0) return false;
        if (Double.compare(that.top, top) != 0) return false;
        if (Double.compare(that.right, right) != 0) return false;
        return Double.compare(that.bottom, bottom) == 0;
    }

    /**
     * Hashes the same four bounds that equals compares, so equal rects hash alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(left);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    /**
     * Mirrors about the horizontal center line: top 0.2 and bottom 0.6 become top 0.4 and bottom
     * 0.8.
     */
    public void flipVertical() {
        double t = top;
        top = reflect(bottom, 0.5);
        bottom = reflect(t, 0.5);
    }

    @NonNull
    public static RelativeRect fitCenter(float areaWidth, float areaHeight, float targetWidth, float targetHeight) {
        if (areaWidth == 0 || areaHeight == 0 || targetWidth == 0 || targetHeight == 0) {
            return new RelativeRect(0, 0, 1, 1, 1);
        }

        double width = areaWidth;
        double height = areaHeight;

        double xScale = targetWidth / width;
        double yScale = targetHeight / height;

        double dx = 0;
        double dy = 0;

        // Scale the area to fit inside the target while keeping its aspect ratio
        if (width != 0 || height != 0) {
            // The smaller ratio decides which side touches the target. Area 200×100 in target
            // 400×400: xScale 2 ≤ yScale 4, so width becomes 400 and height 200.
            if (xScale <= yScale) {
                height = height * targetWidth / width;
                width = targetWidth;
            } else {
                width = width * targetHeight / height;
                height = targetHeight;
            }
        }

        // The free axis is centered: in the example dy = (400 − 200) / 2 = 100, giving (0, 0.25,
        // 1, 0.75).
        if (width == targetWidth) {
            // Will use y value to center
            dy = (targetHeight - height) * 0.5;
        } else if (height == targetHeight) {
            // Will use x value to center
            dx = (targetWidth - width) * 0.5;

        } else {
            // Centers on both axes when neither side equals the target exactly.
            dx = (targetWidth - width) / 2;
            dy = (targetHeight - height) / 2;
        }

        return new RelativeRect(dx / targetWidth, dy / targetHeight, (dx + width) / targetWidth, (dy + height) / targetHeight, (double) targetWidth / targetHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each value boxed as a Double in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(offsetX);
        dest.writeSerializable(offsetY);
        dest.writeSerializable(scaleX);
        dest.writeSerializable(scaleY);
        dest.writeSerializable(aspectRatio);
    }
}
