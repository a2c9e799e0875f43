/*
 * Maps transform events to a TransformToolPanel: an aspect change refreshes the selected list
 * entry, and a rotation or horizontal flip change moves the straighten slider through one shared
 * handler. Only the main-thread map is filled; the synchrony and worker maps stay empty. At
 * registration the init call checks the same three keys and posts up to two separate main-thread
 * tasks, one for each kind of change.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback registry of TransformToolPanel (app.registry.TransformToolRegistry): a new aspect
 * selects its entry in the list, a turn, straighten or flip moves the straighten slider.
 */
public class TransformToolPanelCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall;

  public TransformToolPanelCalls() {
  }

  private static void onAspectChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TransformToolPanel) component).refreshSelectedItem();
  }

  private static void onRotationChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TransformToolPanel) component).updateSliderValue();
  }

  /**
   * Replays an aspect or rotation change that fired before the panel was registered.
   */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final TransformToolPanel panel = (TransformToolPanel) component;
    // Checked on its own, so the aspect refresh and the slider update can both be posted.
    if (stateAccessor.hasState("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.refreshSelectedItem();
        }
      });
    }
    // With ASPECT and ROTATION both present, two tasks are posted: the list refresh first, then
    // the slider update.
    if (stateAccessor.hasState("TransformSettings.ROTATION") || stateAccessor.hasState("TransformSettings.HORIZONTAL_FLIP")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateSliderValue();
        }
      });
    }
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
    mainThreadCalls.put("TransformSettings.ASPECT", TransformToolPanelCalls::onAspectChanged);
    mainThreadCalls.put("TransformSettings.ROTATION", TransformToolPanelCalls::onRotationChanged);
    // A flip reuses the rotation handler, so it also only updates the slider value.
    mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", TransformToolPanelCalls::onRotationChanged);
    initCall = TransformToolPanelCalls::dispatchChanges;
  }
}
