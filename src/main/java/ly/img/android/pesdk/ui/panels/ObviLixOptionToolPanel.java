/*
 * Runs the options panel for a text design layer: one horizontal list of text layouts and, if the
 * layout has one, a list of quick options. When attached, it builds both adapters, caches the
 * active layer when that layer is an ObviLixLayerSettings, and selects and scrolls to the layout
 * item that matches that layer. Clicking a layout resolves a BaseTextLayout from the asset map and
 * writes it into the active layer. Quick-option clicks are routed by item id to methods that
 * toggle inversion, apply or clear the layer, undo, redo, or switch tools. Code that touches the
 * adapters or lists assumes onAttached has already run.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.ToggleImageItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import obvilix.Ids;
import obvilix.Layouts;

import obvilix.BaseTextLayout;

import app.datasource.DataSourceIdItemList;

import editor.ViewIds;

/**
 * Panel with the options of a text design layer.
 *
 */
public class ObviLixOptionToolPanel extends AbstractToolPanel {

  //region Lifecycle
  private final static int LAYOUT_RESOURCE = Layouts.text_design_option_panel;

  /**
   * Created in onAttached; quickOptionAdapter stays null when the layout has no quick option list.
   */
  private ItemAdapter obviLixAdapter;
  private ItemAdapter quickOptionAdapter;

  /**
   * Comes from UiConfigObviLix on each attach; setSelection looks items up in it by id.
   */
  private DataSourceIdItemList<ObviLixItem> obviLixItems;
  private ArrayList<PanelItem> quickOptionItems;
  private LayerListSettings layerListSettings;
  private UiConfigObviLix uiConfigObviLix;
  private HorizontalListView obviLixList;
  private HorizontalListView quickOptionList;
  private AssetConfig assetConfig;
  private UiStateObviLix uiStateObviLix;
  /**
   * Cached copy of the active layer, set in onAttached and refresh only when that layer has this
   * type. Unlike getObviLixSettings, which reads the active layer on every call, this field keeps
   * its last value when the active layer changes to another type.
   */
  private ObviLixLayerSettings obviLixSettings;

  /**
   * @param stateHandler The {@link StateHandler}
   */
  @Keep
  public ObviLixOptionToolPanel(@NonNull StateHandler stateHandler) {
    // Looks up the settings and UI state once, and the panel keeps these references for its whole
    // life.
    super(stateHandler);
    layerListSettings = getStateHandler().getSettings(LayerListSettings.class);
    uiConfigObviLix = getStateHandler().getSettings(UiConfigObviLix.class);
    assetConfig = getStateHandler().getSettings(AssetConfig.class);
    uiStateObviLix = getStateHandler().getState(UiStateObviLix.class);
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    obviLixItems = uiConfigObviLix.getObviLixList();
    obviLixList = view.findViewById(ViewIds.text_design_list);
    quickOptionList = view.findViewById(Ids.quick_option_list);

    obviLixAdapter = new ItemAdapter();
    obviLixAdapter.setItems(obviLixItems);
    obviLixAdapter.setItemClickListener(new ObviLixItemClickListener());

    // If the active layer is some other type, the cached field keeps its earlier value, which is
    // null on the first attach.
    if (layerListSettings.getActiveLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getActiveLayer();
    }

    // Must follow the adapter setup above, because setSelection selects an item in obviLixAdapter
    // and scrolls obviLixList.
    setSelection();

    // Without a quick option list, quickOptionItems stays null, so the update methods below return
    // at once.
    if (quickOptionList != null) {
      quickOptionItems = createQuickOptionList();
      quickOptionAdapter = new ItemAdapter();
      quickOptionAdapter.setItems(quickOptionItems);
      quickOptionAdapter.setItemClickListener(new QuickOptionClickListener());
      quickOptionList.setAdapter(quickOptionAdapter);

      // Starts every toggle item in the state of the layer's current inversion flag; toggles keep
      // their default state when no text design layer is cached.
      for (PanelItem item : quickOptionItems) {
        if (item instanceof ToggleImageItem && obviLixSettings != null) {
          ((ToggleImageItem) item).setToggled(obviLixSettings.isInverted());
        }
      }
    }

    if (obviLixList != null) {
      obviLixList.setAdapter(obviLixAdapter);
    }
  }

  /**
   * Subclasses can override this to supply their own quick options. By default the list comes from
   * UiConfigObviLix.
   */
  protected ArrayList<PanelItem> createQuickOptionList() {
    return uiConfigObviLix.getQuickOptionList();
  }

  @Override
  protected int onBeforeDetach(@NonNull View view, boolean fromRotation) {

    // Reads the active layer again instead of using the cached field, and clears its active flag
    // before the base class detaches.
    AbsLayerSettings settings = getObviLixSettings();
    if (settings != null) {
      settings.setActive(false);
    }

    return super.onBeforeDetach(view, fromRotation);
  }

  @Override
  protected void onDetached() {
  }

  /**
   * Does nothing while detached, so a redo change that arrives after detach does not push the
   * tool.
   */
  protected void onRedoStateChanged() {
    if (isAttached()) {
      saveEndState();
      closeObviLixTool();
    }
  }

  protected void updateQuickOptionStates(HistoryState stateHistory) {
    if (quickOptionItems == null) {
      return;
    }
    for (PanelItem item : quickOptionItems) {
      if (item instanceof SwitchItem) {
        SwitchItem switchItem = (SwitchItem) item;
        // Ids 4 and 3 are the items that the click listener sends to redoLocalState and
        // undoLocalState. Each one is enabled only when the history reports canRedo(1) or
        // canUndo(1).
        if (switchItem.getId() == 4 || switchItem.getId() == 3) {
          switchItem.setEnabled(
            switchItem.getId() == 4 && stateHistory.canRedo(1)
              || switchItem.getId() == 3 && stateHistory.canUndo(1)
          );
        }
        // Runs for every SwitchItem, including ones with other ids whose state was left as it was.
        quickOptionAdapter.notifyItemChanged(switchItem);

      }
    }
  }

  protected void updateUndoRedoStates() {
    if (quickOptionItems == null) {
      return;
    }
    for (PanelItem item : quickOptionItems) {
      if (item instanceof SwitchItem) {
        SwitchItem switchItem = (SwitchItem) item;
        // Id 1 triggers applyObviLixSettings.
        if (switchItem.getId() == 1) {
          // Id 1 is enabled unless the active layer is locked.
          switchItem.setEnabled(!layerListSettings.isLayerLocked(layerListSettings.getActiveLayer()));
        }
        quickOptionAdapter.notifyItemChanged(switchItem);
      }
    }
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }


  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    // Each present list fades in and slides up from its own height. The heights are read when the
    // animator is built, so an unmeasured list starts at 0.
    if (quickOptionList == null) {
      // Without a quick option list, only the layout list is animated.
      animator.playTogether(
        ObjectAnimator.ofFloat(obviLixList, "alpha", 0, 1),
        ObjectAnimator.ofFloat(obviLixList, "translationY", obviLixList.getHeight(), 0)
      );

      animator.addListener(new ViewAnimatorListener(obviLixList));
    } else {
      animator.playTogether(
        ObjectAnimator.ofFloat(obviLixList, "alpha", 0, 1),
        ObjectAnimator.ofFloat(quickOptionList, "alpha", 0, 1),
        ObjectAnimator.ofFloat(obviLixList, "translationY", obviLixList.getHeight(), 0),
        ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList.getHeight(), 0)
      );

      animator.addListener(new ViewAnimatorListener(obviLixList, quickOptionList));
    }
    // Both branches share the same 300 ms duration.
    animator.setDuration(300L);

    return animator;
  }

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    // Fades and slides the whole root view, but the slide distance comes from obviLixList's
    // height, not from the view's own height.
    animator.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, obviLixList.getHeight())
    );

    animator.addListener(new ViewAnimatorListener(view));
    animator.setDuration(300L);

    return animator;
  }

  //endregion

  //region UI update methods
  public void openObviLixTool() {
    getMenuState().selectToolById("imgly_tool_text_design");
  }

  public void applyObviLixSettings() {

    ObviLixLayerSettings settings = getObviLixSettings();
    if (settings != null) {
      layerListSettings.applyLayer(settings);
      saveLocalState();
    }
  }

  public void updateVisibility(UiStateMenu uiStateMenu) {
    if (quickOptionList != null) {
      // INVISIBLE keeps the list's space in the layout while another panel is current.
      quickOptionList.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void finishObviLixChange() {
    ObviLixLayerSettings settings = getObviLixSettings();
    if (settings != null) {
      // Clears the freshly read active layer and then records the end state; nothing is recorded
      // when no text design layer is active.
      layerListSettings.clearLayer(settings);
      saveEndState();
    }
  }

  public ObviLixLayerSettings getObviLixSettings() {
    AbsLayerSettings settings = layerListSettings.getActiveLayer();
    return settings instanceof ObviLixLayerSettings ? (ObviLixLayerSettings) settings : null;
  }
  //endregion

  protected UiStateMenu getMenuState() {
    return getStateHandler().getState(UiStateMenu.class);
  }

  @Override
  public void refresh() {
    // If the active layer is not a text design layer, the cached settings and the selection stay
    // as they were.
    if (layerListSettings.getActiveLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getActiveLayer();
      setSelection();
    }
  }

  protected void closeObviLixTool() {
    getMenuState().pushToolById("imgly_tool_text_design");

  }

  protected void setSelection() {
    if (obviLixSettings != null) {
      // Select the current text design
      String id = obviLixSettings.getStickerConfig().getItemId();
      // Matches the layout item by the item id stored in the layer's sticker config.
      ObviLixItem obviLix = obviLixItems.findById(id);
      obviLixAdapter.selectItem(obviLix);
      obviLixList.scrollItemToVisibleArea(obviLix);
    }
  }

  void onMenuChanged(UiStateMenu uiStateMenu) {
    Class<? extends AbstractToolPanel> currentPanelClass = uiStateMenu.getCurrentToolData().panelClass;
    // Compares exact classes, so the state is saved only when the current tool's panel class is
    // this instance's own class or subclass.
    if (currentPanelClass == this.getClass()) {
      // Save the current state of this panel
      saveLocalState();
    }
  }

  public void toggleOption(ToggleImageItem toggleItem) {
    // Flips the flag on the cached settings, not on a freshly read active layer, and then mirrors
    // the new value on the toggle item.
    obviLixSettings.setInverted(!obviLixSettings.isInverted());
    toggleItem.setToggled(obviLixSettings.isInverted());
    quickOptionAdapter.notifyItemChanged(toggleItem);
  }

  public class ObviLixItemClickListener implements ItemAdapter.ItemClickListener<ObviLixItem> {
    @Override
    public void onItemClick(ObviLixItem item) {
      ObviLixLayerSettings settings = getObviLixSettings();
      // Both the active layer and the resolved layout must be present, or the click does nothing.
      BaseTextLayout textLayout = item.resolve(assetConfig.getAssetMap(BaseTextLayout.class));
      if (settings == null || textLayout == null) {
        return;
      }

      // Stores the layout id as the font name; the text panel uses this value to pick a layout
      // when it creates a new layer.
      uiStateObviLix.setFontName(textLayout.getId());
      settings.setStickerConfig(textLayout);
      // A new seed from System.nanoTime on each click, so picking the same layout again still
      // changes the seed.
      settings.setSeed(System.nanoTime());

      saveLocalState();
    }
  }

  public class QuickOptionClickListener implements ItemAdapter.ItemClickListener<PanelItem> {
    @Override
    public void onItemClick(PanelItem item) {
      // Ids come from the quick option items; id 0 is cast to ToggleImageItem, so any item with id
      // 0 must be one. Ids with no case here are ignored.
      switch (item.getId()) {
        case 0:
          toggleOption((ToggleImageItem) item);
          break;
        case 1:
          applyObviLixSettings();
          break;
        case 2:
          finishObviLixChange();
          break;
        case 3:
          undoLocalState();
          break;
        case 4:
          redoLocalState();
          break;
        case 5:
          openObviLixTool();
          break;
      }
    }
  }
}
