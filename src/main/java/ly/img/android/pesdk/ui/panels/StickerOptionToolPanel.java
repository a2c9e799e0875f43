package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Options of the selected image sticker ("imgly_tool_sticker_options", the tool its layer names),
 * opened when a sticker layer becomes the active layer. The items come from {@link UiConfigSticker}:
 * <ul>
 * <li>option list: 16 duration (video only), 14 replace, 13 opacity, 15 remove background (switch),
 * 2 tint colour, 1 ink colour, 12 brightness, 10 contrast, 11 saturation;</li>
 * <li>quick options: 0 add another sticker, 7 delete, 3 flip, 6 bring to front, 9 undo, 8 redo.</li>
 * </ul>
 * Opacity, brightness, contrast and saturation are set with the slider; its events come through
 * the registry StickerOptionToolPanelCalls.
 */
public class StickerOptionToolPanel extends AbstractToolPanel
  implements ItemAdapter.ItemClickListener<PanelItem>, SeekSlider.OnSeekChangeListener {

  public static final String TOOL_ID = ImageStickerLayerSettings.EXPORT_NAME;

  static final int OPTION_ADD = 0;
  static final int OPTION_INK_COLOR = 1;
  static final int OPTION_TINT_COLOR = 2;
  static final int OPTION_FLIP = 3;
  static final int OPTION_TO_FRONT = 6;
  static final int OPTION_DELETE = 7;
  static final int OPTION_REDO = 8;
  static final int OPTION_UNDO = 9;
  static final int OPTION_CONTRAST = 10;
  static final int OPTION_SATURATION = 11;
  static final int OPTION_BRIGHTNESS = 12;
  static final int OPTION_OPACITY = 13;
  static final int OPTION_REPLACE = 14;
  static final int OPTION_REMOVE_BACKGROUND = 15;
  static final int OPTION_DURATION = 16;

  private static final String SELECTION_TOOL_ID = "imgly_tool_sticker_selection";
  private static final String INK_COLOR_TOOL_ID = "imgly_tool_sticker_ink_color";
  private static final String TINT_COLOR_TOOL_ID = "imgly_tool_sticker_tint_color";
  private static final String DURATION_TOOL_ID = "imgly_tool_sprite_duration";

  /** Undo and redo of this panel work on their own history level. */
  private static final int HISTORY_LEVEL = 1;

  private final LayerListSettings layerListSettings;
  private final UiConfigSticker stickerConfig;
  private final UiStateMenu menuState;

  @Nullable
  private ImageStickerLayerSettings stickerSettings;

  private HorizontalListView optionListView;
  private HorizontalListView quickOptionListView;
  private SeekSlider seekSlider;
  private ItemAdapter optionAdapter;
  private ItemAdapter quickOptionAdapter;

  /** The option the slider edits, or -1 while the slider is hidden. */
  private int sliderOption = -1;

  @Keep
  public StickerOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    stickerConfig = stateHandler.getStateModel(UiConfigSticker.class);
    menuState = stateHandler.getStateModel(UiStateMenu.class);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_tool_sticker_options;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getHistoryLevel() {
    return HISTORY_LEVEL;
  }

  /**
   * The sticker the options act on: the active layer when it is an image sticker.
   */
  @Nullable
  public ImageStickerLayerSettings getStickerSettings() {
    return stickerSettings;
  }

  @Override
  protected void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    stickerSettings = selectedSticker();

    seekSlider = panelView.findViewById(R.id.seekSlider);
    optionListView = panelView.findViewById(R.id.optionList);
    quickOptionListView = panelView.findViewById(R.id.quickOptionList);

    seekSlider.setOnSeekBarChangeListener(this);
    seekSlider.setSteps(100);

    optionAdapter = new ItemAdapter();
    optionAdapter.setData(stickerConfig.getOptionList());
    optionAdapter.setItemClickListener(this);
    optionListView.setAdapter(optionAdapter);

    quickOptionAdapter = new ItemAdapter();
    quickOptionAdapter.setData(stickerConfig.getQuickOptionList());
    quickOptionAdapter.setItemClickListener(this);
    quickOptionListView.setAdapter(quickOptionAdapter);

    updateItemStates(getHistoryState());
  }

  @Nullable
  private ImageStickerLayerSettings selectedSticker() {
    AbsLayerSettings active = layerListSettings.getActiveLayer();
    return active instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings) active : null;
  }

  @Override
  public void onItemClick(PanelItem item) {
    ImageStickerLayerSettings sticker = stickerSettings;
    int option = item.getId();
    switch (option) {
      case OPTION_ADD:
        // Without an active layer the sticker selection adds a new sticker instead of replacing
        // this one. Deselecting brings the menu back to its root (on the main thread), so the
        // selection is opened after that.
        layerListSettings.setActiveLayer(null);
        ThreadUtils.runOnMainThread(() -> menuState.pushToolById(SELECTION_TOOL_ID));
        return;
      case OPTION_UNDO:
        undoLocalState();
        return;
      case OPTION_REDO:
        redoLocalState();
        return;
      default:
        break;
    }
    if (sticker == null) {
      return;
    }
    switch (option) {
      case OPTION_REPLACE:
        // The selection replaces the asset of the active sticker.
        menuState.pushToolById(SELECTION_TOOL_ID);
        break;
      case OPTION_INK_COLOR:
        menuState.pushToolById(INK_COLOR_TOOL_ID);
        break;
      case OPTION_TINT_COLOR:
        menuState.pushToolById(TINT_COLOR_TOOL_ID);
        break;
      case OPTION_DURATION:
        if (UiState.Companion.findPanel(DURATION_TOOL_ID) != null) {
          menuState.pushToolById(DURATION_TOOL_ID);
        }
        break;
      case OPTION_FLIP:
        sticker.flipHorizontal();
        saveLocalState();
        break;
      case OPTION_TO_FRONT:
        layerListSettings.bringLayerToFront(sticker);
        saveLocalState();
        break;
      case OPTION_DELETE:
        // Removing the active layer deselects it, which brings the menu back to its root.
        layerListSettings.clearLayer(sticker);
        saveLocalState();
        break;
      case OPTION_REMOVE_BACKGROUND:
        sticker.toggleRemoveBackground();
        saveLocalState();
        break;
      case OPTION_OPACITY:
      case OPTION_BRIGHTNESS:
      case OPTION_CONTRAST:
      case OPTION_SATURATION:
        // The same option again hides the slider.
        sliderOption = sliderOption == option ? -1 : option;
        updateSeekBar();
        break;
      default:
        break;
    }
  }

  /**
   * Shows the slider for the option it edits, with that value of the sticker, or hides it.
   */
  protected void updateSeekBar() {
    ImageStickerLayerSettings sticker = stickerSettings;
    if (seekSlider == null) {
      return;
    }
    if (sticker == null || sliderOption < 0) {
      seekSlider.setVisibility(View.GONE);
      return;
    }
    if (sliderOption == OPTION_OPACITY) {
      seekSlider.setRange(0f, 1f);
    } else {
      seekSlider.setRange(-1f, 1f);
    }
    seekSlider.setValue(getValue(sticker, sliderOption));
    seekSlider.setVisibility(View.VISIBLE);
  }

  private static float getValue(@NonNull ImageStickerLayerSettings sticker, int option) {
    switch (option) {
      case OPTION_OPACITY:
        return sticker.getOpacity();
      case OPTION_BRIGHTNESS:
        return sticker.getBrightness();
      case OPTION_CONTRAST:
        return sticker.getContrast();
      case OPTION_SATURATION:
        return sticker.getSaturation();
      default:
        throw new IllegalArgumentException("Option " + option + " has no slider value");
    }
  }

  @Override
  public void onSeekChanged(SeekSlider slider, float value) {
    ImageStickerLayerSettings sticker = stickerSettings;
    if (sticker == null) {
      return;
    }
    switch (sliderOption) {
      case OPTION_OPACITY:
        sticker.setOpacity(value);
        break;
      case OPTION_BRIGHTNESS:
        sticker.setBrightness(value);
        break;
      case OPTION_CONTRAST:
        sticker.setContrast(value);
        break;
      case OPTION_SATURATION:
        sticker.setSaturation(value);
        break;
      default:
        break;
    }
  }

  @Override
  public void onSeekFinished(SeekSlider slider, float value) {
    // One undo step per finished drag.
    saveLocalState();
  }

  /**
   * Undo and redo are enabled only while the history of this panel's level allows them.
   */
  protected void updateItemStates(@NonNull HistoryState historyState) {
    if (quickOptionAdapter == null) {
      return;
    }
    List<? extends ly.img.android.pesdk.ui.adapter.AdapterItem> items = quickOptionAdapter.getData();
    for (ly.img.android.pesdk.ui.adapter.AdapterItem item : items) {
      if (item instanceof SwitchItem) {
        SwitchItem switchItem = (SwitchItem) item;
        if (switchItem.getId() == OPTION_UNDO) {
          switchItem.setEnabled(historyState.canUndo(HISTORY_LEVEL));
          quickOptionAdapter.invalidateItem(switchItem);
        } else if (switchItem.getId() == OPTION_REDO) {
          switchItem.setEnabled(historyState.canRedo(HISTORY_LEVEL));
          quickOptionAdapter.invalidateItem(switchItem);
        }
      }
    }
  }

  /**
   * Another layer was selected: the options follow an other sticker; the tool leaves (through the
   * menu) when no sticker is selected any more.
   */
  protected void onSelectedLayerChanged() {
    stickerSettings = selectedSticker();
    updateSeekBar();
  }

  /**
   * Undo and redo changed the sticker: the slider shows its value again.
   */
  protected void onHistoryChanged(@NonNull HistoryState historyState) {
    updateItemStates(historyState);
    updateSeekBar();
  }

  @Override
  protected void onDetached() {
    stickerSettings = null;
  }
}
