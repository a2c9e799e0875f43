package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.panels.item.FocusItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Focus tool ("imgly_tool_focus"): the focus modes of {@link UiConfigFocus} (none, radial, mirrored,
 * linear, gaussian) and an intensity slider (0..100 %) writing {@link FocusSettings}. While the panel
 * is open the focus settings are the active layer, so the focus layer shows its handles and moves
 * or scales the focus area.
 */
public class FocusToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<FocusItem>, AdjustSlider.a_2 {

    public static final String TOOL_ID = "imgly_tool_focus";

    private final FocusSettings focusSettings;
    private final UiConfigFocus uiConfigFocus;

    private AdjustSlider slider;
    private HorizontalListView listView;
    private ItemAdapter adapter;

    @Keep
    public FocusToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getStateModel(FocusSettings.class);
        uiConfigFocus = stateHandler.getStateModel(UiConfigFocus.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_focus;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{FocusSettings.class};
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        slider = panelView.findViewById(R.id.slider);
        listView = panelView.findViewById(R.id.optionList);

        adapter = new ItemAdapter();
        adapter.setItems(uiConfigFocus.getOptionList());
        adapter.setItemClickListener(this);
        adapter.setSelection(findItem(focusSettings.getFocusMode()));
        listView.setAdapter(adapter);

        slider.setMin(0f);
        slider.setMax(100f);
        slider.setChangeListener(this);
        updateSlider();

        // The focus layer joins the layer list (once) and becomes the active layer: its handles
        // show and take the touches on the canvas.
        focusSettings.addToLayerList();
        focusSettings.setActive(true);
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean cancel) {
        focusSettings.setActive(false);
        return super.onBeforeDetach(panelView, cancel);
    }

    @Override
    protected void onDetached() {
    }

    @Nullable
    private FocusItem findItem(FocusSettings.FocusMode mode) {
        for (FocusItem item : uiConfigFocus.getOptionList()) {
            if (item.getFocusMode() == mode.ordinal()) return item;
        }
        return null;
    }

    /**
     * Sets the focus mode of the entry (its number is the mode's ordinal).
     */
    @Override
    public void onItemClick(FocusItem item) {
        if (item == null) return;
        FocusSettings.FocusMode[] modes = FocusSettings.FocusMode.values();
        int mode = item.getFocusMode();
        if (mode < 0 || mode >= modes.length) return;
        focusSettings.setFocusMode(modes[mode]);
        updateSlider();
    }

    /**
     * The slider shows the intensity for every mode but "no focus".
     */
    protected void updateSlider() {
        if (slider == null) return;
        if (focusSettings.getFocusMode() != FocusSettings.FocusMode.NO_FOCUS) {
            slider.setChangeListener(null);
            slider.setValue(focusSettings.getIntensity() * 100f);
            slider.setChangeListener(this);
            slider.setVisibility(View.VISIBLE);
            int[] pos = new int[2];
            slider.getLocationOnScreen(pos);
            updateStageOverlapping(pos[1]);
        } else {
            slider.setVisibility(View.INVISIBLE);
            updateStageOverlapping(-1);
        }
    }

    @Override
    public void a(AdjustSlider slider, float value, boolean finish) {
        focusSettings.setIntensity(value / 100f);
    }
}
