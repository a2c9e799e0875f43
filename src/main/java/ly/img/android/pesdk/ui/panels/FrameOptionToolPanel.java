/*
 * Shows the option menu for the current frame: a list of options, a row of quick actions and a
 * slider that edits the frame's width or opacity. Clicking an option sets `mode`, and
 * `updateSeekBar` then animates the slider in or out and loads the range and value for that mode.
 * Slider drags write straight into `FrameSettings`, and each finished drag saves a history step.
 * The undo and redo buttons move through those steps. Attaching turns the frame on, and the
 * pre-detach step turns it off. If no frame has been chosen yet, attaching opens the frame
 * replacement tool.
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
import java.util.List;

import seek.SeekMode;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SwitchItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ItemList;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import base.ViewIds;
import frame.FrameViewIds;
import frame.Layouts;

/**
 * Edit menu of the chosen frame. The width and the opacity of the frame can be changed.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements ItemAdapter.ItemClickListener<PanelItem>, SeekSlider.OnSeekChangeListener {

  private static final int layoutResId = Layouts.imgly_panel_frame_options;

  // Configuration
  private FrameSettings frameSettings;

  // View
  private SeekSlider seekSlider;
  /**
   * List of configured options; the width entry (id 3) is removed here when the frame is cropped.
   */
  private HorizontalListView optionListView;
  /**
   * Row of quick actions (reset, redo, undo). It slides together with the slider so that it sits
   * on top of the slider.
   */
  private HorizontalListView quickOptionListView;
  private ArrayList<PanelItem> quickOptionItems;
  private ArrayList<PanelItem> optionItems;
  private ItemAdapter optionAdapter;
  private ItemAdapter quickOptionAdapter;
  private UiConfigFrame uiConfigFrame;
  private LayerListSettings layerListSettings;

  @Keep
  public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = getStateHandler().getSettings(FrameSettings.class);
    uiConfigFrame = stateHandler.getModel(UiConfigFrame.class);
    layerListSettings = getStateHandler().getSettings(LayerListSettings.class);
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
  protected int getHistoryLevel() {
    // One history level; `updateItemStates` queries `canUndo(1)` and `canRedo(1)` to match it.
    return 1;
  }

  /**
   * This is the current mode the option menu is in
   */
  @NonNull
  private SeekMode mode = SeekMode.NONE;

  @Override
  protected void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);

    seekSlider = rootView.findViewById(FrameViewIds.seekSlider);
    optionListView = rootView.findViewById(ViewIds.optionList);
    quickOptionListView = rootView.findViewById(FrameViewIds.quickOptionList);

    // The frame is switched on while this menu is open; `onBeforeDetach` switches it off again.
    frameSettings.setActive(true);

    // A frame with the id "imgly_frame_none" has nothing to edit, so the replacement tool is
    // pushed on top straight away.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      getStateHandler().getModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
    }

    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(this);

      // The range set here is only a start; `updateSeekBar` replaces min and max with the range of
      // the current mode.
      seekSlider.setRange(-1, 1);
      seekSlider.setSteps(100);

      // Needed for the translate animation
      seekSlider.setAlpha(0);
      // Start the slider hidden, faded out and pushed down by its own height, so the first show
      // animation slides it up into place.
      seekSlider.setTranslationY(seekSlider.getHeight());
      quickOptionListView.setTranslationY(seekSlider.getHeight());
    }

    optionAdapter = new ItemAdapter();
    optionItems = createOptionList();
    optionAdapter.setItems(optionItems);
    optionAdapter.setItemClickListener(this);
    optionListView.setAdapter(optionAdapter);

    quickOptionAdapter = new ItemAdapter() ;
    quickOptionItems = createQuickOptionList();
    quickOptionAdapter.setItems(quickOptionItems);
    quickOptionAdapter.setItemClickListener(this);
    quickOptionListView.setAdapter(quickOptionAdapter);

    // If a mode is still set when the panel attaches, the slider is restored and the option whose
    // id matches `mode.itemType` is selected again.
    if (this.mode != SeekMode.NONE) {
      updateSeekBar();

      for (PanelItem item : optionItems) {
        if (item.getId() == mode.itemType) {
          optionAdapter.selectItem(item);
          break;
        }
      }
    }
  }


  /**
   * Will be called when an item of the option list or of the quick option list gets clicked
   *
   * @param item clicked item
   * @see FrameSettings#resetFrame
   * @see FrameOptionToolPanel#openFrameReplacement
   */
  @Override
  public void onItemClick(PanelItem item) {
    switch (item.getId()) {
      case 0: // reset
        frameSettings.resetFrame();
        break;
      case 1: // redo
        redoLocalState();
        break;
      case 2: // undo
        undoLocalState();
        break;
      case 3: // width
        toggleMode(SeekMode.WIDTH);
        // A positive frame aspect becomes a snap point on the width slider. An aspect of 0 or less
        // gives no snap point.
        float scaleSnapValue = frameSettings.getFrameConfig().getAspect();

        seekSlider.setSnapValue(scaleSnapValue > 0 ? scaleSnapValue : null);
        break;
      case 4: // opacity
        toggleMode(SeekMode.OPACITY);
        seekSlider.setSnapValue(null);
        break;
      case 5: // choose another frame
        openFrameReplacement();
        // Any open slider is hidden when the replacement tool opens. If the mode is already NONE,
        // `toggleMode` leaves it NONE.
        toggleMode(SeekMode.NONE);
        break;
    }

  }

  private void toggleMode(SeekMode state) {
    // Clicking the active option again hides the slider. For example, with mode WIDTH, another
    // width click gives NONE, and an opacity click gives OPACITY.
    mode = mode == state ? SeekMode.NONE : state;
    updateSeekBar();
  }

  @Override
  protected void onDetached() {

  }

  @Override
  protected int onBeforeDetach(@NonNull View rootView, boolean keyboardOpen) {
    // Turned off before the superclass runs its own pre-detach steps.
    frameSettings.setActive(false);
    return super.onBeforeDetach(rootView, keyboardOpen);
  }

  public float getOpacity() {
    // Returns positive infinity when no settings are present.
    return frameSettings != null ? frameSettings.getFrameOpacity() : Float.POSITIVE_INFINITY;
  }

  public float getWidth() {
    return frameSettings != null ? frameSettings.getFrameScale() : Float.POSITIVE_INFINITY;
  }

  @Override
  public void onSeekChanged(SeekSlider seekSlider, float v) {
    // In NONE mode, slider changes are ignored.
    switch (mode) {
      case OPACITY:
        setOpacity(v);
        break;
      case WIDTH:
        setWidth(v);
        break;
    }
  }

  @Override
  public void onSeekFinished(SeekSlider seekSlider, float v) {
    // One history entry is stored per finished drag rather than per value change, so undo steps
    // back a whole drag.
    saveLocalState();
  }

  public void setOpacity(float v) {
    if (frameSettings != null) {
      frameSettings.setFrameOpacity(v);
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    // Rebuilt so that a change of frame, such as to a cropped one, adds or removes the width
    // option.
    optionItems = createOptionList();
    if (optionAdapter != null) {
      optionAdapter.setItems(optionItems);
    }
  }

  public void setWidth(float v) {
    if (frameSettings != null) {
      frameSettings.setFrameScale(v);
    }
  }

  /**
   * (Re)set the seekbar values
   */
  protected void updateSeekBar() {
    if (seekSlider != null) {
      float filterValue;
      switch (mode) {
        case WIDTH:
          filterValue = getWidth();
          break;
        case OPACITY:
          filterValue = getOpacity();
          break;
        case NONE:
          filterValue = 0f;
          break;
        default:
          // Reached only by a `SeekMode` value without a case above.
          throw new RuntimeException("Unhandled SeekBar mode");
      }

      // The slider is shown for WIDTH and OPACITY and hidden for NONE.
      final boolean isVisible = (
          mode != SeekMode.NONE
      );

      // A running animation is cancelled first, so two animations never fight over the same
      // properties. Its listener then skips its end handling.
      if (seekAnimator != null) {
        seekAnimator.cancel();
        seekAnimator = null;
      }
      AnimatorSet animatorSet = new AnimatorSet();

      // Range and value are animated only when the slider is already visible (alpha above 0.01)
      // and something differs by more than 0.1. For example, a slider at 0.2 switching to a width
      // of 0.8 differs by 0.6, so it animates. A hidden slider is set at once instead.
      if (
          isVisible &&
              seekSlider.getAlpha() > .01f &&
              (Math.abs(seekSlider.getValue() - filterValue) > .1f || Math.abs(seekSlider.getMin() - mode.minValue) > .1f || Math.abs(seekSlider.getMax() - mode.maxValue) > .1f)
      ) {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(seekSlider, "min", seekSlider.getMin(), mode.minValue),
            ObjectAnimator.ofFloat(seekSlider, "max", seekSlider.getMax(), mode.maxValue),
            ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), filterValue),
            ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), isVisible ? 1 : 0),
            ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider.getHeight()),
            ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider.getHeight())
        );
      } else {
        // This path covers a slider that was hidden or nearly unchanged. The new range and value
        // jump into place before the fade, and in NONE mode they are left as they are.
        if (mode != SeekMode.NONE) {
          seekSlider.setMin(mode.minValue);
          seekSlider.setMax(mode.maxValue);
          seekSlider.setValue(filterValue);
        }

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), isVisible ? 1 : 0),
            ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider.getHeight()),
            ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekSlider.getTranslationY(), isVisible ? 0 : seekSlider.getHeight())
        );
      }

      // Kept for the end listener, which sets the exact value again in case the animated "value"
      // stopped short of it.
      final float savedValue = filterValue;
      animatorSet.addListener(new Animator.AnimatorListener() {
        boolean isCanceled = false;
        @Override
        public void onAnimationStart(Animator animation) {
          // Made visible at the start so that a fade-in can be seen.
          seekSlider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (!isCanceled) {
            // After a fade-out to zero alpha, the slider becomes INVISIBLE. It keeps its layout
            // space, and touches on it stop.
            seekSlider.setVisibility(seekSlider.getAlpha() == 0.0f ? View.INVISIBLE : View.VISIBLE);
            seekSlider.setValue(savedValue);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          isCanceled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.setDuration(300);
      seekAnimator = animatorSet;
      animatorSet.start();

      // The value passed on is the slider's resting screen y (screen position minus current
      // translation), or -1 while the slider is hidden.
      int statusBarValue = -1;
      if (isVisible) {
        int[] statusBarPos = new int[2];
        seekSlider.getLocationOnScreen(statusBarPos);
        statusBarValue = (int) (statusBarPos[1] - seekSlider.getTranslationY());
      }
      updateStageOverlapping(statusBarValue);
    }
  }

  /**
   * The slider animation that is currently running. It stays null until the first call to
   * `updateSeekBar`.
   */
  private AnimatorSet seekAnimator = null;


  protected ArrayList<PanelItem> createOptionList() {
    List<PanelItem> panelItemList = uiConfigFrame.getOptionList();
    // Copies the configured list, so the removal below leaves the configuration unchanged.
    ItemList<PanelItem> itemList = new ItemList<>(panelItemList);

    // A cropped frame has no width option
    if (frameSettings.getFrameConfig().isCropped()) {
      for (PanelItem panelItem : itemList) {
        if (panelItem.getId() == 3) {
          // The loop breaks right after the removal, so the for-each iterator is never advanced
          // over the changed list.
          itemList.remove(panelItem);
          break;
        }
      }
    }

    return itemList;
  }
  protected ArrayList<PanelItem> createQuickOptionList() {
    return uiConfigFrame.getQuickOptionsList();
  }

  protected void updateItemStates(HistoryState state) {
    if (quickOptionItems != null) {
      for (PanelItem item : quickOptionItems) {
        if (item instanceof SwitchItem) {
          SwitchItem switchItem = (SwitchItem) item;

          if (switchItem.getId() == 1 ||
              switchItem.getId() == 2) {
            // Redo (id 1) is enabled only when a redo step exists, and undo (id 2) only when an
            // undo step exists. Every switch item is pushed to the adapter, even one that was not
            // changed.
            switchItem.setEnabled(
                (switchItem.getId() == 1 && state.canRedo(1)) ||
                    (switchItem.getId() == 2 && state.canUndo(1))
            );
          }

          quickOptionAdapter.updateItem(switchItem);
        }
      }
    }
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull final View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Both lists fade in, but only the option list slides up. The quick row keeps the offset that
    // `updateSeekBar` gives it.
    animatorSet.playTogether(
            ObjectAnimator.ofFloat(optionListView, "alpha", 0, 1),
            ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1),
            ObjectAnimator.ofFloat(optionListView, "translationY", optionListView.getHeight(), 0)
    );

    animatorSet.addListener(new ViewAnimatorListener(optionListView,quickOptionListView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull final View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
            ObjectAnimator.ofFloat(rootView, "alpha", 1, 0),
            ObjectAnimator.ofFloat(rootView, "translationY", 0, optionListView.getHeight())
    );
    animatorSet.addListener(new ViewAnimatorListener(rootView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  /**
   * Opens the frame replacement tool via the {@link UiStateMenu}.
   */
  public void openFrameReplacement() {
    getStateHandler().getModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
  }

  protected void updateLayerItems() {
    if (quickOptionItems != null) {
      for (PanelItem item : quickOptionItems) {
        if (item instanceof SwitchItem) {
          SwitchItem switchItem = (SwitchItem) item;

          if (switchItem.getId() == 0) {
            // Reset (id 0) is enabled only while the active layer is not locked.
            switchItem.setEnabled(!layerListSettings.isLayerLocked(layerListSettings.getActiveLayer()));
          }

          quickOptionAdapter.updateItem(switchItem);
        }
      }
    }
  }

  public void updateVisibility(UiStateMenu state) {
    if (quickOptionListView != null) {
      // The quick row is shown only while this panel is the current panel of the menu.
      quickOptionListView.setVisibility(state.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
