package app.datasource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ly.img.android.pesdk.utils.ItemList;
import ly.img.android.pesdk.utils.ObservableList;

/**
 * The items of a source list that pass a filter, in source order. The list follows its source:
 * each change of an observable source is passed through the filter and sent on to this list's own
 * listeners with the positions it has here. {@link #applyFilter()} runs the filter again over the
 * whole source (for a filter that depends on other state).
 *
 * <p>The source holds this list only weakly, so a dropped filtered list does not stay registered.
 * The content is owned by the filter: changes made to this list directly are lost on the next
 * {@link #applyFilter()}.
 */
public class FilteredDataList<T> extends DataSourceIdItemList<T> {

    @Nullable
    private List<T> source;
    @Nullable
    private Predicate<? super T> filter;
    /** For each source position, whether that source item passed the filter. */
    private final ArrayList<Boolean> passed = new ArrayList<>();
    private final SourceListener<T> sourceListener = new SourceListener<>(this);

    public FilteredDataList() {
        super();
    }

    /** Follows {@code source} from now on, instead of the previous source, and filters it. */
    public void setSourceList(@Nullable List<T> source) {
        if (this.source instanceof ObservableList) {
            ((ObservableList) this.source).removeListener(sourceListener);
        }
        this.source = source;
        if (source instanceof ObservableList) {
            ((ObservableList) source).addListener(sourceListener);
        }
        applyFilter();
    }

    @Nullable
    public List<T> getSourceList() {
        return source;
    }

    /** Sets the filter (null lets everything pass) and filters the source again. */
    public void setFilter(@Nullable Predicate<? super T> filter) {
        this.filter = filter;
        applyFilter();
    }

    /** Filters the whole source again; the listeners get one {@code onListChanged}. */
    public void applyFilter() {
        passed.clear();
        ArrayList<T> items = new ArrayList<>();
        if (source != null) {
            for (T item : source) {
                boolean pass = passes(item);
                passed.add(pass);
                if (pass) {
                    items.add(item);
                }
            }
        }
        setAll(items);
    }

    private boolean passes(T item) {
        return filter == null || filter.test(item);
    }

    /** The position here of the first passing source item at or after {@code sourceIndex}. */
    private int positionOf(int sourceIndex) {
        int position = 0;
        for (int i = 0; i < sourceIndex; i++) {
            if (passed.get(i)) {
                position++;
            }
        }
        return position;
    }

    private void sourceItemAdded(List<?> data, int index) {
        T item = sourceItem(data, index);
        boolean pass = passes(item);
        passed.add(index, pass);
        if (pass) {
            add(positionOf(index), item);
        }
    }

    private void sourceItemRemoved(int index) {
        boolean was = passed.remove(index);
        if (was) {
            remove(positionOf(index));
        }
    }

    private void sourceRangeRemoving(int start, int end) {
        int from = positionOf(start);
        int to = positionOf(end);
        passed.subList(start, end).clear();
        removeRange(from, to);
    }

    private void sourceItemChanged(List<?> data, int index) {
        T item = sourceItem(data, index);
        boolean was = passed.get(index);
        boolean pass = passes(item);
        passed.set(index, pass);
        int position = positionOf(index);
        if (was && pass) {
            set(position, item);
        } else if (was) {
            remove(position);
        } else if (pass) {
            add(position, item);
        }
    }

    private void sourceItemMoved(int fromIndex, int toIndex) {
        int from = positionOf(fromIndex);
        boolean was = passed.remove(fromIndex);
        passed.add(toIndex, was);
        int to = positionOf(toIndex);
        if (was && from != to) {
            move(from, to);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T sourceItem(List<?> data, int index) {
        return (T) data.get(index);
    }

    /** Forwards the source's changes while the filtered list is alive, then unregisters itself. */
    private static final class SourceListener<T> implements ItemList.Listener {
        private final WeakReference<FilteredDataList<T>> target;

        SourceListener(FilteredDataList<T> target) {
            this.target = new WeakReference<>(target);
        }

        @Nullable
        private FilteredDataList<T> target(@NonNull List<?> data) {
            FilteredDataList<T> list = target.get();
            if (list == null) {
                if (data instanceof ObservableList) {
                    ((ObservableList) data).removeListener(this);
                }
            }
            return list;
        }

        @Override
        public void onItemChanged(@NonNull List<?> data, int index) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.sourceItemChanged(data, index);
        }

        @Override
        public void onItemRangeChanged(@NonNull List<?> data, int start, int end) {
            FilteredDataList<T> list = target(data);
            if (list != null) {
                for (int i = start; i < end; i++) {
                    list.sourceItemChanged(data, i);
                }
            }
        }

        @Override
        public void onListChanged(@NonNull List<?> data) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.applyFilter();
        }

        @Override
        public void onItemAdded(@NonNull List<?> data, int index) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.sourceItemAdded(data, index);
        }

        @Override
        public void onItemRemoved(@NonNull List<?> data, int index) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.sourceItemRemoved(index);
        }

        @Override
        public void onItemMoved(@NonNull List<?> data, int fromPosition, int toPosition) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.sourceItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemRemoving(@NonNull List<?> data, int index) {
            // Handled once the item is gone, in onItemRemoved.
        }

        @Override
        public void onItemRangeRemoving(@NonNull List<?> data, int start, int end) {
            FilteredDataList<T> list = target(data);
            if (list != null) list.sourceRangeRemoving(start, end);
        }
    }
}
