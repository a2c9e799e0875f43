package app.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * An observable list of items that have an id, with lookup by id.
 *
 * <p>The lists hold items of unrelated kinds (list items, assets, categories), so an element's id
 * is read through its public {@code getId()} method; elements without one have no id. The items
 * of an element are read through {@code getItems()} (folders, categories), or the element itself
 * when it is a collection; {@link #findByIdRecursive} looks into them.
 */
public class DataSourceIdItemList<T> extends DataSourceArrayList<T> {

    private static final Method NONE;
    private static final Map<Class<?>, Method> ID_GETTERS = new HashMap<>();
    private static final Map<Class<?>, Method> ITEMS_GETTERS = new HashMap<>();

    static {
        try {
            NONE = Object.class.getMethod("toString");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public DataSourceIdItemList() {
        super();
    }

    public DataSourceIdItemList(@NonNull Collection<? extends T> items) {
        super(items);
    }

    /**
     * Reads a list written with {@link Parcel#writeList}.
     *
     * @return the list, or null when null was written.
     */
    @Nullable
    public static <T> DataSourceIdItemList<T> readFromParcel(@NonNull Parcel in, @Nullable ClassLoader loader) {
        return readInto(new DataSourceIdItemList<>(), in, loader);
    }

    /**
     * @return the first item with the given id, or null.
     */
    @Nullable
    public T findById(@Nullable String id) {
        if (id == null) {
            return null;
        }
        for (T item : this) {
            if (id.equals(idOf(item))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Like {@link #findById}; with {@code recursive} an id not found among the items is looked for
     * in the items' own items, depth first, in list order.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public T findByIdRecursive(@Nullable String id, boolean recursive) {
        T item = findById(id);
        if (item != null || !recursive || id == null) {
            return item;
        }
        for (T element : this) {
            Object found = findIn(itemsOf(element), id, 0);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    @Nullable
    private static Object findIn(@Nullable Iterable<?> items, @NonNull String id, int depth) {
        // Guards against an item that (directly or not) contains itself.
        if (items == null || depth > 32) {
            return null;
        }
        for (Object item : items) {
            if (id.equals(idOf(item))) {
                return item;
            }
        }
        for (Object item : items) {
            Object found = findIn(itemsOf(item), id, depth + 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The id of an item: the String its {@code getId()} returns, or null. */
    @Nullable
    private static String idOf(@Nullable Object item) {
        if (item == null) {
            return null;
        }
        Object id = invoke(getter(ID_GETTERS, item.getClass(), "getId"), item);
        return id instanceof String ? (String) id : null;
    }

    @Nullable
    private static Iterable<?> itemsOf(@Nullable Object item) {
        if (item == null) {
            return null;
        }
        if (item instanceof Iterable) {
            return (Iterable<?>) item;
        }
        Object items = invoke(getter(ITEMS_GETTERS, item.getClass(), "getItems"), item);
        return items instanceof Iterable ? (Iterable<?>) items : null;
    }

    @Nullable
    private static Method getter(Map<Class<?>, Method> cache, Class<?> type, String name) {
        synchronized (cache) {
            Method method = cache.get(type);
            if (method == null) {
                try {
                    method = type.getMethod(name);
                    // Public getters of private (e.g. nested Kotlin) classes need this to be called.
                    method.setAccessible(true);
                } catch (NoSuchMethodException | RuntimeException e) {
                    method = NONE;
                }
                cache.put(type, method);
            }
            return method == NONE ? null : method;
        }
    }

    @Nullable
    private static Object invoke(@Nullable Method method, Object target) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DataSourceIdItemList> CREATOR = new Parcelable.ClassLoaderCreator<DataSourceIdItemList>() {
        @Override
        public DataSourceIdItemList createFromParcel(Parcel source, ClassLoader loader) {
            DataSourceIdItemList<Object> list = readFromParcel(source, loader);
            source.readInt(); // the linked flag; id lists are never linked
            return list != null ? list : new DataSourceIdItemList<>();
        }

        @Override
        public DataSourceIdItemList createFromParcel(Parcel source) {
            return createFromParcel(source, DataSourceIdItemList.class.getClassLoader());
        }

        @Override
        public DataSourceIdItemList[] newArray(int size) {
            return new DataSourceIdItemList[size];
        }
    };
}
