/*
 * A pooled android.graphics.Matrix that can be reused instead of reallocated, with helpers that
 * read rotation, scale and mirroring back out of the matrix and that fit or map rectangles through
 * it. Instances come only from the shared pool via the obtain methods and go back through
 * releaseToPool, which uses the recycled flag to catch a second release; reset clears that flag
 * again. Rotation and flip are found by mapping two fixed reference axes into a scratch array. The
 * scratch arrays are per instance, so concurrent callers on one instance share them.
 * MatrixEvaluator blends two matrices into one permanent instance for property animation.
 */
package app.geometry;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.DebugUtils;

public class PooledMatrix extends Matrix implements PooledItem, Resettable {

    /**
     * Shared source of every instance; the private constructor is only reachable through this
     * method reference.
     */
    private static final ObjectPool<PooledMatrix> POOL = new ObjectPool<>(1000, PooledMatrix::new);

    /**
     * Two segments from the origin, one along x and one along y, each 1000 units long; mapping
     * them shows where the matrix sends each axis.
     */
    private static final float[] REFERENCE_POINTS = new float[]{0, 0, 1000, 0, 0, 0, 0, 1000};
    public static final MatrixEvaluator EVALUATOR = new MatrixEvaluator();

    private volatile boolean recycled = false;
    /**
     * A permanent matrix is not meant to be released; releaseToPool logs an error for it but still
     * returns it to the pool.
     */
    public boolean permanent = false;

    /**
     * Created lazily on first use by setPolyScaleRotate or fitInto and then reused.
     */
    private Matrix tempMatrix = null;
    private float[] matrixValues = new float[9];
    private final float[] mappedPoints = new float[8];
    private float[] centerPoint = new float[]{0, 0};
    private PooledItem parent = null;

    private PooledMatrix() {
        super();
    }

    @NonNull
    public static PooledMatrix obtain() {
        return POOL.obtain();
    }

    /**
     * A pooled copy of the given matrix, or an identity matrix for null.
     */
    @NonNull
    public static PooledMatrix obtain(@Nullable Matrix source) {
        PooledMatrix matrix = obtain();
        if (source != null) {
            matrix.set(source);
        } else {
            matrix.reset();
        }
        return matrix;
    }

    @NonNull
    public static PooledMatrix obtainCopy(@NonNull Matrix source) {
        PooledMatrix copy = obtain();
        copy.set(source);
        return copy;
    }

    @NonNull
    public static PooledMatrix obtainFrom(PooledResource parent) {
        return POOL.obtainPooled(parent);
    }

    @NonNull
    public static PooledMatrix obtainPermanent() {
        PooledMatrix pooledMatrix = obtain();
        pooledMatrix.permanent = true;
        return pooledMatrix;
    }

    /**
     * Each axis angle is normalised to 0–360. For a pure rotation the y axis sits 90 degrees past
     * the x axis, so angle2 equals angle1. Under scale(-1, 1) the x axis maps to angle1 = 180
     * while the y axis gives angle2 = 0, so the matrix counts as flipped and the result is (360 -
     * 180) % 360 = 180, or (540 - 180) % 360 = 0 with detectFlip.
     */
    private synchronized float computeRotation(boolean detectFlip) {
        System.arraycopy(REFERENCE_POINTS, 0, mappedPoints, 0, REFERENCE_POINTS.length);
        mapPoints(mappedPoints);

        float dx1 = mappedPoints[2] - mappedPoints[0];
        float dy1 = mappedPoints[3] - mappedPoints[1];
        float dx2 = mappedPoints[6] - mappedPoints[4];
        float dy2 = mappedPoints[7] - mappedPoints[5];

        float angle1 = (float) Math.toDegrees(Math.atan2(dy1, dx1));
        float angle2 = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90;
        angle1 = angle1 < 0 ? angle1 + 360 : angle1;
        angle2 = angle2 < 0 ? angle2 + 360 : angle2;

        // A mirrored matrix turns the y axis the other way than the x axis
        boolean isFlipped = Math.abs(angle2 - angle1) > 45;

        if (!isFlipped) {
            return angle1;
        }

        float rotation;
        if (detectFlip) {
            rotation = (540 - angle1) % 360;
        } else {
            rotation = (360 - angle1) % 360;
        }

        return rotation;
    }

    /**
     * Replaces source with an axis-aligned rect around its mapped center, sized by mapRadius of
     * each side; flipMinMax swaps width and height first, as needed after a quarter turn.
     */
    public void mapCenteredRect(RectF source, boolean flipMinMax) {
        float[] center = new float[]{source.centerX(), source.centerY()};

        float sWidth = source.width();
        float sHeight = source.height();

        float hWidth = mapRadius(flipMinMax ? sHeight : sWidth) / 2;
        float hHeight = mapRadius(flipMinMax ? sWidth : sHeight) / 2;

        mapPoints(center);

        float x = center[0];
        float y = center[1];

        source.set(x - hWidth, y - hHeight, x + hWidth, y + hHeight);
    }

    /**
     * Not flipped with rotation 30: angle 10 gives 40. When flipped the angle is mirrored first:
     * 360 - 10 - rotation.
     */
    public synchronized float mapAngle(float angle) {
        return isFlipped() ? 360 - angle - getRotation() : getRotation() + angle;
    }

    @NonNull
    public PooledMatrix createInverse() {
        PooledMatrix dest = obtain();
        // Getting back this same instance from the pool means it is pooled while still in use, so
        // the call fails with a stack trace instead of inverting into itself.
        if (dest == this) {
            throw new RuntimeException("Transformation recycle error here: " + DebugUtils.stackTrace() + "\n" + DebugUtils.callerFrame(1));
        }

        invert(dest);
        return dest;
    }

    @NonNull
    public PooledMatrix createInverseFor(@NonNull PooledResource parent) {
        PooledMatrix dest = obtainFrom(parent);
        invert(dest);
        return dest;
    }

    /**
     * b is end's reusable value buffer, so the blend is written into that array and then loaded
     * here; end's own matrix entries are not changed. fraction 0 gives start, fraction 1 gives
     * end.
     */
    public void interpolate(@NonNull PooledMatrix start, @NonNull PooledMatrix end, float fraction) {
        float[] a = start.getMatrixValues();
        float[] b = end.getMatrixValues();

        for (int i = 0, len = b.length; i < len; i++) {
            b[i] = b[i] * fraction + a[i] * (1 - fraction);
        }

        setValues(b);
    }

    /**
     * The one-point poly mapping is a pure translation from from[0..1] to to[0..1]. Scale and
     * rotation are then applied around that target point; flipped mirrors x and reverses the turn,
     * so rotation 30 becomes 330.
     */
    public void setPolyScaleRotate(float scale, float rotation, boolean flipped, @NonNull float[] from, @NonNull float[] to) {
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        }
        tempMatrix.reset();
        tempMatrix.setPolyToPoly(from, 0, to, 0, 1);
        float scaleX = flipped ? -scale : scale;
        tempMatrix.postScale(scaleX, scale, to[0], to[1]);
        tempMatrix.postRotate(flipped ? 360 - rotation : rotation, to[0], to[1]);
        set(tempMatrix);
    }

    /**
     * Uses dst.length / 2 point pairs; Matrix.setPolyToPoly accepts at most four.
     */
    public void setPointsMapping(@NonNull float[] src, @NonNull float[] dst) {
        super.setPolyToPoly(src, 0, dst, 0, dst.length / 2);
    }

    @Override
    public void releaseToPool() {
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent Transformation is not allowed with recycle() use forcedRecycle() instead, " + DebugUtils.stackTrace());
        }
        // The flag turns a second release into a logged error instead of putting the same object
        // into the pool twice.
        if (!recycled) {
            recycled = true;
            POOL.recycle2(this);
        } else {
            Log.e("IllegalState", "recycle twice " + DebugUtils.stackTrace());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        POOL.onRecycled(this);
    }

    @Override
    public void clearState() {

    }

    @Override
    public void setParent(PooledItem parent) {
        this.parent = parent;
    }

    public synchronized float getRotation() {
        return computeRotation(false);
    }

    @Override
    public PooledItem getParent() {
        return parent;
    }

    /**
     * Also marks the instance as live again, so a later releaseToPool is accepted.
     */
    @Override
    public void reset() {
        recycled = false;
        super.reset();
    }

    /**
     * mapRadius(1) averages the mapped unit radius, so a uniform scale of 2 returns 2.
     */
    public float getScale() {
        return mapRadius(1);
    }

    /**
     * Returns the internal buffer; the next call overwrites it, so copy it if it must be kept.
     */
    public float[] getMatrixValues() {
        super.getValues(matrixValues);
        return matrixValues;
    }

    /**
     * Same axis comparison as computeRotation on the same scratch array, but without the lock.
     */
    public boolean isFlipped() {
        System.arraycopy(REFERENCE_POINTS, 0, mappedPoints, 0, REFERENCE_POINTS.length);
        mapPoints(mappedPoints);

        float dx1 = mappedPoints[2] - mappedPoints[0];
        float dy1 = mappedPoints[3] - mappedPoints[1];
        float dx2 = mappedPoints[6] - mappedPoints[4];
        float dy2 = mappedPoints[7] - mappedPoints[5];

        float angle1 = (float) Math.toDegrees(Math.atan2(dy1, dx1));
        float angle2 = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90;
        angle1 = angle1 < 0 ? angle1 + 360 : angle1;
        angle2 = angle2 < 0 ? angle2 + 360 : angle2;

        return Math.abs(angle2 - angle1) > 45;
    }

    /**
     * evaluate returns the same permanent matrix every time, so an animation listener must copy it
     * before the next frame.
     */
    public static class MatrixEvaluator implements TypeEvaluator<PooledMatrix> {

        private PooledMatrix value = PooledMatrix.obtainPermanent();

        @Override
        public PooledMatrix evaluate(float fraction, PooledMatrix startValue, PooledMatrix endValue) {
            value.interpolate(startValue, endValue, fraction);
            return value;
        }
    }

    /**
     * Rotates source by this matrix's rotation to get its bounding box. It then scales the
     * unrotated half sizes by the min (fitInside) or max ratio of opaqueRegion to that box, times
     * the matrix scale. Finally it centers the result on opaqueRegion's mapped center. Example:
     * source 100×50, no rotation, scale 1, region 200×200, fitInside: min(2, 4) = 2, so the result
     * is 200×100.
     */
    public synchronized void fitInto(RectF source, Rect opaqueRegion, boolean fitInside) {
        float scale = getScale();
        float rotation = getRotation();

        float hWidth = source.width() / 2;
        float hHeight = source.height() / 2;

        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        } else {
            tempMatrix.reset();
        }

        tempMatrix.setRotate(rotation);

        tempMatrix.mapRect(source);

        float s = (fitInside
                ? Math.min(opaqueRegion.width() / source.width(), opaqueRegion.height() / source.height())
                : Math.max(opaqueRegion.width() / source.width(), opaqueRegion.height() / source.height()))
                * scale;

        hWidth *= s;
        hHeight *= s;

        centerPoint[0] = opaqueRegion.exactCenterX();
        centerPoint[1] = opaqueRegion.exactCenterY();
        mapPoints(centerPoint);

        float x = centerPoint[0];
        float y = centerPoint[1];

        source.left = x - hWidth;
        source.top = y - hHeight;
        source.right = x + hWidth;
        source.bottom = y + hHeight;
    }
}
