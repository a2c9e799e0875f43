package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps released bitmaps for reuse, so views that redraw their thumb bitmaps on every size change
 * (the colour picker's sliders) do not allocate anew each time. A bitmap handed out is the
 * caller's until it gives it back with {@link #releaseBitmap(Bitmap)}.
 */
public final class BitmapPool {
    /** Released bitmaps kept at most; older ones are recycled. */
    private static final int MAX_POOLED = 8;

    private static final BitmapPool INSTANCE = new BitmapPool();

    private final ArrayList<Bitmap> pool = new ArrayList<>();

    private BitmapPool() {
    }

    @NonNull
    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * A mutable bitmap of that size and config: a released one if one fits (its old pixels remain,
     * erase it before drawing), else a new one.
     */
    @NonNull
    public synchronized Bitmap acquireBitmap(int width, int height, @NonNull Bitmap.Config config) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        Iterator<Bitmap> iterator = pool.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.isRecycled()) {
                iterator.remove();
            } else if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                iterator.remove();
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Gives a bitmap back for reuse; the caller must not use it afterwards.
     */
    public synchronized void releaseBitmap(@NonNull Bitmap bitmap) {
        if (bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap)) return;
        pool.add(bitmap);
        if (pool.size() > MAX_POOLED) {
            pool.remove(0).recycle();
        }
    }
}
