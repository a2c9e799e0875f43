package ly.img.android.pesdk.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list that is read under a lock, used as the queue of an event channel.
 *
 * <p>Reading: {@link #i()} takes the lock if there is anything to read and says so; then
 * {@link #g(int)} reads by position (null past the end) until {@link #j()} gives the lock back.
 * {@link #d(Object)} adds an element; from another thread it waits until the reading ends, while
 * the reading thread itself may add (the element is then read in the same pass). The lock is
 * reentrant, so a reader may read the same list again from inside a read.
 */
public class EventQueue<T> {

    private final ArrayList<T> items = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();

    /** Adds an element at the end. */
    public void d(T item) {
        lock.lock();
        try {
            items.add(item);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the read lock if the list has elements.
     *
     * @return true if there is something to read; the lock is then held until {@link #j()}.
     * False if the list is empty; the lock is then not held.
     */
    public boolean i() {
        lock.lock();
        if (items.isEmpty()) {
            lock.unlock();
            return false;
        }
        return true;
    }

    /**
     * The element at {@code index}, or null past the end. Call it between {@link #i()} and
     * {@link #j()}.
     */
    @Nullable
    public T g(int index) {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("read without the lock: call i() first");
        }
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Gives back the lock taken by a successful {@link #i()}. */
    public void j() {
        lock.unlock();
    }
}
