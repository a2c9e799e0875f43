// Stands in for androidx.recyclerview.widget.ItemTouchHelper (recyclerview AAR): keeps its callback and the list it is attached to; drag gestures are not run.
package androidx.recyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds a {@link Callback} to one RecyclerView at a time. This stand-in tracks the attachment only:
 * no drag or swipe gesture is recognised, so the callback is consulted by its owner alone.
 */
public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;

    public ItemTouchHelper(@NonNull Callback callback) {
        mCallback = callback;
    }

    /** Attaches to a list, detaching from the previous one; null only detaches. Re-attaching to the same list does nothing. */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) return;
        mRecyclerView = recyclerView;
    }

    public abstract static class Callback {
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags << 8) | (dragFlags << 16);
        }

        public abstract int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                       @NonNull RecyclerView.ViewHolder target);

        public abstract void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

        /** Puts a dragged or swiped item view back to rest. */
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            View view = viewHolder.itemView;
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        /** Auto-scroll step while a dragged item is out of bounds: the overflow's sign times a share of the view size, growing to full speed in 2 s. */
        public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                                int totalSize, long msSinceStartScroll) {
            int direction = (int) Math.signum(viewSizeOutOfBounds);
            float outOfBounds = Math.min(1f, Math.abs(viewSizeOutOfBounds) / (float) viewSize);
            float time = Math.min(1f, msSinceStartScroll / 2000f);
            int step = Math.round(direction * 20 * outOfBounds * time);
            return step == 0 ? (viewSizeOutOfBounds > 0 ? 1 : -1) : step;
        }
    }

    /** A callback with fixed drag and swipe directions. */
    public abstract static class SimpleCallback extends Callback {
        private final int mDefaultDragDirs;
        private final int mDefaultSwipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            mDefaultDragDirs = dragDirs;
            mDefaultSwipeDirs = swipeDirs;
        }

        public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return mDefaultDragDirs;
        }

        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return mDefaultSwipeDirs;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder));
        }
    }
}
