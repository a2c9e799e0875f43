/*
 * Shows the list of frames to choose from and applies the chosen one to `FrameSettings`. The list
 * comes from the UI frame config and is filtered against the image aspect from
 * `TransformSettings`. The current frame is selected when the panel attaches. A click applies that
 * item's asset, and when the panel was opened with no frame, it also sets the frame scale from the
 * asset's aspect. If the frame is still "imgly_frame_none" on detach, the frame is switched off.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import app.audio.AspectRatio;
import app.audio.FrameAsset;
import app.datasource.FilteredDataList;
import callbacks.Callback;

import base.ViewIds;
import frame.Layouts;

/**
 * List of available frames.
 * Frames can be managed via {@link ly.img.android.pesdk.backend.model.state.FrameSettings} and {@link ly.img.android.pesdk.backend.model.state.AssetConfig}
 */
public class FrameToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<FrameItem> {

  private static final int layoutResId = Layouts.imgly_panel_frames;

  private HorizontalListView listView;
  /**
   * Map of frame assets that items resolve against to find their `FrameAsset`.
   */
  private Callback<FrameAsset> frameAssets;

  /**
   * Configuration
   */
  private FrameSettings frameSettings;
  private UiConfigFrame uiConfigFrame;

  /**
   * Non reactive Attributes
   */
  private AspectRatio transformState;
  private FilteredDataList<FrameItem> frameItems = new FilteredDataList<FrameItem>();
  private AssetConfig assetConfig;
  /**
   * Records, at attach, whether a real frame was already set. It is not changed on click.
   */
  private boolean hasFrame = false;

  private boolean isFrameVisible(FrameItem availableItem) {
    FrameAsset asset = availableItem.getAsset(frameAssets);
    // An item is kept if any one of the four asset checks is true. Only `matchesFrame` depends on
    // the current aspect.
    return asset.hasNoContent() ||
        asset.hasFrame() ||
        asset.matchesFrame(transformState) ||
        asset.hasNoFrame();
  }

  private boolean isFrameSelectable(FrameItem availableItem) {
    FrameAsset asset = availableItem.getAsset(frameAssets);
    return asset.hasNoContent() ||
        asset.hasFrame() ||
        asset.matchesFrame(transformState) ||
        asset.hasNoFrame();
  }

  protected void initTransform(TransformSettings transformSettings) {
    this.transformState = transformSettings.getAspect();

    // `onAttached` replaces this filter with `isFrameSelectable`.
    frameItems.setFilter(this::isFrameVisible);
  }

  @Keep
  public FrameToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.getSettings(FrameSettings.class);
    assetConfig = stateHandler.getSettings(AssetConfig.class);
    frameAssets = assetConfig.getAssetMap(FrameAsset.class);
    uiConfigFrame = stateHandler.getModel(UiConfigFrame.class);
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        FrameSettings.class,
        LayerListSettings.class
    };
  }

  @Override
  protected void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);

    listView = rootView.findViewById(ViewIds.optionList);
    // Read before the filter is set, so that the filter compares against the current aspect.
    transformState = getStateHandler().getModel(TransformSettings.class).getAspect();

    frameItems.setSourceList(uiConfigFrame.getFrameList());
    frameItems.setFilter(this::isFrameSelectable);

    ItemAdapter adapter = new ItemAdapter();
    adapter.setItems(frameItems);

    // Highlights the frame that is currently configured, matched by its id.
    adapter.selectItem(frameItems.findById(frameSettings.getFrameConfig().getId()));

    adapter.setItemClickListener(this);
    if (listView != null) {
      listView.setAdapter(adapter);
    }

    // Captured once here. For the rest of this session, every click then either sets or leaves the
    // frame scale.
    hasFrame = !"imgly_frame_none".equals(frameSettings.getFrameConfig().getId());
  }

  @Override
  public void onItemClick(FrameItem item) {
    FrameAsset asset = item.getAsset(assetConfig.getAssetMap(FrameAsset.class));
    // Replaces the frame right away, while the panel stays open.
    frameSettings.setFrameConfig(asset);

    if (!hasFrame) {
      // Used only when the panel opened with no frame. The asset's aspect becomes the starting
      // scale.
      frameSettings.setFrameScale(asset.getAspect());
    }
  }

  @Override
  protected void onDetached() {

  }

  @Override
  protected int onBeforeDetach(@NonNull View rootView, boolean keyboardOpen) {
    return super.onBeforeDetach(rootView, keyboardOpen);
  }

  @Override
  public void onDetach() {
    // Leaving while the frame is still "imgly_frame_none" switches the frame off, which undoes the
    // `setActive(true)` from the options menu.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      frameSettings.setActive(false);
    }
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(rootView, "translationY", listView != null ? listView.getHeight() : 0, 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha", 1, 0),
        ObjectAnimator.ofFloat(rootView, "translationY", 0, listView != null ? listView.getHeight() : 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }
}
