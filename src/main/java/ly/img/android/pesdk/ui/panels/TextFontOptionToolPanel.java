/*
 * Lets the user pick a font for the active text layer from two lists kept in step: a horizontal
 * list fed by the config's font list, and a vertical list inside an expandable view fed by the
 * preview list. onAttached finds the views, builds one ItemAdapter per list, preselects the item
 * whose id matches the layer's current font, and routes clicks from both adapters to onItemClick.
 * A click mirrors the selection in both lists and stores the font id in the text UI state. When a
 * text layer is active, the click also resolves the item against the font asset map and writes the
 * result into the layer's config. The views and adapters are assigned only in onAttached, so the
 * animators and the click handler depend on it having run.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import common.ViewIds;

import app.audio.Font;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import texttool.FontResources;
import texttool.TextViewIds;

public class TextFontOptionToolPanel extends AbstractToolPanel implements
  ItemAdapter.ItemClickListener<FontItem> {
  /**
   * Reads the text UI state plus the asset, text-config and layer-list settings up front, because
   * onAttached and onItemClick both read them.
   */
  @Keep
  public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    uiStateText = stateHandler.o(UiStateText.class);
    assetConfig = stateHandler.E0(AssetConfig.class);
    uiConfigText = stateHandler.E0(UiConfigText.class);
    layerListSettings = stateHandler.E0(LayerListSettings.class);
  }

  private static final int layoutResId = FontResources.fontOptionPanel;
  private HorizontalListView horizontalListView;
  private DraggableExpandView expandView;
  private VerticalListView verticalListView;

  private AssetConfig assetConfig;
  private UiStateText uiStateText;
  private UiConfigText uiConfigText;
  private LayerListSettings layerListSettings;

  private ItemAdapter horizontalAdapter;
  private ItemAdapter verticalAdapter;

  /**
   * instanceof is false for null, so this returns null both when no layer is active and when the
   * active layer is not a text layer; every caller null-checks before touching the font config.
   */
  private TextLayerSettings getTextLayerSettings() {
    AbsLayerSettings settings = layerListSettings.getActiveLayer();
    if (settings instanceof TextLayerSettings) {
      return (TextLayerSettings) settings;
    }
    return null;
  }

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View panelView) {
    // Fades the whole panel out while sliding it down by the horizontal list's height, over 300
    // ms.
    AnimatorSet animatorSet = new AnimatorSet();

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0, horizontalListView
        .getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(panelView));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View panelView) {
    AnimatorSet animatorSet = new AnimatorSet();

    // Fades in both lists and the expand view, each starting from a lower position: the horizontal
    // list starts its own height lower, and the expand view half its height lower (e.g. a 200 px
    // expand view starts 100 px down).
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(horizontalListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(verticalListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(horizontalListView, "translationY",
        horizontalListView.getHeight(), 0),
      ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(expandView, "translationY",
        expandView.getHeight() / 2f, 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(horizontalListView,
      verticalListView));
    animatorSet.setDuration(300);


    return animatorSet;
  }

  @Override
  protected int getHistoryLevel() {
    return 2;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings is recorded for history, because the font change lands in a text
    // layer held by that list.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  @Override
  public void onItemClick(FontItem item) {
    // Collapses the expand view whichever list was clicked.
    expandView.collapse();

    // Both adapters get the same item so the lists stay in step. The horizontal list is then
    // scrolled so a font picked in the vertical list is also visible there.
    horizontalAdapter.setSelection(item);
    verticalAdapter.setSelection(item);

    horizontalListView.scrollItemToVisibleArea(item);

    // The id is stored even without an active text layer; TextToolPanel.applyText later looks the
    // font up by this id when it creates a new layer.
    uiStateText.setText(item.getId());
    TextLayerSettings textLayerSettings = getTextLayerSettings();
    if (textLayerSettings != null) {
      // The font object is replaced in the layer's config, and notifyConfigChanged follows so the
      // change is announced to the layer.
      textLayerSettings.getStickerConfig().setFont(item.resolve(assetConfig.getAssetMap(Font.class)));
      textLayerSettings.notifyConfigChanged();
    }

  }

  @Override
  protected void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);

    horizontalListView = (HorizontalListView) panelView.findViewById(ViewIds
      .horizontalList);
    expandView = (DraggableExpandView) panelView.findViewById(TextViewIds.expandView);
    verticalListView = (VerticalListView) panelView.findViewById(TextViewIds.verticalList);

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    verticalAdapter = new ItemAdapter();
    horizontalAdapter = new ItemAdapter();

    // The two lists show different data, but the preselected item is searched for only in the font
    // list and then passed to both adapters.
    horizontalAdapter.setData(uiConfigText.getFontList());
    verticalAdapter.setData(uiConfigText.getFontPreviewList());

    FontItem selected = null;
    if (textLayerSettings != null) {
      // Matches on the id of the font currently set on the layer's config.
      selected = (FontItem) uiConfigText.getFontList().findById
        (textLayerSettings.getStickerConfig().getFont().getId());
      horizontalAdapter.setSelection(selected);
      verticalAdapter.setSelection(selected);

      // previewText is static on Font, so the layer's text set here is shared by every Font until
      // something assigns it again.
      Font.previewText = textLayerSettings.getStickerConfig().getText();
    }

    horizontalAdapter.setItemClickListener(this);
    verticalAdapter.setItemClickListener(this);

    // The same adapter class is used for both lists; only this flag switches the vertical list to
    // its vertical item layout.
    horizontalAdapter.setUseVerticalLayout(false);
    verticalAdapter.setUseVerticalLayout(true);

    horizontalListView.setAdapter(horizontalAdapter);
    verticalListView.setAdapter(verticalAdapter);

    // Scrolling runs after setAdapter so the list has data at that position, and only when a
    // selected item was found.
    if (selected != null) {
      int position = uiConfigText.getFontList().indexOf(selected);
      horizontalListView.scrollToPosition(position);
    }

  }

  @Override
  protected int onBeforeDetach(@NonNull View panelView, boolean transition) {
    int value = super.onBeforeDetach(panelView, transition);
    // The expand view is collapsed on every detach, while super's return value is passed through
    // unchanged.
    expandView.collapse();
    return value;
  }

  @Override
  protected void onDetached() {

  }
}
