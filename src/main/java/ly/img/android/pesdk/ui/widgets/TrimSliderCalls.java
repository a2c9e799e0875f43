/*
 * These callbacks go into the synchrony map rather than the main-thread map used by the other
 * registries here. Each one calls postInvalidate, which Android accepts from any thread, so the
 * slider is redrawn on its UI thread whichever thread delivers the event. All five events and the
 * init call share the one static redraw method.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry of TrimSlider (app.registry.TrimToolRegistry): a change of the trim, of the
 * composition or of the shown time redraws the slider.
 */
public class TrimSliderCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall;

  public TrimSliderCalls() {
  }

  /**
   * Has the ThreadCall parameter shape so it can be stored as a method reference. Only the
   * component is used, and it must be a TrimSlider or the cast throws.
   */
  private static void redraw(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TrimSlider) component).postInvalidate();
  }

  @Override
  @NonNull
  public ThreadCall getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    synchronyCalls.put("TrimSettings.START_TIME", TrimSliderCalls::redraw);
    synchronyCalls.put("TrimSettings.END_TIME", TrimSliderCalls::redraw);
    synchronyCalls.put("VideoState.PRESENTATION_TIME", TrimSliderCalls::redraw);
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", TrimSliderCalls::redraw);
    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", TrimSliderCalls::redraw);
    // Draws the slider once on registration, before any trim, time or composition event arrives.
    initCall = TrimSliderCalls::redraw;
  }
}
