/*
 * Edits TransformSettings through an aspect list, two icon buttons and a slider limited to
 * -45..45. onAttached sets crop disabled on TransformSettings, and onBeforeDetach clears that flag
 * again. onAttached also fills the list from the aspect config with the current aspect selected,
 * wires the buttons and slider to this panel, and passes the slider's screen top to
 * updateStageOverlapping. The slider value and the value written back are both sign-flipped while
 * the image is horizontally flipped: updateSliderValue does this when reading and a does it when
 * writing. refreshSelectedItem re-syncs the list with the current aspect and needs the adapter
 * created in onAttached.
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

import app.audio.AspectRatio;
import app.audio.AspectRatio;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IdItem;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import transform.CropLayoutResources;
import transform.TransformDrawables;
import transform.TransformViewIds;

public class TransformToolPanel extends
  AbstractToolPanel implements
  ItemAdapter.ItemClickListener<IdItem>, View.OnClickListener,
  AdjustSlider.a_2 {
  @Keep
  public TransformToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    assetConfig = stateHandler.E0(AssetConfig.class);
    uiConfigAspect = stateHandler.E0(UiConfigAspect.class);
    // Reads the asset, aspect-config and transform settings up front, because the click, slider
    // and attach code all read them.
    transformSettings = stateHandler.E0(TransformSettings.class);
  }

  private static final int layoutResId = CropLayoutResources.transformPanel;
  private AdjustSlider slider;
  private HorizontalListView horizontalListView;
  private ImageSourceView firstImageSourceView;
  private ImageSourceView secondImageSourceView;
  private AssetConfig assetConfig;
  private UiConfigAspect uiConfigAspect;
  private TransformSettings transformSettings;

  private ItemAdapter adapter;

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View panelView) {
    AnimatorSet animatorSet = new AnimatorSet();

    // Fades the panel out and slides it down by its own height, over 300 ms.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView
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

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView
        .getHeight(), 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(panelView));
    // The show animation runs in 0 ms when the current tool id is "imgly_tool_transform", so the
    // panel appears at once in that case; otherwise it takes 300 ms.
    animatorSet.setDuration("imgly_tool_transform".equals(getStateHandler
      ().o(UiStateMenu.class).getToolId()) ? 0 : 300);

    return animatorSet;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only TransformSettings is recorded for history, since every change made here goes there.
    return new Class[]{TransformSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  protected void refreshSelectedItem() {
    AspectRatio aspectRatio = transformSettings.getAspect();
    // Finds the list item whose id equals the current aspect's id. A ToggleAspectItem gets that id
    // as its current id and is redrawn before being selected.
    CropItem item = (CropItem) uiConfigAspect.getAspects().findById(aspectRatio.getId());
    if (item instanceof ToggleAspectItem) {
      ((ToggleAspectItem) item).setCurrentId(aspectRatio.getId());
      adapter.invalidateItem(item);
    }
    adapter.setSelection(item);

    // Scrolls so the selection sits about two places from the start where possible: selected index
    // 5 scrolls to 3, and index 1 clamps to 0.
    horizontalListView.scrollToPosition(Math.max(adapter.getSelectedIndex() - 2, 0));
  }

  @Override
  public void onItemClick(IdItem item) {
    // The item is resolved against the aspect asset map first. Only when that gives null does the
    // "imgly_crop_reset" id call O1. Items that match neither do nothing.
    AspectRatio aspectAsset = item.resolve(assetConfig.getAssetMap(AspectRatio.class));
    if (aspectAsset != null) {
      transformSettings.setAspect(aspectAsset);
    } else if ("imgly_crop_reset".equals(item.getId())) {
      transformSettings.O1();
    }
  }

  protected void updateSliderValue() {
    // While horizontally flipped, the slider shows the negated value of C1; e.g. 10 shows as -10.
    // a applies the same negation when writing back.
    if (transformSettings.isHorizontallyFlipped()) {
      slider.setValue(-transformSettings.C1());
    } else {
      slider.setValue(transformSettings.C1());
    }
  }

  @Override
  protected void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    // Stays set for as long as the panel is attached; onBeforeDetach clears it before calling
    // super.
    transformSettings.setCropDisabled(true);

    slider = (AdjustSlider) panelView.findViewById(TransformViewIds.slider);
    horizontalListView = (HorizontalListView) panelView.findViewById(ViewIds
      .horizontalList);

    firstImageSourceView = (ImageSourceView) panelView.findViewById(TransformViewIds
      .firstButton);
    secondImageSourceView = (ImageSourceView) panelView.findViewById(TransformViewIds
      .secondButton);

    // Each of the two buttons, the slider and the list is null-checked, so a layout missing any of
    // them still attaches.
    if (firstImageSourceView != null) {
      firstImageSourceView.setImageSource(ImageSource.create
        (TransformDrawables.firstIcon));
      firstImageSourceView.setOnClickListener(this);
    }
    if (secondImageSourceView != null) {
      secondImageSourceView.setImageSource(ImageSource.create
        (TransformDrawables.secondIcon));
      secondImageSourceView.setOnClickListener(this);
    }

    if (slider != null) {
      // The range is set and the initial value applied before this panel becomes the change
      // listener, so that first value is not reported back to a.
      slider.setMin(-45);
      slider.setMax(45);

      updateSliderValue();

      slider.setChangeListener(this);
    }

    // The adapter exists only when the layout has the list. refreshSelectedItem uses both without
    // checks, so it needs this branch to have run.
    if (horizontalListView != null) {
      adapter = new ItemAdapter();
      adapter.setData(uiConfigAspect.getAspects());
      adapter.setSelection(uiConfigAspect.getAspects().findById(transformSettings
        .getAspect().getId()));
      adapter.setItemClickListener(this);
      horizontalListView.setAdapter(adapter);
    }

    if (slider != null) {
      int[] pos = new int[2];
      slider.getLocationOnScreen(pos);
      // Passes the slider's on-screen top to updateStageOverlapping.
      updateStageOverlapping(pos[1]);
    }
  }

  @Override
  protected int onBeforeDetach(@NonNull View panelView, boolean transition) {
    transformSettings.setCropDisabled(false);
    return super.onBeforeDetach(panelView, transition);
  }

  @Override
  public void onClick(View v) {
    // The second button calls i1, the first rotates clockwise, and any other view is ignored.
    if (v.getId() == TransformViewIds.secondButton) {
      transformSettings.i1();
    } else if (v.getId() == TransformViewIds.firstButton) {
      transformSettings.rotateClockwise();
    }
  }

  @Override
  protected void onDetached() {

  }

  @Override
  public void a(AdjustSlider slider, float newValue, boolean finish) {
    // The slider's value is negated while the image is horizontally flipped, e.g. -10 is passed to
    // e2 as 10. The finish flag is not read.
    float rotation = newValue;
    if (transformSettings.isHorizontallyFlipped()) {
      rotation = -rotation;
    }
    transformSettings.e2(rotation);
  }
}
