package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.geometry.ObjectPool;
import app.geometry.PooledItem;

/**
 * A touch event handed to the layers (LayerActions.onMotionEvent / doRespondOnClick) and to touch
 * driven widgets: the pointers of a screen MotionEvent, mapped into the space the receiver works in
 * (e.g. image coordinates for the layers), together with the pointer positions at the start of the
 * current gesture. {@link #obtainTransformDifference()} gives the move, scale and rotation since
 * that start.
 * <p>
 * A gesture starts when the set of pointers changes: on the first touch, when a pointer joins, and
 * when a pointer leaves while others stay (the remaining pointers then start a new gesture from
 * where they are, so a transform never jumps).
 * <p>
 * The pointers are kept in screen coordinates; {@link #getScreenEvent()} is the same event in
 * screen coordinates. Both the event and its difference are pooled: release them with
 * {@link #recycle()} / {@link TransformDiff#recycle()} (or by chaining them into a PooledResource).
 */
public class TouchEvent implements PooledItem {

    private static final ObjectPool<TouchEvent> POOL = new ObjectPool<>(32, TouchEvent::new);

    /** Gesture tracking shared by all wrapped events: one touch stream is active at a time. */
    private static final Object trackerLock = new Object();
    private static long trackedDownTime = Long.MIN_VALUE;
    private static int[] trackedIds = new int[0];
    private static float[] trackedStart = new float[0];

    private int action = MotionEvent.ACTION_CANCEL;
    private boolean gestureStart = false;
    private int rawPointerCount = 0;
    /** Screen positions of the pointers still down (x, y pairs). */
    private float[] screenPositions = new float[0];
    /** Screen positions of the same pointers at the gesture start. */
    private float[] screenStart = new float[0];
    /** Maps screen coordinates into the coordinates of this event. */
    private final Matrix screenToLocal = new Matrix();
    private boolean hasFixedCenter = false;
    private final float[] fixedCenter = new float[2];

    @Nullable
    private TouchEvent screenEvent = null;
    /** The event this one is the screen event of; it owns (and releases) this one. */
    @Nullable
    private TouchEvent owner = null;
    private boolean released = false;

    @Nullable
    private PooledItem parent = null;

    protected TouchEvent() {
    }

    /**
     * Wraps the screen event in screen coordinates.
     */
    @NonNull
    public static TouchEvent wrap(@NonNull MotionEvent event) {
        return wrap(event, null);
    }

    /**
     * Wraps the screen event; positions are mapped with screenToLocal (null: screen coordinates).
     * The caller should keep the same matrix for a whole gesture, so that the differences are
     * measured in one space.
     */
    @NonNull
    public static TouchEvent wrap(@NonNull MotionEvent event, @Nullable Matrix screenToLocal) {
        TouchEvent touch = POOL.obtain();
        touch.released = false;
        touch.read(event);
        if (screenToLocal != null) {
            touch.screenToLocal.set(screenToLocal);
        } else {
            touch.screenToLocal.reset();
        }
        return touch;
    }

    private void read(@NonNull MotionEvent event) {
        action = event.getActionMasked();
        rawPointerCount = event.getPointerCount();
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = leaving >= 0 ? rawPointerCount - 1 : rawPointerCount;
        int[] ids = new int[count];
        float[] positions = new float[count * 2];
        for (int i = 0, j = 0; i < rawPointerCount; i++) {
            if (i == leaving) continue;
            ids[j] = event.getPointerId(i);
            positions[j * 2] = event.getX(i);
            positions[j * 2 + 1] = event.getY(i);
            j++;
        }
        screenPositions = positions;
        synchronized (trackerLock) {
            boolean start = action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP
                    || trackedDownTime != event.getDownTime()
                    || !java.util.Arrays.equals(trackedIds, ids);
            if (start) {
                trackedDownTime = event.getDownTime();
                trackedIds = ids;
                trackedStart = positions.clone();
            }
            gestureStart = start;
            screenStart = trackedStart.clone();
        }
    }

    // ---------------------------------------------------------------- event kind

    /** The masked action of the screen event. */
    public int getAction() {
        return action;
    }

    /** The first pointer touches down. */
    public boolean isActionDown() {
        return action == MotionEvent.ACTION_DOWN;
    }

    /** The last pointer left. */
    public boolean isActionUp() {
        return action == MotionEvent.ACTION_UP;
    }

    /** The first touch of a touch sequence. */
    public boolean isTouchStart() {
        return action == MotionEvent.ACTION_DOWN;
    }

    /** A new gesture starts with this event (first touch, or the pointers changed). */
    public boolean isGestureStart() {
        return gestureStart;
    }

    /** Same as {@link #isGestureStart()}. */
    public boolean getStart() {
        return gestureStart;
    }

    /** The touch sequence ends (last pointer up, or cancelled). */
    public boolean isRelease() {
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    /** Only one pointer is on the screen. */
    public boolean isSingleTouch() {
        return rawPointerCount == 1;
    }

    /** The number of pointers taking part in the gesture (a leaving pointer is not counted). */
    public int getPointerCount() {
        return screenPositions.length / 2;
    }

    // ---------------------------------------------------------------- positions

    /** The position of the pointer with this index, in the coordinates of this event. */
    @NonNull
    public float[] getPosition(int index) {
        float[] point = new float[]{screenPositions[index * 2], screenPositions[index * 2 + 1]};
        screenToLocal.mapPoints(point);
        return point;
    }

    /** Same as {@link #getPosition(int)}. */
    @NonNull
    public float[] getPointerPosition(int index) {
        return getPosition(index);
    }

    public float getX() {
        return getPosition(0)[0];
    }

    public float getY() {
        return getPosition(0)[1];
    }

    /**
     * Measures scale and rotation of the following {@link #obtainTransformDifference()} around this
     * point (coordinates of this event) instead of the pointers' centre; the gesture is then a
     * rotation and scale about it, without a move.
     */
    public void setFixedCenterPoint(float x, float y) {
        hasFixedCenter = true;
        fixedCenter[0] = x;
        fixedCenter[1] = y;
    }

    /** Same as {@link #setFixedCenterPoint(float, float)}. */
    public void setPosition(float x, float y) {
        setFixedCenterPoint(x, y);
    }

    /**
     * This event in screen coordinates. It belongs to this event: it is released with it, its own
     * recycle() only clears its fixed centre.
     */
    @NonNull
    public TouchEvent getScreenEvent() {
        TouchEvent screen = screenEvent;
        if (screen == null) {
            screen = POOL.obtain();
            screen.released = false;
            screen.action = action;
            screen.gestureStart = gestureStart;
            screen.rawPointerCount = rawPointerCount;
            screen.screenPositions = screenPositions;
            screen.screenStart = screenStart;
            screen.screenToLocal.reset();
            screen.owner = this;
            screenEvent = screen;
        }
        return screen;
    }

    // ---------------------------------------------------------------- difference

    /**
     * The move, scale and rotation from the gesture start to this event, in the coordinates of this
     * event.
     */
    @NonNull
    public TransformDiff obtainTransformDifference() {
        TransformDiff diff = TransformDiff.POOL.obtain();
        int count = getPointerCount();
        float[] start = new float[count * 2];
        float[] end = new float[count * 2];
        System.arraycopy(screenStart, 0, start, 0, Math.min(start.length, screenStart.length));
        System.arraycopy(screenPositions, 0, end, 0, end.length);
        screenToLocal.mapPoints(start);
        screenToLocal.mapPoints(end);
        diff.set(start, end, count, hasFixedCenter ? fixedCenter : null);
        return diff;
    }

    // ---------------------------------------------------------------- pooling

    @Nullable
    @Override
    public PooledItem getParent() {
        return parent;
    }

    @Override
    public void setParent(@Nullable PooledItem parent) {
        this.parent = parent;
    }

    @Override
    public void clearState() {
        hasFixedCenter = false;
        action = MotionEvent.ACTION_CANCEL;
        gestureStart = false;
        rawPointerCount = 0;
        screenPositions = new float[0];
        screenStart = new float[0];
        screenToLocal.reset();
        TouchEvent screen = screenEvent;
        screenEvent = null;
        if (screen != null) {
            screen.owner = null;
            screen.releaseToPool();
        }
    }

    /**
     * Gives the event back to the pool (once; later calls do nothing). The screen event of another
     * event stays with its owner.
     */
    @Override
    public void releaseToPool() {
        if (owner != null) {
            hasFixedCenter = false;
            return;
        }
        if (released) return;
        released = true;
        POOL.recycle2(this);
    }

    /** Same as {@link #releaseToPool()}. */
    public void recycle() {
        releaseToPool();
    }

    /**
     * The difference of a gesture from its start: move of the centre, change of the radius (the
     * distance of the first pointer from the centre), scale and rotation (degrees).
     */
    public static class TransformDiff implements PooledItem {
        static final ObjectPool<TransformDiff> POOL = new ObjectPool<>(32, TransformDiff::new);

        /** The centre at the start (fixed centre, or the mean of the pointers). */
        public float startX, startY;
        /** The centre now. */
        public float endX, endY;
        /** Move of the centre. */
        public float deltaX, deltaY;
        /** Change of the radius, in the coordinates of the event. */
        public float deltaRadius;
        /** Rotation in degrees, in (-180, 180]. */
        public float deltaRotation;
        /** Radius now / radius at the start; 1 without a radius. */
        public float scaleFactor = 1f;
        /** The radius now: distance of the first pointer from the centre. */
        public float distance;

        private boolean released = false;
        @Nullable
        private PooledItem parent = null;

        void set(float[] start, float[] end, int count, @Nullable float[] fixedCenter) {
            released = false;
            if (count == 0) {
                clearState();
                return;
            }
            if (fixedCenter != null) {
                startX = endX = fixedCenter[0];
                startY = endY = fixedCenter[1];
            } else {
                startX = startY = endX = endY = 0f;
                for (int i = 0; i < count; i++) {
                    startX += start[i * 2];
                    startY += start[i * 2 + 1];
                    endX += end[i * 2];
                    endY += end[i * 2 + 1];
                }
                startX /= count;
                startY /= count;
                endX /= count;
                endY /= count;
            }
            deltaX = endX - startX;
            deltaY = endY - startY;

            float startRadius = (float) Math.hypot(start[0] - startX, start[1] - startY);
            float endRadius = (float) Math.hypot(end[0] - endX, end[1] - endY);
            deltaRadius = endRadius - startRadius;
            distance = endRadius;
            scaleFactor = startRadius > 0f && endRadius > 0f ? endRadius / startRadius : 1f;
            if (startRadius > 0f && endRadius > 0f) {
                double startAngle = Math.atan2(start[1] - startY, start[0] - startX);
                double endAngle = Math.atan2(end[1] - endY, end[0] - endX);
                float rotation = (float) Math.toDegrees(endAngle - startAngle);
                while (rotation > 180f) rotation -= 360f;
                while (rotation <= -180f) rotation += 360f;
                deltaRotation = rotation;
            } else {
                deltaRotation = 0f;
            }
        }

        /** Same as {@link #deltaX}. */
        public float getXDiff() {
            return deltaX;
        }

        /** Same as {@link #deltaY}. */
        public float getYDiff() {
            return deltaY;
        }

        /** Same as {@link #deltaX}. */
        public float getDx() {
            return deltaX;
        }

        /** Same as {@link #deltaY}. */
        public float getDy() {
            return deltaY;
        }

        /** Same as {@link #scaleFactor}. */
        public float getScale() {
            return scaleFactor;
        }

        /** Same as {@link #deltaRotation}. */
        public float getAngleDiff() {
            return deltaRotation;
        }

        @Nullable
        @Override
        public PooledItem getParent() {
            return parent;
        }

        @Override
        public void setParent(@Nullable PooledItem parent) {
            this.parent = parent;
        }

        @Override
        public void clearState() {
            startX = startY = endX = endY = 0f;
            deltaX = deltaY = deltaRadius = deltaRotation = distance = 0f;
            scaleFactor = 1f;
        }

        /** Gives the difference back to the pool (once). */
        @Override
        public void releaseToPool() {
            if (released) return;
            released = true;
            POOL.recycle2(this);
        }

        /** Same as {@link #releaseToPool()}. */
        public void recycle() {
            releaseToPool();
        }
    }
}
