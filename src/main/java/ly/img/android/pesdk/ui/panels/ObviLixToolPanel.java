/*
 * Edits the text and color of a text design layer through a multi-line EditText and a color list,
 * and keeps both visible above the soft keyboard. onAttached fills the field from the active
 * layer, or from UiStateObviLix when there is none, and text kept from a rotation takes priority
 * over both. While listening, onGlobalLayout moves the keyboard spacer and the color list above
 * the keyboard and resizes the field's line count to the space left. onBeforeDetach slides the
 * panel out, hides the keyboard and stores the chosen color. Unless the detach comes from a
 * rotation, it then creates, updates or clears the layer. onDetached keeps the typed text in
 * pendingText only after a rotation, so the next onAttached can restore it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.utils.MathUtils;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import obvilix.Ids;
import obvilix.Layouts;

import obvilix.BaseTextLayout;

import app.datasource.ViewUtils;

import editor.ViewIds;

import textlayout.TextMeasurer;

import app.context.AppContextHolder;

import app.geometry.RectPool;

/**
 * Panel to edit text.
 *
 */
public class ObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

  //region Lifecycle

  private final static int LAYOUT_RESOURCE = Layouts.text_design_panel;
  private ItemAdapter styleAdapter;
  private RecyclerView recyclerView;
  private ObviLixLayerSettings layerSettings;
  private EditText editText;
  private View textContainer;
  private TextMeasurer textMeasurer;
  private View rootView;
  private View keyboardSpacer = null;
  private View layoutSpacer = null;
  /**
   * Holds a color int taken from ColorItem2, used both as the stored style and as the layer color.
   */
  private int selectedStyleId = 0;
  /**
   * Filled only by a rotation detach and used to override the text on the next attach.
   */
  private String pendingText = "";
  private boolean keepPendingText = false;
  private UiConfigObviLix uiConfig;
  private LayerListSettings layerListSettings;

  @Keep
  public ObviLixToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    // Reads UiConfigObviLix through getState, unlike the option panel, which uses getSettings.
    uiConfig = stateHandler.getState(UiConfigObviLix.class);
    layerListSettings = stateHandler.getSettings(LayerListSettings.class);

  }

  private void onStyleSelected(ColorItem2 item) {
    selectedStyleId = item.getColor().getColorInt();
  }

  private void applyText(@NonNull String text, int textColor) {
    // Blank or whitespace-only text removes an existing layer and does nothing when there is no
    // layer; for example, "   " clears the layer.
    if (!text.trim().isEmpty()) {
      if (layerSettings == null) {
        UiStateObviLix uiStateObviLix = getStateHandler().getState(UiStateObviLix.class);
        AssetConfig assetConfig = getStateHandler().getState(AssetConfig.class);
        // A new layer takes its layout from the font name stored in UiStateObviLix, which layout
        // clicks in the option panel set.
        BaseTextLayout textLayout = assetConfig.getAssetById(BaseTextLayout.class, uiStateObviLix.getFontName());
        ObviLixLayerSettings newSettings = getStateHandler().createSettings(ObviLixLayerSettings.class, textLayout);

        newSettings.setText(text);
        newSettings.setColor(textColor);

        layerListSettings.addLayer(newSettings);
      } else {
        layerSettings.setText(text);
        layerSettings.setColor(textColor);

        layerListSettings.updateLayer(layerSettings);
      }
    } else {
      if (layerSettings != null) {
        layerListSettings.clearLayer(layerSettings);
      }
    }
  }

  private void setKeyboardVisible(boolean visible) {
    if (editText != null) {
      InputMethodManager manager = (InputMethodManager) AppContextHolder.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (visible) {
        // Focuses the field first so the soft input is shown for it.
        editText.requestFocusFromTouch();
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    animator.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
    );

    animator.addListener(new ViewAnimatorListener(view));
    animator.setDuration(300L);

    return animator;
  }

  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    animator.playTogether(
      ObjectAnimator.ofFloat(textContainer, "alpha", 0, 1),
      ObjectAnimator.ofFloat(textContainer, "translationY", textContainer.getHeight(), 0)
    );

    animator.addListener(new ViewAnimatorListener(textContainer));
    animator.setDuration(300L);
    // Shows the keyboard only after the slide-in finishes. A canceled animation still reaches
    // onAnimationEnd, where the flag turns that call into hiding the keyboard.
    animator.addListener(new Animator.AnimatorListener() {
      boolean canceled = false;

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setKeyboardVisible(!canceled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        canceled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    return animator;
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  public void setLayoutListening(boolean listening) {
    if (rootView != null) {
      // Always removes the listener first, so calling this with true twice never registers it
      // twice.
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (listening) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        // Puts the views that onGlobalLayout moved back in place when listening stops.
        editText.setTranslationY(0);
        if (keyboardSpacer != null) {
          keyboardSpacer.setTranslationY(0);
        }
      }
    }
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);

    rootView = view;

    // Searches from the window's root view, not from the panel view, so the spacer may live
    // outside this panel.
    keyboardSpacer = view.getRootView().findViewById(ViewIds.keyboard_spacer);
    editText = view.findViewById(Ids.text_input);
    textContainer = view.findViewById(Ids.text_container);
    recyclerView = view.findViewById(Ids.color_list);
    layoutSpacer = view.findViewById(Ids.layout_spacer);

    // Five lines is only the starting size; onGlobalLayout later resets the minimum and maximum
    // lines to fit the space.
    editText.setSingleLine(false);
    editText.setLines(5);

    InputFilter[] filters = {TextMeasurer.createInputFilter()};
    editText.setFilters(filters);

    String text = "";
    if (layerListSettings.getActiveLayer() instanceof ObviLixLayerSettings) {
      layerSettings = (ObviLixLayerSettings) layerListSettings.getActiveLayer();
      // An existing layer supplies its own color; otherwise the last style saved in UiStateObviLix
      // is used.
      selectedStyleId = layerSettings.getColor();
      text = layerSettings.getText();
    } else {
      UiStateObviLix uiStateText = getStateHandler().getState(UiStateObviLix.class);
      selectedStyleId = uiStateText.getStyle();
    }

    if (!pendingText.isEmpty()) {
      text = pendingText;
    }

    editText.setText(text);
    // Places the cursor at the end of the restored text.
    editText.setSelection(editText.getText().length());
    setLayoutListening(true);

    textMeasurer = new TextMeasurer();
    Paint paint = textMeasurer.getPaint();
    // The measurer's paint copies the field's typeface and size so that its line height matches
    // the field's lines.
    paint.setTypeface(editText.getTypeface());
    paint.setTextSize(editText.getTextSize());

    styleAdapter = new ItemAdapter();
    styleAdapter.setItems(uiConfig.getColorList());
    // Selects and scrolls to the first color whose int equals selectedStyleId; no item is selected
    // if none matches.
    for (ColorItem2 colorStyle : uiConfig.getColorList()) {
      if (colorStyle.getColor().getColorInt() == selectedStyleId) {
        styleAdapter.selectItem(colorStyle);
        recyclerView.scrollToPosition(styleAdapter.indexOf(colorStyle));
        break;
      }
    }

    recyclerView.setAdapter(styleAdapter);
    styleAdapter.setItemClickListener(this::onStyleSelected);
  }

  @Override
  protected int onBeforeDetach(@NonNull View view, boolean fromRotation) {
    super.onBeforeDetach(view, fromRotation);
    // Remembered for onDetached, which keeps the typed text only after a rotation.
    keepPendingText = fromRotation;

    if (fromRotation) {
      this.layerListSettings.updateLayer(null);
    }

    if (textContainer != null) {
      AnimatorSet animator = new AnimatorSet();

      // Slides from wherever the container currently is down by its measured height.
      animator.playTogether(
        ObjectAnimator.ofFloat(textContainer, "translationY", textContainer.getTranslationY(), textContainer.getMeasuredHeight())
      );

      animator.addListener(new ViewAnimatorListener(view));
      animator.setDuration(300L);
      animator.start();
    }

    setLayoutListening(false);
    setKeyboardVisible(false);
    // Stores the color before applyText, so the next new layer starts with the same color.
    getStateHandler().getState(UiStateObviLix.class).setStyle(selectedStyleId);

    if (!fromRotation && editText != null) {
      // The text is trimmed first, so leading and trailing whitespace is never stored in the
      // layer.
      String text = editText.getText().toString().trim();
      applyText(text, selectedStyleId);
    }

    // Returns the same 300 ms as the slide-out animation above.
    return 300;
  }

  @Override
  protected void onDetached() {
    pendingText = editText != null && keepPendingText ? editText.getText().toString() : "";

    View cView = rootView != null ? rootView.getRootView() : null;
    if (cView != null) {
      cView = cView.findViewById(ViewIds.keyboard_spacer);
    }
    if (cView != null) {
      cView.setTranslationY(0);
    }
  }
  //endregion

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Any editor action, whatever its id, leaves the tool, and returning true marks the action
    // handled.
    getStateHandler().getState(UiStateMenu.class).leaveTool(false);
    return true;
  }

  @Override
  public void onGlobalLayout() {

    if (rootView != null) {
      Rect visibleDisplayFrame = ViewUtils.getVisibleScreenRect(rootView.getRootView());

      int[] location = new int[2];
      rootView.getLocationOnScreen(location);
      // When the view reports a position above the visible frame, the frame's top is added; for
      // example, 0 with a top of 24 becomes 24.
      if (location[1] < visibleDisplayFrame.top) {
        location[1] = location[1] + visibleDisplayFrame.top;
      }

      if (editText != null && keyboardSpacer != null && layoutSpacer != null) {
        // Gives the layout spacer the visible height minus the keyboard spacer's height; for
        // example, 1200 - 400 = 800.
        layoutSpacer.getLayoutParams().height = visibleDisplayFrame.height() - keyboardSpacer.getHeight();
        layoutSpacer.invalidate();

        // spacerX is the spacer's top on screen and spacerY its bottom.
        float spacerX = ViewUtils.getViewTopOnScreen(keyboardSpacer);
        float spacerY = spacerX + keyboardSpacer.getHeight();

        // Moves the spacer up only by the amount it extends below the visible frame; a bottom of
        // 1900 against a frame bottom of 1200 gives -700, and a spacer already inside the frame
        // gets 0.
        float needTranslation = spacerY - visibleDisplayFrame.bottom;
        keyboardSpacer.setTranslationY(-Math.max(0, needTranslation));

        MathUtils.excludeVerticalRange(visibleDisplayFrame, spacerX + keyboardSpacer.getTranslationY(), spacerY + keyboardSpacer.getTranslationY());

        float optionsX = ViewUtils.getViewTopOnScreen(recyclerView);
        float optionsY = optionsX + recyclerView.getHeight();

        needTranslation = optionsY - visibleDisplayFrame.bottom;
        // The color list is lifted the same way, measured against the frame left after the
        // spacer's range is excluded.
        recyclerView.setTranslationY(-Math.max(0, needTranslation));

        MathUtils.excludeVerticalRange(visibleDisplayFrame, optionsX + recyclerView.getTranslationY(), optionsY + recyclerView.getTranslationY());

        float editTextY = ViewUtils.getViewTopOnScreen(layoutSpacer);

        // The correction is applied only when the spacer's top lies above the frame's vertical
        // center, and it pushes the layout spacer down by the spacer's overlap with it.
        if (spacerX < visibleDisplayFrame.centerY()) {
          float correction = Math.max(0, spacerY - editTextY);
          layoutSpacer.setTranslationY(correction);
        }

        float lineHeight = textMeasurer.getLineHeight();
        // For example, a frame height of 1200, a spacer of 400 and a line height of 50 give 16
        // lines; the result is never below 1.
        int maxLines = Math.max(1, (int) ((visibleDisplayFrame.height() - keyboardSpacer.getHeight()) / lineHeight));

        // Lines are set only when the count changes, because setting them requests a new layout,
        // which would call this listener again.
        if (maxLines != editText.getMaxLines()) {
          editText.setMinLines(maxLines);
          editText.setMaxLines(maxLines);
        }
      }

      // The frame goes back to the pool and must not be used after this line.
      RectPool.recycleRect(visibleDisplayFrame);
    }
  }

}
