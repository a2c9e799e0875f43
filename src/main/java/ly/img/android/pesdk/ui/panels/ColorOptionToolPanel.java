package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.panels.item.ColorItem3;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;

/**
 * Base of the colour tools (text colour and background, sticker ink and tint): a list of colours
 * ({@link #getColorList()}) and, for its custom entry ({@link ColorItem3}), the colour pipette and
 * the colour picker. Choosing a colour entry gives its colour to {@link #setColor(int)}. Choosing
 * the custom entry opens the pipette (ColorPipetteLayer over the preview) and the picker; the
 * pipette's colour comes back through {@link #setPipetteColor()} (ColorOptionPipetteCalls), the
 * picker's through {@link #onColorPickerSelection(int)}, and either becomes the custom entry's
 * colour. Closing the panel or choosing another entry closes the pipette and gives the active layer
 * back to the one edited before.
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel
        implements ItemAdapter.ItemClickListener<ColorItem2>, ColorPickerView.ColorPickerListener {

    @NonNull
    protected final ColorPipetteState colorPipetteState;
    @NonNull
    private final LayerListSettings layerListSettings;

    @Nullable
    private HorizontalListView listView;
    @Nullable
    private ColorPickerView colorPicker;
    @Nullable
    private ItemAdapter adapter;
    @Nullable
    private ColorItem3 customItem;
    /** The active layer when the pipette opened, given back when it closes. */
    @Nullable
    private AbsLayerSettings layerBeforePipette;

    @Keep
    public ColorOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorPipetteState = stateHandler.getStateModel(ColorPipetteState.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    /** The colour of the edited target (ARGB). */
    @ColorInt
    public abstract int getColor();

    /** Gives the edited target a new colour (ARGB). */
    public abstract void setColor(@ColorInt int color);

    /** The colours offered; the custom (pipette and picker) entry is a {@link ColorItem3}. */
    @NonNull
    public abstract ArrayList<? extends ColorItem2> getColorList();

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_color_option;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        listView = panelView.findViewById(R.id.optionList);
        colorPicker = panelView.findViewById(R.id.colorPicker);

        ArrayList<? extends ColorItem2> colors = getColorList();
        customItem = null;
        for (ColorItem2 item : colors) {
            if (item instanceof ColorItem3) {
                customItem = (ColorItem3) item;
                break;
            }
        }

        adapter = new ItemAdapter();
        adapter.setItems(colors);
        adapter.setItemClickListener(this);
        adapter.setSelection(findItemOfColor(colors, getColor()));
        if (listView != null) listView.setAdapter(adapter);

        if (colorPicker != null) {
            colorPicker.setListener(this);
            colorPicker.setVisibility(View.GONE);
        }
    }

    /**
     * The entry showing the colour: a palette entry of that colour, else the custom entry, which
     * then takes the colour.
     */
    @Nullable
    private ColorItem2 findItemOfColor(@NonNull ArrayList<? extends ColorItem2> colors, @ColorInt int color) {
        for (ColorItem2 item : colors) {
            if (!(item instanceof ColorItem3) && item.getColor().getColorInt() == color) {
                return item;
            }
        }
        if (customItem != null) {
            customItem.setColorValue(color);
        }
        return customItem;
    }

    @Override
    public void onItemClick(ColorItem2 item) {
        if (item == null) return;
        if (item instanceof ColorItem3) {
            customItem = (ColorItem3) item;
            if (isPipetteOpen()) {
                // A second click on the open entry closes the pipette and keeps its colour.
                closePipette();
                showColorPicker(false);
            } else {
                openPipette();
                showColorPicker(true);
            }
        } else {
            closePipette();
            showColorPicker(false);
            setColor(item.getColor().getColorInt());
        }
    }

    public boolean isPipetteOpen() {
        return colorPipetteState.isActiveLayer();
    }

    /**
     * Puts the pipette layer over the preview; it starts where it was last (or at the image centre).
     */
    protected void openPipette() {
        if (!isPipetteOpen()) {
            layerBeforePipette = layerListSettings.getActiveLayer();
            colorPipetteState.setActive(true);
        }
    }

    /**
     * Removes the pipette layer and makes the layer edited before it active again.
     */
    protected void closePipette() {
        if (isPipetteOpen()) {
            colorPipetteState.setActive(false);
            AbsLayerSettings former = layerBeforePipette;
            if (former != null && layerListSettings.getActiveLayer() == null) {
                layerListSettings.setActiveLayer(former);
            }
        }
        layerBeforePipette = null;
    }

    private void showColorPicker(boolean show) {
        if (colorPicker == null) return;
        if (show) colorPicker.setSelectedColor(getColor());
        colorPicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The pipette's colour changed (ColorPipetteState.COLOR): while this panel's pipette is open, the
     * colour under it becomes the target's colour and the custom entry's.
     */
    public void setPipetteColor() {
        if (!isPipetteOpen()) return;
        int color = colorPipetteState.getTargetColor();
        applyCustomColor(color);
        if (colorPicker != null && colorPicker.getVisibility() == View.VISIBLE) {
            colorPicker.setSelectedColor(color);
        }
    }

    /**
     * The picker gave a colour (hue, saturation, value and alpha): it becomes the target's colour and
     * the custom entry's.
     */
    @Override
    public void onColorPickerSelection(@ColorInt int color) {
        applyCustomColor(color);
    }

    private void applyCustomColor(@ColorInt int color) {
        setColor(color);
        ColorItem3 item = customItem;
        if (item != null) {
            item.setColorValue(color);
            if (adapter != null) {
                adapter.invalidateItem(item);
                adapter.setSelection(item);
            }
        }
    }

    @CallSuper
    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean cancel) {
        closePipette();
        return super.onBeforeDetach(panelView, cancel);
    }

    @CallSuper
    @Override
    protected void onDetached() {
        closePipette();
        adapter = null;
        listView = null;
        colorPicker = null;
    }
}
