/*
 * Implements a reusable render request that can be copied from any RenderRequest, changed through
 * its setters and returned to a shared pool. The area and the transformation are pooled objects
 * held for the instance's whole life; set and the setters call their set methods rather than
 * replacing them. The many getters for area and matrix all return those same two objects, so a
 * change made through one shows through all of them. recycle restores every flag and the scale to
 * the values a new instance starts with, so a pooled request comes back from obtain behaving like
 * a fresh one.
 */
package requests;

import android.graphics.Matrix;

import java.util.ArrayDeque;

import app.geometry.MultiRect;
import app.geometry.PooledMatrix;
import app.geometry.PooledResource;
import rendering.RequestSource;

/**
 * A pooled, editable render request. Operations copy the request they got ({@link #obtain(RenderRequest)}),
 * adjust the copy and hand it to the previous operation. The output size is the area divided by
 * the scale, e.g. an area of 3000 x 2000 at scale 2 renders 1500 x 1000 pixels.
 */
public class CachedRequest implements RenderRequest, RequestSource {
    /**
     * Locked on every access; recycle adds to it only while fewer than 64 are pooled.
     */
    private static final ArrayDeque<CachedRequest> POOL = new ArrayDeque<>();

    private final MultiRect region = MultiRect.obtainPermanent();
    private final PooledMatrix transformation = PooledMatrix.obtainPermanent();
    /** A fresh request asks for the full result (export); preview requests say so. */
    private boolean previewMode = false;
    private boolean interactive = false;
    private boolean forced = false;
    private boolean fullRender = true;
    private boolean cacheable = true;
    private float scale = 1f;

    public static CachedRequest obtain() {
        CachedRequest request;
        synchronized (POOL) {
            request = POOL.poll();
        }
        return request != null ? request : new CachedRequest();
    }

    /**
     * The copy takes cacheable and scale too when the source is itself a CachedRequest, and later
     * flag changes on the source do not reach it.
     */
    public static CachedRequest obtain(RenderRequest source) {
        CachedRequest request = obtain();
        request.set(source);
        return request;
    }

    /** A fresh request for work keyed by {@code owner} (the owner is released by its creator). */
    public static CachedRequest obtain(PooledResource owner) {
        return obtain();
    }

    public static CachedRequest obtainFrom(RenderRequest source) {
        return obtain(source);
    }

    /** Copies every value of {@code source}. */
    public CachedRequest set(RenderRequest source) {
        region.set(source.getRegion());
        transformation.set(source.getTransformation());
        previewMode = source.isPreviewMode();
        interactive = source.isInteractive();
        forced = source.isForced();
        fullRender = source.isFullRender();
        // cacheable and scale exist only on this class, so any other kind of RenderRequest resets
        // them to true and 1 instead of keeping this request's values.
        if (source instanceof CachedRequest) {
            CachedRequest cached = (CachedRequest) source;
            cacheable = cached.cacheable;
            scale = cached.scale;
        } else {
            cacheable = true;
            scale = 1f;
        }
        return this;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setFullRender(boolean fullRender) {
        this.fullRender = fullRender;
    }

    public void setRegion(MultiRect region) {
        this.region.set(region);
    }

    public void setRect(MultiRect rect) {
        setRegion(rect);
    }

    /** A part (tile) of the image: the request no longer covers everything. */
    public void setArea(MultiRect area) {
        setRegion(area);
        // Marking a tile clears fullRender, while setRegion and setRect leave the flag as it was.
        fullRender = false;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /** Area units per output pixel. */
    public void setScale(float scale) {
        // A zero or negative scale falls back to 1, which keeps getWidth and getHeight from
        // dividing by zero or turning negative.
        this.scale = scale > 0f ? scale : 1f;
    }

    public float getScale() {
        return scale;
    }

    public void setTransform(Matrix matrix) {
        // A null matrix resets the transformation instead of being passed to set.
        if (matrix == null) {
            transformation.reset();
        } else {
            transformation.set(matrix);
        }
    }

    /**
     * Returns the live transformation, so changes made to it alter this request.
     */
    public PooledMatrix getTransform() {
        return transformation;
    }

    @Override
    public int getWidth() {
        // Divides the area by the scale, rounds, and never returns less than 1: an area 3 units
        // wide at scale 4 gives round(0.75) = 1, and an empty area also gives 1.
        return Math.max(1, Math.round(region.width() / scale));
    }

    @Override
    public int getHeight() {
        return Math.max(1, Math.round(region.height() / scale));
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public boolean isExport() {
        // Export is just the opposite of preview mode, so the two can never disagree.
        return !previewMode;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public boolean isForced() {
        return forced;
    }

    @Override
    public boolean isFullRender() {
        return fullRender;
    }

    @Override
    public MultiRect getRegion() {
        return region;
    }

    @Override
    public MultiRect getRect() {
        return region;
    }

    @Override
    public MultiRect getRequestedRegion() {
        return region;
    }

    @Override
    public MultiRect getViewport() {
        return region;
    }

    @Override
    public MultiRect getCropRect() {
        return region;
    }

    @Override
    public PooledMatrix getTransformation() {
        return transformation;
    }

    @Override
    public PooledMatrix getMatrix() {
        return transformation;
    }

    @Override
    public PooledMatrix getSourceSpace() {
        return transformation;
    }

    @Override
    public RenderRequest getRequest() {
        return this;
    }

    /** Same area, size, mode and transformation as {@code other}. */
    public boolean equals(RenderRequest other) {
        // fullRender, cacheable and scale are not compared directly; scale counts only through the
        // width and height derived from it.
        return other != null
                && previewMode == other.isPreviewMode()
                && interactive == other.isInteractive()
                && forced == other.isForced()
                && getWidth() == other.getWidth()
                && getHeight() == other.getHeight()
                && region.equals(other.getRegion())
                && transformation.equals(other.getTransformation());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderRequest && equals((RenderRequest) other);
    }

    @Override
    public int hashCode() {
        // Uses only the area and preview mode, both of which equals compares, so equal requests
        // hash alike.
        return region.hashCode() * 31 + (previewMode ? 1 : 0);
    }

    /** Back to the pool; the request must not be used afterwards. */
    public void recycle() {
        // The reset happens before pooling, so nothing from this use carries over to the next
        // obtain.
        region.setEmpty();
        transformation.reset();
        previewMode = false;
        interactive = false;
        forced = false;
        fullRender = true;
        cacheable = true;
        scale = 1f;
        synchronized (POOL) {
            if (POOL.size() < 64) POOL.push(this);
        }
    }

    /**
     * Both release names do exactly what recycle does.
     */
    public void release() {
        recycle();
    }

    public void releaseToPool() {
        recycle();
    }
}
