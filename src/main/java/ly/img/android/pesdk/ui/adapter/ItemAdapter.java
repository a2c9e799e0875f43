package ly.img.android.pesdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.BaseItem;
import ly.img.android.pesdk.utils.ItemList;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.ObservableList;

/**
 * Adapter of the editor's item lists. Every item names its own layout ({@link AdapterItem#getLayout(String)}
 * for the flavor of the list) and its view-holder class, which is built by reflection from its
 * {@code (View)} constructor. An observable data list ({@link ItemList} and its subclasses) is
 * followed: its change events become the matching RecyclerView notifications.
 *
 * <p>One item can be selected; a click on a selectable item selects it and then tells the click
 * listener.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> implements ItemList.Listener {

    /**
     * Told about item clicks.
     *
     * @param <T> the item type the listener handles.
     */
    public interface ItemClickListener<T extends AdapterItem> {
        void onItemClick(T item);
    }

    @NonNull
    private List<? extends AdapterItem> data = Collections.emptyList();
    @Nullable
    private ObservableList observedList = null;
    @Nullable
    private ItemClickListener<AdapterItem> clickListener = null;
    @Nullable
    private Function1<? super AdapterItem, Unit> onItemClick = null;
    @Nullable
    private AdapterItem selectedItem = null;
    private boolean useVerticalFlavor = false;
    private final ArrayList<ViewHolder> boundHolders = new ArrayList<>();

    public ItemAdapter() {
        super();
    }

    // ---------------------------------------------------------------- data

    /**
     * Replaces the data. An observable list is followed until other data is set.
     */
    public void setData(@Nullable List<? extends AdapterItem> list) {
        if (observedList != null) {
            observedList.removeListener(this);
            observedList = null;
        }
        data = list != null ? list : Collections.<AdapterItem>emptyList();
        if (data instanceof ObservableList) {
            observedList = (ObservableList) data;
            observedList.addListener(this);
        }
        notifyDataSetChanged();
    }

    /** Same as {@link #setData}; null clears the list. (Unannotated, so Kotlin sees an {@code items} property.) */
    public void setItems(List<? extends AdapterItem> list) {
        setData(list);
    }

    public List<? extends AdapterItem> getItems() {
        return data;
    }

    @NonNull
    public List<? extends AdapterItem> getData() {
        return data;
    }

    /**
     * The layouts of a vertical list (true) or of a horizontal one (false, the default).
     */
    public void setUseVerticalLayout(boolean vertical) {
        if (useVerticalFlavor != vertical) {
            useVerticalFlavor = vertical;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Nullable
    public AdapterItem getItem(int index) {
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    /**
     * The position of the item, or -1.
     */
    public int indexOf(@Nullable AdapterItem item) {
        return item == null ? -1 : data.indexOf(item);
    }

    public int getEntityIndex(@Nullable AdapterItem item) {
        return indexOf(item);
    }

    // ---------------------------------------------------------------- clicks

    @SuppressWarnings("unchecked")
    public <T extends AdapterItem> void setItemClickListener(@Nullable ItemClickListener<T> listener) {
        clickListener = (ItemClickListener<AdapterItem>) listener;
    }

    public void setOnItemClickListener(@Nullable ItemClickListener<AdapterItem> listener) {
        clickListener = listener;
    }

    @Nullable
    public Function1<? super AdapterItem, Unit> getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(@Nullable Function1<? super AdapterItem, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Acts as a click on the item: selects it when it is selectable and tells the listeners.
     */
    public void performClick(@Nullable AdapterItem item) {
        if (item == null) return;
        if (item.isSelectable()) {
            setSelection(item);
        }
        dispatchClick(item);
    }

    public void performClick(int index) {
        performClick(getItem(index));
    }

    protected void dispatchClick(@NonNull AdapterItem item) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
        if (onItemClick != null) {
            onItemClick.invoke(item);
        }
    }

    // ---------------------------------------------------------------- selection

    /**
     * Selects the item (null clears the selection). Items that are not selectable are ignored.
     */
    public void setSelection(@Nullable AdapterItem item) {
        if (item != null && !item.isSelectable()) return;
        AdapterItem oldItem = selectedItem;
        selectedItem = item;
        for (ViewHolder holder : boundHolders) {
            if (holder instanceof ItemViewHolder) {
                AdapterItem bound = ((ItemViewHolder<?, ?>) holder).boundItem;
                if (bound != null && (bound.equals(oldItem) || bound.equals(item))) {
                    ((ItemViewHolder<?, ?>) holder).setSelectedState(bound.equals(item));
                }
            }
        }
    }

    public void setSelectedItem(@Nullable AdapterItem item) {
        setSelection(item);
    }

    public void selectItem(@Nullable AdapterItem item) {
        setSelection(item);
    }

    public void setSelectedIndex(int index) {
        setSelection(getItem(index));
    }

    @Nullable
    public AdapterItem getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedIndex() {
        return indexOf(selectedItem);
    }

    // ---------------------------------------------------------------- refresh

    /**
     * Binds the item again.
     */
    public void invalidateItem(@Nullable AdapterItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void updateItem(@Nullable AdapterItem item) {
        invalidateItem(item);
    }

    public void update(@Nullable AdapterItem item) {
        invalidateItem(item);
    }

    public void notifyItemChanged(@Nullable AdapterItem item) {
        invalidateItem(item);
    }

    public void invalidateItems() {
        notifyDataSetChanged();
    }

    /**
     * Gives the holder itself: the holders this adapter makes are not wrapped.
     */
    @Nullable
    public RecyclerView.ViewHolder unwrapViewHolder(@Nullable RecyclerView.ViewHolder holder) {
        return holder;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = data.get(position);
        return item.getLayout(useVerticalFlavor ? BaseItem.FLAVOR_OPTION_LIST : BaseItem.FLAVOR_QUICK_OPTION_LIST);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        View view = inflaterOf(parent.getContext()).inflate(layoutId, parent, false);
        Class<? extends ViewHolder> holderClass = holderClassOfLayout(layoutId);
        try {
            ViewHolder holder = holderClass.getConstructor(View.class).newInstance(view);
            holder.adapter = this;
            return holder;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(holderClass.getName() + " needs a public (View) constructor", e);
        }
    }

    /**
     * An inflater whose views get this context (a plain wrapper would hand out the application's),
     * so holders find the editor state through their view.
     */
    @NonNull
    static LayoutInflater inflaterOf(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.getContext() == context ? inflater : inflater.cloneInContext(context);
    }

    /**
     * The holder class of the first item that uses the layout: one view type is one layout.
     */
    @NonNull
    private Class<? extends ViewHolder> holderClassOfLayout(int layoutId) {
        String flavor = useVerticalFlavor ? BaseItem.FLAVOR_OPTION_LIST : BaseItem.FLAVOR_QUICK_OPTION_LIST;
        for (AdapterItem item : data) {
            if (item.getLayout(flavor) == layoutId) {
                return item.getViewHolderClass();
            }
        }
        throw new IllegalStateException("no item uses the layout " + layoutId);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdapterItem item = data.get(position);
        if (!boundHolders.contains(holder)) boundHolders.add(holder);
        item.onBind(holder.itemView);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.boundItem = item;
            itemHolder.bindData(item);
            itemHolder.setSelectedState(item.equals(selectedItem));
            itemHolder.loadAsyncData(item);
        }
        item.setDirtyFlag(false);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        boundHolders.remove(holder);
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder<?, ?>) holder).boundItem = null;
        }
    }

    // ---------------------------------------------------------------- ItemList.Listener

    @Override
    public void onItemChanged(@NonNull List<?> list, int index) {
        ThreadUtils.runOnMainThread(() -> notifyItemChanged(index));
    }

    @Override
    public void onItemRangeChanged(@NonNull List<?> list, int start, int end) {
        ThreadUtils.runOnMainThread(() -> notifyItemRangeChanged(start, end - start));
    }

    @Override
    public void onListChanged(@NonNull List<?> list) {
        ThreadUtils.runOnMainThread(this::notifyDataSetChanged);
    }

    @Override
    public void onItemAdded(@NonNull List<?> list, int index) {
        ThreadUtils.runOnMainThread(() -> notifyItemInserted(index));
    }

    @Override
    public void onItemRemoved(@NonNull List<?> list, int index) {
        ThreadUtils.runOnMainThread(() -> notifyItemRemoved(index));
    }

    @Override
    public void onItemMoved(@NonNull List<?> list, int fromPosition, int toPosition) {
        ThreadUtils.runOnMainThread(() -> notifyItemMoved(fromPosition, toPosition));
    }

    /**
     * A single removal is told again by onItemRemoved once it is done.
     */
    @Override
    public void onItemRemoving(@NonNull List<?> list, int index) {
    }

    /**
     * The only event of a range removal (clear included), so the range leaves the view here.
     */
    @Override
    public void onItemRangeRemoving(@NonNull List<?> list, int start, int end) {
        ThreadUtils.runOnMainThread(() -> notifyItemRangeRemoved(start, end - start));
    }

    // ---------------------------------------------------------------- holders

    /**
     * Root of the holders of this adapter.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        ItemAdapter adapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Nullable
        protected ItemAdapter getAdapter() {
            return adapter;
        }
    }

    /**
     * Holder of a {@link BaseItem}.
     */
    public abstract static class BaseViewHolder extends ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds one item. {@link #createAsyncData} runs on a worker thread; what it gives back is
     * bound on the main thread with {@link #bindData(Object, Object)}, if the holder still shows
     * that item.
     *
     * @param <T> the item type.
     * @param <D> the type of the data made off the main thread.
     */
    public abstract static class ItemViewHolder<T, D> extends BaseViewHolder {
        @Nullable
        AdapterItem boundItem;
        private int asyncGeneration = 0;

        protected final float uiDensity;
        protected final StateHandler stateHandler;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            uiDensity = context.getResources().getDisplayMetrics().density;
            stateHandler = StateHandler.findInViewContext(context);
            // A holder with an app.registry entry (ImageFilterViewHolder, ...) hears its events.
            stateHandler.registerCallback(this);
        }

        @NonNull
        public StateHandler getStateHandler() {
            return stateHandler;
        }

        public float getUiDensity() {
            return uiDensity;
        }

        public abstract void bindData(T data);

        public void bindData(T data, D asyncData) {
        }

        /**
         * Runs on a worker thread; null means there is nothing to bind later.
         */
        @Nullable
        protected D createAsyncData(T data) {
            return null;
        }

        public void setSelectedState(boolean isSelected) {
        }

        @SuppressWarnings("unchecked")
        final void loadAsyncData(@NonNull AdapterItem item) {
            final int generation = ++asyncGeneration;
            final T typed = (T) item;
            ThreadUtils.getWorkerThread().addTask(new ThreadUtils.Task("ItemAsyncData" + System.identityHashCode(this)) {
                @Override
                public void run() {
                    final D asyncData = createAsyncData(typed);
                    if (asyncData != null) {
                        ThreadUtils.runOnMainThread(() -> {
                            if (generation == asyncGeneration && boundItem == item) {
                                bindData(typed, asyncData);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Selects the bound item in the adapter (when it is selectable).
         */
        @CallSuper
        protected void dispatchSelection() {
            if (adapter != null && boundItem != null && boundItem.isSelectable()) {
                adapter.setSelection(boundItem);
            }
        }

        /**
         * Tells the adapter's click listeners about the bound item.
         */
        protected void dispatchOnItemClick() {
            if (adapter != null && boundItem != null) {
                adapter.dispatchClick(boundItem);
            }
        }

        /**
         * Binds the bound item again.
         */
        protected void dispatchInvalidate() {
            if (adapter != null && boundItem != null) {
                adapter.invalidateItem(boundItem);
            }
        }
    }
}
