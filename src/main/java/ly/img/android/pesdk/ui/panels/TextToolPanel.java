/*
 * Edits the text of a text layer in a text field and turns the result into a layer when the panel
 * closes. onAttached fills the field from the active text layer, or from text kept since the last
 * detach. It then registers this panel as a global layout listener and builds a TextMeasurer from
 * the field's typeface and size. On each layout pass, onGlobalLayout re-fits the container height,
 * the keyboard-aware view's offset and the field's line count. The show animator opens the soft
 * keyboard when it ends without being cancelled, and an editor action leaves the tool.
 * onBeforeDetach stops listening and hides the keyboard; unless the tool is being switched, it
 * passes the trimmed text to applyText, which removes, updates or adds a layer.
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

import app.context.AppContextHolder;

import common.ViewIds;

import app.audio.Font;
import app.audio.TextContent;

import app.geometry.RectPool;

import ly.img.android.pesdk.backend.layer.TextLayerRenderer;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import ly.img.android.pesdk.utils.MathUtils;

import textlayout.TextMeasurer;

import texttool.FontResources;
import texttool.TextViewIds;

import app.datasource.ViewUtils;

public class TextToolPanel extends AbstractToolPanel implements
  ViewTreeObserver.OnGlobalLayoutListener,
  TextView.OnEditorActionListener {
  @Keep
  public TextToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    uiConfigText = stateHandler.E0(UiConfigText.class);
    assetConfig = stateHandler.E0(AssetConfig.class);
    layerListSettings = stateHandler.E0(LayerListSettings.class);
  }

  private static final int layoutResId = FontResources.textPanel;

  private EditText editText;
  /**
   * Set by onAttached to true only when an active text layer supplied pendingText; applyText then
   * edits that content in place instead of adding a layer.
   */
  private boolean isEditingExisting = false;
  private TextMeasurer textMeasurer;
  /**
   * Holds the field's text saved by onDetached; the next attach uses it only when no text layer is
   * active.
   */
  private String initialText = "";
  private UiConfigText uiConfigText;
  private AssetConfig assetConfig;
  private LayerListSettings layerListSettings;

  /**
   * Either the active layer's content picked up in onAttached, or the content applyText builds for
   * a new layer.
   */
  private TextContent pendingText;
  private View panelView;
  private View panelContainer = null;
  /**
   * Looked up in the root view rather than the panel; onGlobalLayout shifts it, and its
   * translation is reset to 0 when listening stops and on detach.
   */
  private View keyboardAwareView = null;
  private View rootView = null;
  private View attachedView;

  /**
   * Returns null when the active layer is absent or not a text layer.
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
    AnimatorSet animatorSet = new AnimatorSet();

    // Slides the panel down by its full height while fading it out, over 300 ms.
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

    // Animates the inner panel found in onAttached, not the view passed in.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(this.panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(this.panelView, "translationY", this.panelView
        .getHeight(), 0)
    );
    animatorSet.addListener(new ViewAnimatorListener(this.panelView));
    animatorSet.setDuration(300);

    // On cancel, Android calls onAnimationEnd after onAnimationCancel. The flag turns that end
    // call into hiding the keyboard, so the keyboard opens only after a completed slide-in.
    animatorSet.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setKeyboardShown(!cancelled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    return animatorSet;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings is recorded for history, because applyText adds, updates or clears
    // layers there.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  // Keeps the keyboard-aware view inside the visible area and fits the line count to the free height.
  @Override
  public void onGlobalLayout() {
    if (attachedView != null) {
      // The visible rect comes from RectPool and is recycled at the end of this block, so it must
      // not be kept past this method.
      Rect rootViewRect = ViewUtils.getVisibleScreenRect
        (attachedView.getRootView());
      int[] offset = new int[2];
      attachedView.getLocationOnScreen(offset);
      if (offset[1] < rootViewRect.top) {
        offset[1] += rootViewRect.top;
      }

      if (editText != null && keyboardAwareView != null && panelContainer !=
        null) {
        // The container gets the visible height minus the keyboard-aware view's height; e.g. 1800
        // px visible and a 600 px view leave 1200 px.
        panelContainer.getLayoutParams().height = rootViewRect.height() -
          keyboardAwareView.getHeight();
        panelContainer.invalidate();

        float keyboardTop = ViewUtils.getViewTopOnScreen(keyboardAwareView);
        float keyboardBottom = keyboardAwareView.getHeight() + keyboardTop;
        // Overhang is how far the view's bottom reaches below the visible bottom. Only a positive
        // value moves it, upward by that amount: a bottom at 1900 against 1800 lifts it by 100 px,
        // and a negative overhang leaves it at 0.
        float overhang = keyboardBottom - rootViewRect.bottom;

        keyboardAwareView.setTranslationY(-Math.max(0f, overhang));
        MathUtils.excludeVerticalRange(rootViewRect, keyboardAwareView
          .getTranslationY() + keyboardTop, keyboardAwareView
          .getTranslationY() + keyboardBottom);

        float panelTranslation = ViewUtils.getViewTopOnScreen(panelContainer);
        // When the keyboard-aware view sits in the upper half of the visible area, the container
        // is pushed down to start at that view's bottom. A negative difference is clamped to 0.
        if (keyboardTop < rootViewRect.centerY()) {
          panelContainer.setTranslationY(Math.max(0f, keyboardBottom -
            panelTranslation));
        }

        // The line count is the free height divided by the line height, floored and at least 1;
        // e.g. 1200 px free with 60 px lines gives 20. Min and max lines are set together, and
        // only when the count changes.
        int maxLines = Math.max(1, (int) ((rootViewRect.height() -
          keyboardAwareView.getHeight()) / textMeasurer.getLineHeight()));
        if (maxLines != editText.getMaxLines()) {
          editText.setMinLines(maxLines);
          editText.setMaxLines(maxLines);
        }
      }
      RectPool.recycleRect(rootViewRect);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any editor action, such as the done key, leaves the current tool and consumes the event.
    UiStateMenu stateMenu = getStateHandler().o(UiStateMenu.class);
    stateMenu.leaveTool(false);
    return true;
  }

  /**
   * The listener is removed before being added, so a second call with true does not register it
   * twice. Turning listening off also clears the field's translation and the keyboard-aware view's
   * translation.
   */
  public void setKeyboardListening(boolean listening) {
    if (attachedView != null) {
      ViewTreeObserver vto = attachedView.getViewTreeObserver();
      vto.removeOnGlobalLayoutListener(this);

      if (listening) {
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        editText.setTranslationY(0);
        if (keyboardAwareView != null) {
          keyboardAwareView.setTranslationY(0);
        }
      }
    }
  }

  // Blank text removes the layer; otherwise the edited text is updated or a new text layer is added.
  public void applyText(@NonNull String newText) {
    TextLayerSettings textLayerSettings = getTextLayerSettings();

    // Whitespace-only text clears the active text layer, or does nothing when no text layer is
    // active.
    if (newText.trim().isEmpty()) {
      if (textLayerSettings != null) {
        layerListSettings.clearLayer(textLayerSettings);
      }
    } else if (isEditingExisting && pendingText != null) {
      pendingText.setText(newText);
      if (textLayerSettings != null) {
        textLayerSettings.notifyConfigChanged();
      }
    } else {
      // A new layer takes its font, color, background color and alignment from the current text UI
      // state. The font is looked up by id.
      UiStateText stateText = getStateHandler().o(UiStateText.class);
      // The font id comes from the text UI state, where TextFontOptionToolPanel stores the id of
      // the last font clicked.
      Font font = assetConfig.getAssetById(Font.class, stateText.getText());
      int color = stateText.getColor();
      int backgroundColor = stateText.getBackgroundColor();
      Paint.Align alignment = stateText.getAlignment();
      pendingText = new TextContent(newText, alignment, font, color, backgroundColor);

      // The new content is wrapped in a TextLayerSettings obtained from the state handler and
      // appended to the layer list.
      TextLayerSettings textLayerSettings2 = getStateHandler().f
        (TextLayerSettings.class, pendingText);
      layerListSettings.addLayer(textLayerSettings2);
    }
  }

  /**
   * Does nothing before onAttached has set the field. Showing requests focus on the field first,
   * because showSoftInput targets the given view. Hiding uses the field's window token.
   */
  public void setKeyboardShown(boolean shown) {
    if (editText != null) {
      InputMethodManager imm = (InputMethodManager) AppContextHolder.getSystemService
        ("input_method");

      if (shown) {
        editText.requestFocusFromTouch();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  @Override
  protected void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    attachedView = panelView;
    rootView = panelView.getRootView();
    keyboardAwareView = rootView.findViewById(ViewIds.keyboardAwareView);
    editText = (EditText) panelView.findViewById(TextViewIds.textInput);
    this.panelView = panelView.findViewById(TextViewIds.panel);
    this.panelContainer = panelView.findViewById(TextViewIds.panelContainer);

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    // pendingText is cleared when there is no layer, so only the selected layer sets
    // isEditingExisting.
    if (textLayerSettings != null) {
      pendingText = textLayerSettings.getStickerConfig();
    } else {
      pendingText = null;
    }
    isEditingExisting = pendingText != null;

    String text;
    // Priority: the layer's text, then text kept from the last detach, then empty.
    if (pendingText != null) {
      text = pendingText.getText();
    } else if (!initialText.isEmpty()) {
      text = initialText;
    } else {
      text = "";
    }

    editText.setText(text);

    // Starts with five lines; the first layout pass replaces this with the fitted count, because 5
    // differs from the computed maxLines unless they happen to match.
    editText.setSingleLine(false);
    editText.setLines(5);

    // Places the cursor after the last character.
    editText.setSelection(editText.getText().length());

    // Unless the renderer allows unsupported characters, typed input runs through the filter from
    // TextMeasurer.
    if (!TextLayerRenderer.allowUnsupportedCharacters) {
      editText.setFilters(new InputFilter[]{TextMeasurer.createInputFilter()});
    }

    setKeyboardListening(true);

    // The measurer's paint copies the field's typeface and text size, so the line height used in
    // onGlobalLayout matches the field's own lines.
    textMeasurer = new TextMeasurer();
    Paint textPaint = textMeasurer.getPaint();
    textPaint.setTypeface(editText.getTypeface());
    textPaint.setTextSize(editText.getTextSize());
  }

  @Override
  protected int onBeforeDetach(@NonNull View panelView, boolean toolSwitch) {
    super.onBeforeDetach(panelView, toolSwitch);

    // On a tool switch, the active layer is cleared and the field's text is not applied.
    if (toolSwitch) {
      layerListSettings.setActiveLayer(null);
    }

    // Slides the inner panel from its current offset down by its measured height, over 300 ms.
    if (this.panelView != null) {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(this.panelView, "translationY",
          this.panelView.getTranslationY(), this.panelView
            .getMeasuredHeight())
      );
      animatorSet.addListener(new ViewAnimatorListener(panelView));
      animatorSet.setDuration(300);
      animatorSet.start();
    }
    // Listening stops and the keyboard is hidden before the text is applied.
    setKeyboardListening(false);
    setKeyboardShown(false);

    if (!toolSwitch && editText != null) {
      // Trimmed text is passed on, so leading and trailing spaces never reach the layer.
      applyText(editText.getText().toString().trim());
    }

    // Returns a fixed 300, the same as the slide-out duration above.
    return 300;
  }

  @Override
  protected void onDetached() {
    // Saves the field's text for the next attach. It then finds the keyboard-aware view again
    // through the root view and puts it back at zero translation.
    initialText = editText != null ? editText.getText().toString() : null;

    rootView = (attachedView != null) ? attachedView.getRootView() : null;
    keyboardAwareView = (rootView != null) ? rootView.findViewById(ViewIds.keyboardAwareView)
      : null;
    if (keyboardAwareView != null) {
      keyboardAwareView.setTranslationY(0);
    }
  }
}
