package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The observable list the configurations and panels share (see {@link ItemList} for its events).
 * Built with {@code linked = true}, it keeps every element that is an {@link Item} told of its
 * neighbours: after each change the elements get their previous and next element, and elements
 * that left the list get null for both.
 */
public class DataSourceArrayList<T> extends ItemList<T> {

    /** An element that wants to know its neighbours in a linked list. */
    public interface Item<T> {
        void setPrev(@Nullable T item);

        void setNext(@Nullable T item);
    }

    private final boolean linked;

    /** The Item elements linked by the last update, to unlink the ones that leave the list. */
    private transient Set<Object> linkedItems;

    public DataSourceArrayList() {
        this(false);
    }

    public DataSourceArrayList(boolean linked) {
        super();
        this.linked = linked;
    }

    public DataSourceArrayList(@NonNull Collection<? extends T> items) {
        super(items);
        this.linked = false;
    }

    public boolean isLinked() {
        return linked;
    }

    @Override
    protected void onContentChanged() {
        if (linked) {
            updateLinks();
        }
    }

    @SuppressWarnings("unchecked")
    private void updateLinks() {
        Set<Object> current = Collections.newSetFromMap(new IdentityHashMap<>());
        int size = size();
        for (int i = 0; i < size; i++) {
            T element = get(i);
            if (element instanceof Item) {
                Item<T> item = (Item<T>) element;
                item.setPrev(i > 0 ? get(i - 1) : null);
                item.setNext(i < size - 1 ? get(i + 1) : null);
                current.add(element);
            }
        }
        if (linkedItems != null) {
            for (Object old : linkedItems) {
                if (!current.contains(old)) {
                    ((Item<T>) old).setPrev(null);
                    ((Item<T>) old).setNext(null);
                }
            }
        }
        linkedItems = current;
    }

    @Override
    public Object clone() {
        DataSourceArrayList<?> copy = (DataSourceArrayList<?>) super.clone();
        copy.linkedItems = null;
        return copy;
    }

    /** Writes the items like {@link ItemList}, followed by the linked flag. */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(linked ? 1 : 0);
    }

    public static final Parcelable.Creator<DataSourceArrayList> CREATOR = new Parcelable.ClassLoaderCreator<DataSourceArrayList>() {
        @Override
        public DataSourceArrayList createFromParcel(Parcel source, ClassLoader loader) {
            DataSourceArrayList<Object> raw = new DataSourceArrayList<>();
            readInto(raw, source, loader);
            DataSourceArrayList<Object> list = new DataSourceArrayList<>(source.readInt() == 1);
            list.setAll(raw);
            return list;
        }

        @Override
        public DataSourceArrayList createFromParcel(Parcel source) {
            return createFromParcel(source, DataSourceArrayList.class.getClassLoader());
        }

        @Override
        public DataSourceArrayList[] newArray(int size) {
            return new DataSourceArrayList[size];
        }
    };
}
