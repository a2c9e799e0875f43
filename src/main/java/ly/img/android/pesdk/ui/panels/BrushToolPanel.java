package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.panels.item.ColorItem3;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Brush tool ("imgly_tool_brush"). While it is open the brush settings are the active layer, so a
 * drag on the canvas draws a stroke (see BrushLayer). The options of {@link UiConfigBrush}: colour
 * (id 4, opens the palette), hardness (1) and size (5) on a slider within the configured bounds;
 * quick options delete (7, removes the strokes), to front (6), undo (3) and redo (2) on the panel's
 * history level. Each new stroke is one history step (registry BrushToolPanelCalls).
 */
public class BrushToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<AdapterItem>, AdjustSlider.a_2 {

    public static final String TOOL_ID = "imgly_tool_brush";

    public static final int OPTION_HARDNESS = 1;
    public static final int OPTION_REDO = 2;
    public static final int OPTION_UNDO = 3;
    public static final int OPTION_COLOR = 4;
    public static final int OPTION_SIZE = 5;
    public static final int OPTION_TO_FRONT = 6;
    public static final int OPTION_DELETE = 7;

    private final BrushSettings brushSettings;
    private final UiConfigBrush uiConfigBrush;
    private final LayerListSettings layerListSettings;

    private AdjustSlider slider;
    private HorizontalListView colorListView;
    private ItemAdapter optionAdapter;
    private ItemAdapter quickOptionAdapter;
    private ItemAdapter colorAdapter;

    /** The option the slider edits (hardness or size), or -1. */
    private int sliderOption = -1;

    /** The strokes of the last history step, so a restored list is not saved again. */
    private List<BrushSettings.BrushStroke> savedStrokes;

    @Keep
    public BrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        uiConfigBrush = stateHandler.getStateModel(UiConfigBrush.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_brush;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // The layer list too: undoing the first stroke restores the start state of this level, which
        // has to hold the brush in the list (added on attach), or the tool would close.
        return new Class[]{BrushSettings.class, LayerListSettings.class};
    }

    @Override
    protected int getHistoryLevel() {
        return 1;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        slider = panelView.findViewById(R.id.slider);
        colorListView = panelView.findViewById(R.id.colorList);
        HorizontalListView optionListView = panelView.findViewById(R.id.optionList);
        HorizontalListView quickOptionListView = panelView.findViewById(R.id.quickOptionList);

        optionAdapter = new ItemAdapter();
        optionAdapter.setItems(uiConfigBrush.getOptionList());
        optionAdapter.setItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        quickOptionAdapter = new ItemAdapter();
        quickOptionAdapter.setItems(uiConfigBrush.getQuickOptionList());
        quickOptionAdapter.setItemClickListener(this);
        quickOptionListView.setAdapter(quickOptionAdapter);

        colorAdapter = new ItemAdapter();
        colorAdapter.setItems(uiConfigBrush.getColors());
        colorAdapter.setItemClickListener(this);
        colorListView.setAdapter(colorAdapter);

        slider.setChangeListener(this);
        savedStrokes = brushSettings.getStrokes();
        updateColorOption();
        updateItemStates(getHistoryState());

        // The drawing joins the layer list and is the active layer: touches on the canvas draw.
        brushSettings.addToLayerList();
        brushSettings.setActive(true);
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean cancel) {
        brushSettings.setActive(false);
        return super.onBeforeDetach(panelView, cancel);
    }

    @Override
    protected void onDetached() {
        sliderOption = -1;
    }

    @Override
    public void onItemClick(AdapterItem item) {
        if (item instanceof ColorItem2) {
            brushSettings.setBrushColor(((ColorItem2) item).getColor().getValue());
            updateColorOption();
            return;
        }
        if (item instanceof ColorItem3 || !(item instanceof PanelItem)) return;
        switch (((PanelItem) item).getId()) {
            case OPTION_COLOR:
                colorListView.setVisibility(colorListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                showSlider(-1);
                break;
            case OPTION_HARDNESS:
            case OPTION_SIZE:
                int option = ((PanelItem) item).getId();
                colorListView.setVisibility(View.GONE);
                showSlider(sliderOption == option ? -1 : option);
                break;
            case OPTION_DELETE:
                brushSettings.clearStrokes();
                break;
            case OPTION_TO_FRONT:
                layerListSettings.bringLayerToFront(brushSettings);
                break;
            case OPTION_UNDO:
                undoLocalState();
                onHistoryChanged(getHistoryState());
                break;
            case OPTION_REDO:
                redoLocalState();
                onHistoryChanged(getHistoryState());
                break;
            default:
                break;
        }
    }

    /** Shows the slider for hardness or size (in % of the setting) within the configured bounds; -1 hides it. */
    protected void showSlider(int option) {
        sliderOption = option;
        if (slider == null) return;
        if (option == -1) {
            slider.setVisibility(View.GONE);
            return;
        }
        slider.setChangeListener(null);
        if (option == OPTION_HARDNESS) {
            slider.setMin(uiConfigBrush.getMinimumHardness() * 100f);
            slider.setMax(uiConfigBrush.getMaximumHardness() * 100f);
            slider.setValue(brushSettings.getBrushHardness() * 100f);
        } else {
            slider.setMin(uiConfigBrush.getMinimumSize() * 100f);
            slider.setMax(uiConfigBrush.getMaximumSize() * 100f);
            slider.setValue(brushSettings.getBrushSize() * 100f);
        }
        slider.setChangeListener(this);
        slider.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(AdjustSlider slider, float value, boolean finish) {
        if (sliderOption == OPTION_HARDNESS) {
            brushSettings.setBrushHardness(value / 100f);
        } else if (sliderOption == OPTION_SIZE) {
            brushSettings.setBrushSize(value / 100f);
        }
    }

    /** The colour option shows the brush colour. */
    private void updateColorOption() {
        for (Object item : uiConfigBrush.getOptionList()) {
            if (item instanceof ColorItem) {
                ((ColorItem) item).setColor(brushSettings.getBrushColor());
                if (optionAdapter != null) optionAdapter.updateItem((ColorItem) item);
            }
        }
    }

    /** The strokes changed: a new stroke or a deletion is one history step; a restored list is not. */
    protected void onStrokesChanged() {
        List<BrushSettings.BrushStroke> strokes = brushSettings.getStrokes();
        if (strokes != savedStrokes) {
            savedStrokes = strokes;
            saveLocalState();
        }
    }

    /** Enables undo and redo from the history of this panel's level. */
    protected void updateItemStates(HistoryState state) {
        if (quickOptionAdapter == null) return;
        for (PanelItem item : uiConfigBrush.getQuickOptionList()) {
            if (item instanceof SwitchItem) {
                SwitchItem switchItem = (SwitchItem) item;
                if (switchItem.getId() == OPTION_UNDO) {
                    switchItem.setEnabled(state.canUndo(getHistoryLevel()));
                    quickOptionAdapter.updateItem(switchItem);
                } else if (switchItem.getId() == OPTION_REDO) {
                    switchItem.setEnabled(state.canRedo(getHistoryLevel()));
                    quickOptionAdapter.updateItem(switchItem);
                }
            }
        }
    }

    /** After undo or redo: the restored strokes are the saved ones. */
    protected void onHistoryChanged(HistoryState state) {
        savedStrokes = brushSettings.getStrokes();
        updateItemStates(state);
        updateColorOption();
    }
}
