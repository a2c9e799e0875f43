/*
 * Keeps a flat list in which the filters of each open folder follow that folder, and rebuilds it
 * from the config whenever a folder opens or closes. Taps on filter entries set the FilterSettings
 * filter. On attach, the folder holding the current filter is opened before the list is built, so
 * the selection can be found. After each tap on a filter entry and on attach, updateSlider shows
 * the slider only for a ValueFilter and passes its screen position to updateStageOverlapping.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import callbacks.Callback;
import filters.FilterAsset;
import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.IdItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Filter tool ("imgly_tool_filter"): the filter list of {@link UiConfigFilter}, where a folder opens
 * to show its filters after it, and an intensity slider (0..100 %) for filters that have a strength.
 * Choosing a filter sets {@link FilterSettings}' filter; its assets come from {@link AssetConfig}.
 */
public class FilterToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<IdItem>, AdjustSlider.a_2 {

    public static final String TOOL_ID = "imgly_tool_filter";

    private final FilterSettings filterSettings;
    private final UiConfigFilter uiConfigFilter;
    /**
     * Fetched once at construction; every tap resolves the item's id against this asset map.
     */
    private final Callback<FilterAsset> filterAssets;

    private AdjustSlider slider;
    private HorizontalListView listView;
    private ItemAdapter adapter;

    @Keep
    public FilterToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
        uiConfigFilter = stateHandler.getStateModel(UiConfigFilter.class);
        filterAssets = stateHandler.getStateModel(AssetConfig.class).getAssetMap(FilterAsset.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_filter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only FilterSettings takes part in this panel's history.
        return new Class[]{FilterSettings.class};
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        slider = panelView.findViewById(R.id.slider);
        listView = panelView.findViewById(R.id.optionList);

        // The folder holding the current filter is opened, so the filter shows as selected.
        String currentId = filterSettings.getFilter().getId();
        for (IdItem item : uiConfigFilter.getFilters()) {
            // Folders that do not hold the current filter keep whatever open state they had
            // before, because the flag is stored on the config item itself.
            if (item instanceof FolderItem && ((FolderItem<?>) item).getItems().findById(currentId) != null) {
                ((FolderItem<?>) item).setExpanded(true);
            }
        }

        adapter = new ItemAdapter();
        adapter.setItems(visibleItems());
        adapter.setItemClickListener(this);
        // This is null when the current filter is in no visible entry, for example a filter
        // missing from the config; then nothing is selected.
        adapter.setSelection(findVisibleItem(currentId));
        listView.setAdapter(adapter);

        // The slider uses a percent scale: an intensity of 0.75 shows as 75.
        slider.setMin(0f);
        slider.setMax(100f);
        slider.setChangeListener(this);
        updateSlider();
    }

    @Override
    protected void onDetached() {
    }

    /**
     * The list as shown: every entry of the config, each open folder followed by its filters.
     */
    protected List<IdItem> visibleItems() {
        // Example: A, an open folder F holding f1 and f2, then B gives A, F, f1, f2, B. With F
        // closed it gives A, F, B.
        ArrayList<IdItem> list = new ArrayList<>();
        for (IdItem item : uiConfigFilter.getFilters()) {
            list.add(item);
            if (item instanceof FolderItem && ((FolderItem<?>) item).isExpanded()) {
                list.addAll(((FolderItem<?>) item).getItems());
            }
        }
        return list;
    }

    @Nullable
    private IdItem findVisibleItem(String id) {
        for (IdItem item : visibleItems()) {
            // Folders are skipped, so a folder whose id equals the filter id is never selected;
            // the first matching filter wins.
            if (!(item instanceof FolderItem) && item.getId().equals(id)) return item;
        }
        return null;
    }

    @Override
    public void onItemClick(IdItem item) {
        if (item == null) return;
        if (item instanceof FolderItem) {
            FolderItem<?> folder = (FolderItem<?>) item;
            folder.setExpanded(!folder.isExpanded());
            // Toggling a folder changes the list, so the list is rebuilt and the selection looked
            // up again. Closing the folder that holds the current filter leaves nothing selected.
            adapter.setItems(visibleItems());
            adapter.setSelection(findVisibleItem(filterSettings.getFilter().getId()));
            return;
        }
        FilterAsset filter = item.resolve(filterAssets);
        // An id the asset map cannot resolve still works if it is the none filter. Any other
        // unknown id leaves the filter as it is, but the slider is still refreshed.
        if (filter == null && FilterAsset.NONE_ID.equals(item.getId())) {
            filter = FilterAsset.NONE;
        }
        if (filter != null) {
            filterSettings.setFilter(filter);
        }
        updateSlider();
    }

    /**
     * The slider shows for a filter with a strength, at its intensity.
     */
    protected void updateSlider() {
        if (slider == null) return;
        if (filterSettings.getFilter() instanceof FilterAsset.ValueFilter) {
            // With the listener removed around setValue, only the user's slider moves reach a()
            // and write an intensity.
            slider.setChangeListener(null);
            slider.setValue(filterSettings.getIntensity() * 100f);
            slider.setChangeListener(this);
            slider.setVisibility(View.VISIBLE);
            int[] pos = new int[2];
            // pos[1] is the slider's top edge in screen pixels.
            slider.getLocationOnScreen(pos);
            updateStageOverlapping(pos[1]);
        } else {
            // INVISIBLE, unlike GONE, keeps the slider's space in the layout.
            slider.setVisibility(View.INVISIBLE);
            updateStageOverlapping(-1);
        }
    }

    @Override
    public void a(AdjustSlider slider, float value, boolean finish) {
        // Maps the 0..100 slider range to 0..1; for example, 40 becomes an intensity of 0.4.
        filterSettings.setIntensity(value / 100f);
    }
}
