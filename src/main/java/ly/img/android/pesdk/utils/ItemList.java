package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * An ArrayList that tells its listeners about every change, with the positions involved, so that
 * adapters and derived lists can follow it.
 *
 * <p>Events, in the order they arrive:
 * <ul>
 *   <li>add / add(index) / addAll: {@link Listener#onItemAdded} once per new item, in ascending
 *   position, after the items are in the list;</li>
 *   <li>set: {@link Listener#onItemChanged};</li>
 *   <li>remove: {@link Listener#onItemRemoving} while the item is still there, then
 *   {@link Listener#onItemRemoved} after it is gone (removeAll, retainAll and removeIf remove item
 *   by item from the end);</li>
 *   <li>clear and range removal: {@link Listener#onItemRangeRemoving} while the items are still
 *   there; it is the only event for that removal;</li>
 *   <li>{@link #move}: {@link Listener#onItemMoved};</li>
 *   <li>{@link #setAll}, sort: {@link Listener#onListChanged};</li>
 *   <li>replaceAll: {@link Listener#onItemRangeChanged} over the whole list.</li>
 * </ul>
 * Ranges are given as a start position and an end position that is not part of the range.
 *
 * <p>Listeners are not parcelled, serialized or cloned: a copy starts without listeners.
 */
public class ItemList<T> extends ArrayList<T> implements ObservableList, Parcelable {

    /**
     * Callback for the changes of an {@link ItemList}. {@code data} is the list that changed.
     */
    public interface Listener {
        /** The item at {@code index} was replaced or changed in place. */
        void onItemChanged(@NonNull List<?> data, int index);

        /** The items from {@code start} up to, not including, {@code end} changed. */
        void onItemRangeChanged(@NonNull List<?> data, int start, int end);

        /** The content changed as a whole; positions known before are no longer valid. */
        void onListChanged(@NonNull List<?> data);

        /** An item was inserted at {@code index}. */
        void onItemAdded(@NonNull List<?> data, int index);

        /** The item that was at {@code index} has been removed. */
        void onItemRemoved(@NonNull List<?> data, int index);

        /** The item at {@code fromPosition} now is at {@code toPosition}. */
        void onItemMoved(@NonNull List<?> data, int fromPosition, int toPosition);

        /** The item at {@code index} is about to be removed; it is still in the list. */
        void onItemRemoving(@NonNull List<?> data, int index);

        /**
         * The items from {@code start} up to, not including, {@code end} are about to be removed;
         * they are still in the list.
         */
        void onItemRangeRemoving(@NonNull List<?> data, int start, int end);
    }

    private transient CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public ItemList() {
        super();
    }

    public ItemList(@NonNull Collection<? extends T> items) {
        super(items);
    }

    /**
     * Reads a list written with {@link Parcel#writeList} (or {@link #writeToParcel}).
     *
     * @return the list, or null when null was written.
     */
    @Nullable
    public static <T> ItemList<T> readFromParcel(@NonNull Parcel in, @Nullable ClassLoader loader) {
        return readInto(new ItemList<>(), in, loader);
    }

    /**
     * Like {@link #readFromParcel}, but a list written as null comes back empty.
     */
    @NonNull
    public static <T> ItemList<T> fromParcel(@NonNull Parcel in, @Nullable ClassLoader loader) {
        ItemList<T> list = readFromParcel(in, loader);
        return list != null ? list : new ItemList<>();
    }

    /**
     * Fills {@code target} from the {@link Parcel#writeList} format; null when the parcel holds a
     * null list.
     */
    @Nullable
    protected static <L extends List<?>> L readInto(@NonNull L target, @NonNull Parcel in, @Nullable ClassLoader loader) {
        int position = in.dataPosition();
        if (in.readInt() < 0) {
            return null;
        }
        in.setDataPosition(position);
        in.readList(target, loader);
        return target;
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the whole content with {@code items} and sends one {@link Listener#onListChanged}.
     */
    public void setAll(@Nullable Collection<? extends T> items) {
        List<T> copy = items != null ? new ArrayList<>(items) : new ArrayList<>();
        super.clear();
        super.addAll(copy);
        onContentChanged();
        notifyListChanged();
    }

    /**
     * Moves the item at {@code fromPosition} so that it ends up at {@code toPosition}.
     */
    public void move(int fromPosition, int toPosition) {
        T item = super.remove(fromPosition);
        super.add(toPosition, item);
        if (fromPosition != toPosition) {
            onContentChanged();
            for (Listener listener : listeners) {
                listener.onItemMoved(this, fromPosition, toPosition);
            }
        }
    }

    @Override
    public boolean add(T item) {
        int index = size();
        super.add(item);
        onContentChanged();
        notifyAdded(index, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        onContentChanged();
        notifyAdded(index, 1);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> items) {
        return addAll(size(), items);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> items) {
        if (!super.addAll(index, items)) {
            return false;
        }
        onContentChanged();
        notifyAdded(index, items.size());
        return true;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        onContentChanged();
        for (Listener listener : listeners) {
            listener.onItemChanged(this, index);
        }
        return old;
    }

    @Override
    public T remove(int index) {
        for (Listener listener : listeners) {
            listener.onItemRemoving(this, index);
        }
        T old = super.remove(index);
        onContentChanged();
        for (Listener listener : listeners) {
            listener.onItemRemoved(this, index);
        }
        return old;
    }

    @Override
    public boolean remove(@Nullable Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        if (fromIndex >= toIndex) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onItemRangeRemoving(this, fromIndex, toIndex);
        }
        super.removeRange(fromIndex, toIndex);
        onContentChanged();
    }

    @Override
    public void clear() {
        removeRange(0, size());
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> items) {
        return removeIf(items::contains);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> items) {
        return removeIf(item -> !items.contains(item));
    }

    @Override
    public boolean removeIf(@NonNull Predicate<? super T> filter) {
        boolean removed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (filter.test(get(i))) {
                remove(i);
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public void replaceAll(@NonNull UnaryOperator<T> operator) {
        super.replaceAll(operator);
        onContentChanged();
        if (!isEmpty()) {
            for (Listener listener : listeners) {
                listener.onItemRangeChanged(this, 0, size());
            }
        }
    }

    @Override
    public void sort(@Nullable Comparator<? super T> comparator) {
        super.sort(comparator);
        onContentChanged();
        notifyListChanged();
    }

    /**
     * Called after every change of the content, before the listeners hear of it.
     */
    protected void onContentChanged() {
    }

    private void notifyAdded(int start, int count) {
        for (int i = start; i < start + count; i++) {
            for (Listener listener : listeners) {
                listener.onItemAdded(this, i);
            }
        }
    }

    private void notifyListChanged() {
        for (Listener listener : listeners) {
            listener.onListChanged(this);
        }
    }

    /** The copy holds the same items and no listeners. */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        ItemList<T> copy = (ItemList<T>) super.clone();
        copy.listeners = new CopyOnWriteArrayList<>();
        return copy;
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the items in the {@link Parcel#writeList} format, which {@link #readFromParcel} reads. */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeList(this);
    }

    public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.ClassLoaderCreator<ItemList>() {
        @Override
        public ItemList createFromParcel(Parcel source, ClassLoader loader) {
            return fromParcel(source, loader);
        }

        @Override
        public ItemList createFromParcel(Parcel source) {
            return fromParcel(source, ItemList.class.getClassLoader());
        }

        @Override
        public ItemList[] newArray(int size) {
            return new ItemList[size];
        }
    };
}
