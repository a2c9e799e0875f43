package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of callbacks that are held weakly: a callback nobody else holds any more is dropped.
 * Identity decides membership, and callbacks are called in the order they were added.
 *
 * <p>Iterating walks a snapshot of the callbacks alive when the iteration starts, so callbacks may
 * add or remove callbacks while they are being called. It is safe to use from several threads.
 */
public class WeakCallSet<T> implements Iterable<T> {

    private final ArrayList<WeakReference<T>> calls = new ArrayList<>();

    /**
     * Adds a callback; a callback already in the set is not added twice.
     *
     * @return true if it was added.
     */
    public synchronized boolean add(@NonNull T call) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            T existing = calls.get(i).get();
            if (existing == null) {
                calls.remove(i);
            } else if (existing == call) {
                return false;
            }
        }
        return calls.add(new WeakReference<>(call));
    }

    /**
     * Removes a callback.
     *
     * @return true if it was in the set.
     */
    public synchronized boolean remove(@NonNull T call) {
        boolean removed = false;
        for (int i = calls.size() - 1; i >= 0; i--) {
            T existing = calls.get(i).get();
            if (existing == null || existing == call) {
                removed |= existing != null;
                calls.remove(i);
            }
        }
        return removed;
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        ArrayList<T> alive;
        synchronized (this) {
            alive = new ArrayList<>(calls.size());
            for (int i = 0; i < calls.size(); i++) {
                T call = calls.get(i).get();
                if (call == null) {
                    calls.remove(i--);
                } else {
                    alive.add(call);
                }
            }
        }
        return java.util.Collections.unmodifiableList(alive).iterator();
    }
}
