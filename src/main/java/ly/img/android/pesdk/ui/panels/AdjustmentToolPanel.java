/*
 * Clicking an adjustment in the option list opens the slider, which reads and writes that
 * adjustment's field of ColorAdjustmentSettings through the Adjustment enum's get, set and linear
 * mapping. A finished drag or a reset pushes one step onto history level 1, and undo and redo move
 * along that level. onHistoryChanged then refreshes the undo/redo switches and the slider.
 * onAttached must run before any click or slider event, because it creates the views and adapters
 * those handlers use. onDetached clears the chosen adjustment, so the next attach starts with the
 * slider hidden.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Adjustment tool ("imgly_tool_adjustment"): a list of the adjustments of {@link UiConfigAdjustment}
 * (brightness, contrast, ...), one slider for the chosen one writing {@link ColorAdjustmentSettings},
 * a reset entry (id 14) that puts every value back to its default, and undo/redo quick options
 * (ids 0 and 1) on the panel's own history level.
 *
 * The slider runs from -100 to 100 (0 to 100 for one-sided adjustments) and is mapped linearly onto
 * the setting: default + slider / 100 * span.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<PanelItem>, AdjustSlider.a_2 {

    /**
     * Same id as the adjustment entry in UiConfigMainMenu's default tool list.
     */
    public static final String TOOL_ID = "imgly_tool_adjustment";

    public static final int OPTION_UNDO = 0;
    public static final int OPTION_REDO = 1;
    /**
     * 14 lies between WHITES (13) and SHARPNESS (15) and matches no enum constant, and neither do
     * 0 and 1, so forItemId returns null for all three; onItemClick also checks them first.
     */
    public static final int TOOL_RESET = 14;

    /**
     * The adjustments by their list id (sdk/config/Adjustment.kt): setting, default, span and
     * whether the slider has a negative half.
     */
    public enum Adjustment {
        /**
         * Gamma's default is 1, so slider 0 means gamma 1, slider -100 gives 1 - 1 = 0 and slider
         * 100 gives 2.
         */
        GAMMA(3, 1f, 1f, true),
        CLARITY(4, 0f, 1f, true),
        CONTRAST(5, 0f, 1f, true),
        SATURATION(6, 0f, 1f, true),
        BRIGHTNESS(7, 0f, 1f, true),
        TEMPERATURE(8, 0f, 1f, true),
        HIGHLIGHTS(9, 0f, 1f, true),
        EXPOSURE(10, 0f, 1f, true),
        SHADOWS(11, 0f, 1f, true),
        BLACKS(12, 0f, 1f, true),
        WHITES(13, 0f, 1f, true),
        /**
         * One-sided: the slider runs 0 to 100, giving sharpness 0 to 1; updateSlider sets the
         * minimum from twoSided.
         */
        SHARPNESS(15, 0f, 1f, false);

        final int itemId;
        final float defaultValue;
        final float span;
        final boolean twoSided;

        Adjustment(int itemId, float defaultValue, float span, boolean twoSided) {
            this.itemId = itemId;
            this.defaultValue = defaultValue;
            this.span = span;
            this.twoSided = twoSided;
        }

        /**
         * Linear search over values(); null for undo, redo, reset or any unknown id, which
         * onItemClick then ignores.
         */
        @Nullable
        static Adjustment forItemId(int id) {
            for (Adjustment adjustment : values()) {
                if (adjustment.itemId == id) return adjustment;
            }
            return null;
        }

        float get(ColorAdjustmentSettings s) {
            // The default branch serves SHARPNESS, so a constant added to the enum needs its own
            // case here and in set.
            switch (this) {
                case GAMMA: return s.getGamma();
                case CLARITY: return s.getClarity();
                case CONTRAST: return s.getContrast();
                case SATURATION: return s.getSaturation();
                case BRIGHTNESS: return s.getBrightness();
                case TEMPERATURE: return s.getTemperature();
                case HIGHLIGHTS: return s.getHighlight();
                case EXPOSURE: return s.getExposure();
                case SHADOWS: return s.getShadow();
                case BLACKS: return s.getBlacks();
                case WHITES: return s.getWhites();
                default: return s.getSharpness();
            }
        }

        void set(ColorAdjustmentSettings s, float value) {
            switch (this) {
                case GAMMA: s.setGamma(value); break;
                case CLARITY: s.setClarity(value); break;
                case CONTRAST: s.setContrast(value); break;
                case SATURATION: s.setSaturation(value); break;
                case BRIGHTNESS: s.setBrightness(value); break;
                case TEMPERATURE: s.setTemperature(value); break;
                case HIGHLIGHTS: s.setHighlight(value); break;
                case EXPOSURE: s.setExposure(value); break;
                case SHADOWS: s.setShadow(value); break;
                case BLACKS: s.setBlacks(value); break;
                case WHITES: s.setWhites(value); break;
                default: s.setSharpness(value); break;
            }
        }

        /**
         * Inverse of fromSlider: contrast 0.25 gives (0.25 - 0) / 1 * 100 = 25.
         */
        float toSlider(float value) {
            return (value - defaultValue) / span * 100f;
        }

        /**
         * Slider -40 on BRIGHTNESS gives 0 + -40 / 100 * 1 = -0.4.
         */
        float fromSlider(float slider) {
            return defaultValue + slider / 100f * span;
        }
    }

    /**
     * Both models are fetched once in the constructor and used for the panel's whole life.
     */
    private final ColorAdjustmentSettings colorAdjustmentSettings;
    private final UiConfigAdjustment uiConfigAdjustment;

    private AdjustSlider slider;
    private HorizontalListView optionListView;
    private HorizontalListView quickOptionListView;
    private ItemAdapter optionAdapter;
    private ItemAdapter quickOptionAdapter;
    /**
     * Kept so updateItemStates walks the same list the quick adapter shows; null until onAttached,
     * which updateItemStates checks.
     */
    private List<PanelItem> quickOptionItems;

    /**
     * Null means no adjustment is chosen and the slider is hidden.
     */
    @Nullable
    private Adjustment currentAdjustment = null;

    @Keep
    public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorAdjustmentSettings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        uiConfigAdjustment = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_adjustment;
    }

    /**
     * A non-empty array makes the base class record these settings as the start state on attach,
     * and lets saveLocalState and saveEndState push steps; an empty array turns both into no-ops.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{ColorAdjustmentSettings.class};
    }

    /**
     * Undo and redo of this panel work on level 1, above the main menu's level 0.
     */
    @Override
    protected int getHistoryLevel() {
        return 1;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        slider = panelView.findViewById(R.id.slider);
        optionListView = panelView.findViewById(R.id.optionList);
        quickOptionListView = panelView.findViewById(R.id.quickOptionList);

        optionAdapter = new ItemAdapter();
        optionAdapter.setItems(uiConfigAdjustment.getTools());
        optionAdapter.setItemClickListener(this);
        optionListView.setAdapter(optionAdapter);

        quickOptionItems = uiConfigAdjustment.getOptions();
        quickOptionAdapter = new ItemAdapter();
        quickOptionAdapter.setItems(quickOptionItems);
        quickOptionAdapter.setItemClickListener(this);
        quickOptionListView.setAdapter(quickOptionAdapter);

        // updateSlider takes this listener off and puts it back, so setting it first is harmless.
        slider.setChangeListener(this);
        // On a fresh attach currentAdjustment is null (onDetached cleared it), so this hides the
        // slider and reports no overlap.
        updateSlider();
        updateItemStates(getHistoryState());
    }

    @Override
    protected void onDetached() {
        currentAdjustment = null;
    }

    /**
     * The adjustment the slider edits now, null if none is chosen.
     */
    @Nullable
    public Adjustment getCurrentAdjustment() {
        return currentAdjustment;
    }

    @Override
    public void onItemClick(PanelItem item) {
        if (item == null) return;
        int id = item.getId();
        if (id == OPTION_UNDO) {
            undoLocalState();
        } else if (id == OPTION_REDO) {
            redoLocalState();
        } else if (id == TOOL_RESET) {
            // Reset comes before saveLocalState, so the reset becomes a single undo step and undo
            // brings the earlier values back.
            colorAdjustmentSettings.reset();
            saveLocalState();
            currentAdjustment = null;
            optionAdapter.setSelection(null);
            updateSlider();
        } else {
            Adjustment adjustment = Adjustment.forItemId(id);
            if (adjustment != null) {
                // Tapping the chosen adjustment again closes its slider.
                currentAdjustment = adjustment == currentAdjustment ? null : adjustment;
                // Only deselection touches the adapter here.
                if (currentAdjustment == null) optionAdapter.setSelection(null);
                updateSlider();
            }
        }
    }

    /**
     * Shows the slider at the value of the chosen adjustment, or hides it when none is chosen.
     */
    protected void updateSlider() {
        if (slider == null) return;
        Adjustment adjustment = currentAdjustment;
        if (adjustment == null) {
            slider.setVisibility(View.INVISIBLE);
            updateStageOverlapping(-1);
            return;
        }
        // The listener is taken off while the range and value follow the setting, so showing the
        // slider writes nothing.
        slider.setChangeListener(null);
        slider.setMin(adjustment.twoSided ? -100f : 0f);
        slider.setMax(100f);
        // Brightness 0.5 shows as (0.5 - 0) / 1 * 100 = 50.
        slider.setValue(adjustment.toSlider(adjustment.get(colorAdjustmentSettings)));
        slider.setChangeListener(this);
        slider.setVisibility(View.VISIBLE);
        // The slider's top in screen coordinates becomes the stage overlap, so the preview keeps
        // the image above it.
        int[] pos = new int[2];
        slider.getLocationOnScreen(pos);
        updateStageOverlapping(pos[1]);
    }

    @Override
    public void a(AdjustSlider slider, float value, boolean finish) {
        Adjustment adjustment = currentAdjustment;
        if (adjustment == null) return;
        // Every change event writes the setting, so the preview follows the drag; only finish adds
        // history.
        adjustment.set(colorAdjustmentSettings, adjustment.fromSlider(value));
        // One history step per finished drag.
        if (finish) saveLocalState();
    }

    /**
     * Enables undo and redo from the history of this panel's level.
     */
    protected void updateItemStates(HistoryState state) {
        // Undo/redo history can change before onAttached has built the quick options.
        if (quickOptionItems == null) return;
        for (PanelItem item : quickOptionItems) {
            // Only SwitchItems are touched; other item types in the list keep their state.
            if (item instanceof SwitchItem) {
                SwitchItem switchItem = (SwitchItem) item;
                if (switchItem.getId() == OPTION_UNDO) {
                    switchItem.setEnabled(state.canUndo(getHistoryLevel()));
                } else if (switchItem.getId() == OPTION_REDO) {
                    switchItem.setEnabled(state.canRedo(getHistoryLevel()));
                }
                // Every SwitchItem is pushed to the adapter again, including those that are
                // neither undo nor redo.
                quickOptionAdapter.updateItem(switchItem);
            }
        }
    }

    /**
     * After undo or redo the values changed under the slider.
     */
    protected void onHistoryChanged(HistoryState state) {
        // The switches are updated first, then the slider re-reads the restored setting;
        // updateSlider removes the listener while it does so, so the redraw writes no new history
        // step.
        updateItemStates(state);
        updateSlider();
    }
}
