package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.audio.TextContent;
import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.AlignItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Options of the selected text layer ("imgly_tool_text_options", the layer name of
 * {@link TextLayerSettings}, so selecting a text layer opens it). The options of
 * {@link UiConfigText#getOptionList()}: duration (13, video editor only), font (2), text colour (3)
 * and background colour (4) open their tools over this one; alignment (5) steps the text through
 * left, centre and right. The quick options of {@link UiConfigText#getQuickOptionsList()}: add (0)
 * starts a new text, delete (9) removes the layer, to front (8) puts it above the other layers,
 * undo (11) and redo (12) step through this panel's history. A double tap on the layer edits its
 * text (registry TextOptionToolPanelCalls). Leaving the panel lets the layer go.
 */
public class TextOptionToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<PanelItem> {

    public static final String TOOL_ID = "imgly_tool_text_options";

    public static final int OPTION_ADD = 0;
    public static final int OPTION_FONT = 2;
    public static final int OPTION_COLOR = 3;
    public static final int OPTION_BACKGROUND_COLOR = 4;
    public static final int OPTION_ALIGN = 5;
    public static final int OPTION_TO_FRONT = 8;
    public static final int OPTION_DELETE = 9;
    public static final int OPTION_UNDO = 11;
    public static final int OPTION_REDO = 12;
    public static final int OPTION_DURATION = 13;

    static final String TEXT_TOOL_ID = "imgly_tool_text";
    static final String FONT_TOOL_ID = "imgly_tool_text_font";
    static final String COLOR_TOOL_ID = "imgly_tool_text_foreground_color";
    static final String DURATION_TOOL_ID = "imgly_tool_sprite_duration";

    private final LayerListSettings layerListSettings;
    private final UiConfigText uiConfigText;
    private final UiStateText uiStateText;

    @Nullable
    private HorizontalListView optionListView;
    @Nullable
    private HorizontalListView quickOptionListView;
    @Nullable
    private ItemAdapter optionAdapter;
    @Nullable
    private ItemAdapter quickOptionAdapter;

    /** The text layer the options act on: the active one when the panel attached or refreshed. */
    @Nullable
    private TextLayerSettings textLayerSettings;

    @Keep
    public TextOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
        uiConfigText = stateHandler.getStateModel(UiConfigText.class);
        uiStateText = stateHandler.getStateModel(UiStateText.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_text_options;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        textLayerSettings = activeTextLayer();
        optionListView = panelView.findViewById(R.id.optionList);
        quickOptionListView = panelView.findViewById(R.id.quickOptionList);

        optionAdapter = new ItemAdapter();
        optionAdapter.setItems(uiConfigText.getOptionList());
        optionAdapter.setItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        quickOptionAdapter = new ItemAdapter();
        quickOptionAdapter.setItems(uiConfigText.getQuickOptionsList());
        quickOptionAdapter.setItemClickListener(this);
        quickOptionListView.setAdapter(quickOptionAdapter);

        updateOptionItems();
        updateUndoRedoStates(getHistoryState());
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean cancel) {
        // The layer is let go with the panel (unless another layer took its place already).
        TextLayerSettings settings = textLayerSettings;
        if (settings != null && settings.isActiveLayer()) {
            settings.setActive(false);
        }
        return super.onBeforeDetach(panelView, cancel);
    }

    @Override
    protected void onDetached() {
        textLayerSettings = null;
        optionAdapter = null;
        quickOptionAdapter = null;
    }

    /** The active layer if it is a text layer, else null. */
    @Nullable
    private TextLayerSettings activeTextLayer() {
        AbsLayerSettings settings = layerListSettings.getActiveLayer();
        return settings instanceof TextLayerSettings ? (TextLayerSettings) settings : null;
    }

    /** The text layer the options act on, null if none. */
    @Nullable
    public TextLayerSettings getTextLayerSettings() {
        return textLayerSettings;
    }

    /** Another text layer was selected while the panel is open: the options act on that one now. */
    @Override
    public void refresh() {
        TextLayerSettings active = activeTextLayer();
        if (active != null) {
            textLayerSettings = active;
        }
        updateOptionItems();
    }

    @Override
    public void onItemClick(PanelItem item) {
        if (item == null) return;
        switch (item.getId()) {
            case OPTION_ADD:
                addText();
                break;
            case OPTION_FONT:
                openTool(FONT_TOOL_ID);
                break;
            case OPTION_COLOR:
                openTool(COLOR_TOOL_ID);
                break;
            case OPTION_BACKGROUND_COLOR:
                openTool(ColorOptionTextBackgroundToolPanel.TOOL_ID);
                break;
            case OPTION_DURATION:
                openTool(DURATION_TOOL_ID);
                break;
            case OPTION_ALIGN:
                if (item instanceof AlignItem) {
                    nextAlignment((AlignItem) item);
                }
                break;
            case OPTION_TO_FRONT:
                bringToFront();
                break;
            case OPTION_DELETE:
                deleteText();
                break;
            case OPTION_UNDO:
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
            default:
                break;
        }
    }

    protected UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    /**
     * Opens a tool over this panel, so it acts on the same layer and leaving it comes back here. A
     * tool that is not built in (the duration tool outside the video editor) is not opened.
     */
    protected void openTool(@NonNull String toolId) {
        if (textLayerSettings == null || UiState.Companion.findPanel(toolId) == null) return;
        getMenuState().pushToolById(toolId);
    }

    /** Opens the text tool on the layer, to edit its text. */
    public void editText() {
        TextLayerSettings settings = textLayerSettings;
        if (settings != null && settings.isActiveLayer()) {
            getMenuState().pushToolById(TEXT_TOOL_ID);
        }
    }

    /**
     * Starts a new text: the layer is let go (which takes the menu back to its root) and then the
     * text tool opens without a layer, so it adds one.
     */
    public void addText() {
        layerListSettings.setActiveLayer(null);
        // Posted after the deselection's own call, which returns to the main menu first.
        ThreadUtils.postToMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                getMenuState().selectToolById(TEXT_TOOL_ID);
            }
        });
    }

    /** Removes the layer from the layer list; with no layer selected the menu returns to its root. */
    public void deleteText() {
        TextLayerSettings settings = textLayerSettings;
        if (settings == null) return;
        layerListSettings.clearLayer(settings);
        saveLocalState();
    }

    /** Puts the layer above all others. */
    public void bringToFront() {
        TextLayerSettings settings = textLayerSettings;
        if (settings == null) return;
        layerListSettings.bringLayerToFront(settings);
        saveLocalState();
    }

    /**
     * Steps the alignment of the text left, centre, right and round again; new texts take it too.
     */
    protected void nextAlignment(@NonNull AlignItem item) {
        TextLayerSettings settings = textLayerSettings;
        if (settings == null) return;
        TextContent content = settings.getStickerConfig();
        Paint.Align[] aligns = Paint.Align.values();
        Paint.Align align = aligns[(content.getAlign().ordinal() + 1) % aligns.length];
        content.setAlign(align);
        uiStateText.setAlignment(align);
        settings.notifyConfigChanged();
        item.setAlign(align);
        if (optionAdapter != null) optionAdapter.updateItem(item);
        saveLocalState();
    }

    /** The alignment entry shows the alignment of the layer. */
    protected void updateOptionItems() {
        TextLayerSettings settings = textLayerSettings;
        if (settings == null || optionAdapter == null) return;
        Paint.Align align = settings.getStickerConfig().getAlign();
        for (PanelItem item : uiConfigText.getOptionList()) {
            if (item instanceof AlignItem) {
                ((AlignItem) item).setAlign(align);
                optionAdapter.updateItem(item);
            }
        }
    }

    /** Undo and redo are enabled as the history of this panel's level allows. */
    protected void updateUndoRedoStates(@NonNull HistoryState state) {
        ItemAdapter adapter = quickOptionAdapter;
        if (adapter == null) return;
        List<PanelItem> items = uiConfigText.getQuickOptionsList();
        for (PanelItem item : items) {
            if (item instanceof SwitchItem) {
                SwitchItem switchItem = (SwitchItem) item;
                if (switchItem.getId() == OPTION_UNDO) {
                    switchItem.setEnabled(state.canUndo(getHistoryLevel()));
                    adapter.updateItem(switchItem);
                } else if (switchItem.getId() == OPTION_REDO) {
                    switchItem.setEnabled(state.canRedo(getHistoryLevel()));
                    adapter.updateItem(switchItem);
                }
            }
        }
    }

    /** After undo or redo: the layer may show other values. */
    protected void onHistoryChanged(@NonNull HistoryState state) {
        updateUndoRedoStates(state);
        updateOptionItems();
    }
}
