/*
 * Runs the editor's main menu panel, which shows two lists once attached: a horizontal tool list
 * from the main menu config, and, if the layout has a recycler view, a filtered row of
 * quick-action items with ids 0 to 4. Clicks in the tool list select a tool in the menu state.
 * Clicks in the quick-action row go to ToolItemClickListener, which undoes, redoes, plays or
 * pauses, toggles mute, or toggles background removal. The row's filter hides item 4 unless the
 * enabled flag is set, and enableAndRefresh or disableAndRefresh flip that flag and re-run the
 * filter. refreshItems copies the current history, playback, mute and removal state into the
 * switch items; it only acts after onAttached has built the list.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import app.datasource.FilteredDataList;

import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.DefaultItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import app.util.ClassSupplier;

import uiresources.LayoutIds;
import uiresources.ViewIds;

/**
 * The main menu panel with the tool list and the undo, redo, play, trim and background removal
 * items.
 */
public class MenuToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<DefaultItem> {

    /**
     * Layout id handed out by getLayoutResource.
     */
    private static final int layoutResId = LayoutIds.menu_main;

    private final UiStateMenu menuState;
    private final UiConfigMainMenu menuConfig;
    private final VideoState videoState;
    private final TrimSettings trimSettings;
    private final HistoryState historyState;
    private ItemAdapter itemAdapter;
    private FilteredDataList<PanelItem> itemList;
    private RecyclerView recyclerView;
    /**
     * Decides whether the background removal item (id 4) passes the filter; it starts false, so
     * that item stays hidden until enableAndRefresh runs.
     */
    private boolean enabled = false;


    /**
     * Create a new ToolPanel
     *
     * @param stateHandler the editors state
     */
    @Keep
    public MenuToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // The five objects from stateHandler.o are stored once here and reused by refreshItems and
        // the click listener for the panel's whole lifetime.
        this.menuState = stateHandler.o(UiStateMenu.class);
        this.menuConfig = stateHandler.o(UiConfigMainMenu.class);
        this.videoState = stateHandler.o(VideoState.class);
        this.trimSettings = stateHandler.o(TrimSettings.class);
        this.historyState = stateHandler.o(HistoryState.class);
        // The remover's support check (BackgroundRemovalState's events show the switch) runs once it exists.
        stateHandler.o(BackgroundRemovalState.class);
    }

    /**
     * Filter of the tool item list, also updates the state of the background removal item.
     *
     * @param defaultItem the item to check
     * @return true if this item should be shown
     */
    private boolean updateBackgroundRemovalItem(PanelItem defaultItem) {
        // Items other than id 4 always pass, so only the background removal item depends on the
        // enabled flag.
        if (4 != defaultItem.getId()) {
            return true;
        }
        // Only a switch item gets its on/off state refreshed here, so it is up to date
        // whenever the list is re-filtered.
        if (defaultItem instanceof SwitchItem) {
            boolean enable;
            try {
                // If the BackgroundRemovalSettings class is absent at runtime, the
                // NoClassDefFoundError is caught and the switch shows off.
                enable = getStateHandler().j(BackgroundRemovalSettings.class).getRemoveBackground();
            } catch (NoClassDefFoundError ignore) {
                enable = false;
            }
            ((SwitchItem) defaultItem).setEnabled(enable);
        }

        // The result is the flag even for a switch item whose state was just refreshed; with
        // enabled false, item 4 is updated but still filtered out.
        return enabled;
    }

    /**
     * Shows the background removal item and refreshes the tool item list.
     */
    protected void enableAndRefresh() {
        // The guard makes repeated calls do nothing; the filter and adapter are refreshed only on
        // an actual change. Before onAttached has built the list, only the flag is stored, and the
        // filter set later reads it.
        if (!enabled) {
            enabled = true;
            if (itemList != null) {
                itemList.applyFilter();
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hides the background removal item and refreshes the tool item list.
     */
    protected void disableAndRefresh() {
        // Mirrors enableAndRefresh: a second call while already disabled does nothing.
        if (enabled) {
            enabled = false;
            if (itemList != null) {
                itemList.applyFilter();
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(DefaultItem item) {
        if (item != null) {
            // A null click is ignored; otherwise the menu state switches tools by the item's id.
            menuState.selectToolById(item.getId());
        }
    }

    /**
     * Walks every item of the filtered list and recomputes the on state of each switch item, then
     * asks the adapter to redraw it; non-switch items are left untouched. Nothing happens while
     * itemList is null.
     */
    protected void refreshItems() {
        if (itemList != null) {
            for (PanelItem pItem : itemList) {
                if (pItem instanceof SwitchItem) {
                    boolean enabled;
                    SwitchItem switchItem = (SwitchItem) pItem;

                    // Each id reads one source: 0 is undo possible at level 0, 1 is redo possible,
                    // 2 is playing, 3 is muted. Any other id gives false; for example, id 3 with
                    // muted audio gives true.
                    enabled = (switchItem.getId() == 1 && historyState.canRedo(0))
                        || (switchItem.getId() == 0 && historyState.canUndo(0))
                        || (switchItem.getId() == 3 && trimSettings.isMuted())
                        || (switchItem.getId() == 2 && videoState.isPlaying());

                    // For id 4, the remove-background setting replaces the computed value; if that
                    // class is missing, the value stays false because no earlier clause matches id
                    // 4.
                    if (switchItem.getId() == 4) {
                        try {
                            enabled = getStateHandler().j(BackgroundRemovalSettings.class)
                                .getRemoveBackground();
                        } catch (NoClassDefFoundError ignore) {/* background removal is not available */}
                    }

                    ((SwitchItem) pItem).setEnabled(enabled);

                    // itemAdapter is created in onAttached together with itemList, so it exists
                    // whenever this loop runs.
                    itemAdapter.invalidateItem(pItem);
                }
            }
        }
    }

    @NonNull
    @Override
    protected Animator createExitAnimator(@NonNull View view) {
        AnimatorSet set = new AnimatorSet();

        // The exit slides the panel down by its own height while fading it out over 300 ms; a 120
        // px tall panel moves from 0 to 120.
        int height = view.getHeight();

        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0),
            ObjectAnimator.ofFloat(view, "translationY", 0, height));

        set.addListener(new ViewAnimatorListener(view));
        set.setDuration(300);
        return set;
    }

    @NonNull
    @Override
    protected Animator createShowAnimator(@NonNull View view) {
        AnimatorSet set = new AnimatorSet();

        int height = view.getHeight();

        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1),
            ObjectAnimator.ofFloat(view, "translationY", height, 0));

        set.addListener(new ViewAnimatorListener(view));
        // A zero duration makes the panel appear at once at alpha 1 and translation 0.
        set.setDuration(0);
        return set;
    }

    @Override
    protected int getHistoryLevel() {
        // Level 0 matches the literal 0 that refreshItems passes to canUndo and canRedo, and the
        // level at which the background removal toggle is pushed.
        return 0;
    }

    @Override
    protected Class<?>[] getHistorySettings() {
        ArrayList<Class<?>> list = new ArrayList<>();
        // Each class is given to ClassSupplier.tryGet through a method reference; any entry that
        // comes back null is dropped at the end, so the array holds only classes that resolved.
        list.add(ClassSupplier.tryGet(MenuToolPanel::transformSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::colorAdjustmentSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::filterSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::audioOverlaySettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::backgroundRemovalSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::trimSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::layerListSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::focusSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::overlaySettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::frameSettingsClass));
        list.add(ClassSupplier.tryGet(MenuToolPanel::brushSettingsClass));
        list.removeIf(Objects::isNull);
        return list.toArray(new Class[0]);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);

        // This local variable shadows the field of the same name and is read through
        // getStateModel.
        UiConfigMainMenu menuConfig =
            getStateHandler().getStateModel(UiConfigMainMenu.class);

        HorizontalListView menuList = view.findViewById(ViewIds.horizontalList);

        ItemAdapter adapter = new ItemAdapter();

        // Clicks in this tool list reach onItemClick, which selects the tool by id.
        adapter.setData(menuConfig.getToolList());
        adapter.setItemClickListener(this);
        menuList.setAdapter(adapter);

        // The quick-action row is optional; without it, itemList and itemAdapter stay null, and
        // refreshItems, enableAndRefresh and disableAndRefresh leave the list alone.
        recyclerView = view.findViewById(ViewIds.recyclerView);
        if (recyclerView != null) {
            itemAdapter = new ItemAdapter();

            itemList = new FilteredDataList<>();
            // Source items come from getItemComparator, which a subclass can override to supply a
            // different list.
            itemList.setSourceList(getItemComparator());
            itemList.setFilter(this::updateBackgroundRemovalItem);

            itemAdapter.setData(itemList);
            itemAdapter.setItemClickListener(new ToolItemClickListener());
            recyclerView.setAdapter(itemAdapter);
        }
        // Runs after both adapters are set, so the switch items show the current state on first
        // display.
        refreshItems();
    }

    @Override
    protected void onDetached() {
        // Intentionally empty
    }

    public void updateVisibility(UiStateMenu stateMenu) {
        if (recyclerView != null) {
            // The row is visible only while this panel is the menu state's current panel;
            // INVISIBLE keeps its layout space.
            recyclerView.setVisibility(stateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the main menu config's panel items, which become the source of the filtered
     * quick-action list.
     */
    protected DataSourceArrayList<PanelItem> getItemComparator() {
        return menuConfig.getPanelItem();
    }

    /**
     * Public entry points around redoLocalState and undoLocalState, used by the click listener for
     * ids 1 and 0.
     */
    public void redoLocalChanges() {
        redoLocalState();
    }

    public void undoLocalChanges() {
        undoLocalState();
    }

    /**
     * Each helper returns one class literal, giving ClassSupplier.tryGet a supplier to call.
     */
    private static Class transformSettingsClass(){
        return TransformSettings.class;
    }
    private static Class frameSettingsClass(){
        return FrameSettings.class;
    }
    private static Class brushSettingsClass(){
        return BrushSettings.class;
    }
    private static Class colorAdjustmentSettingsClass(){
        return ColorAdjustmentSettings.class;
    }

    private static Class filterSettingsClass(){
        return FilterSettings.class;
    }
    private static Class audioOverlaySettingsClass(){
        return AudioOverlaySettings.class;
    }

    private static Class backgroundRemovalSettingsClass(){
        return BackgroundRemovalSettings.class;
    }
    private static Class trimSettingsClass(){
        return TrimSettings.class;
    }
    private static Class layerListSettingsClass(){
        return LayerListSettings.class;
    }
    private static Class focusSettingsClass(){
        return FocusSettings.class;
    }
    private static Class overlaySettingsClass(){
        return OverlaySettings.class;
    }

    protected class ToolItemClickListener implements ItemAdapter.ItemClickListener<PanelItem> {
        @Override
        public void onItemClick(PanelItem defaultItem) {
            // The ids match those read in refreshItems; any other id does nothing. The switch
            // states are not refreshed here.
            switch (defaultItem.getId()) {
                case 0: // undo
                    undoLocalChanges();
                    break;
                case 1: // redo
                    redoLocalChanges();
                    break;
                case 2: // play / pause
                    if (videoState.isPlaying()) {
                        videoState.pause();
                    } else {
                        videoState.play();
                    }
                    break;
                case 3: // trim
                    // Id 3 flips the mute flag of the trim settings rather than opening a trim
                    // tool.
                    trimSettings.setMuted(!trimSettings.isMuted());
                    break;
                case 4: // background removal
                    try {
                        getStateHandler().j(BackgroundRemovalSettings.class).toggleRemoveBackground();
                        // The toggle is then pushed to history at this panel's level with
                        // historySettings. If the settings class is missing, both the toggle and
                        // the push are skipped.
                        getHistoryState().pushHistory(getHistoryLevel(), historySettings);
                    } catch (NoClassDefFoundError ignore) {/* background removal is not available */}
                    break;
            }
        }
    }


}
