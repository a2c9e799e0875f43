/*
 * Registers one handler for a FrameToolPanel: when the transform aspect changes, the panel
 * re-initializes from the current TransformSettings. The init call does the same through
 * ThreadUtils.runOnMainThread when the accessor already holds TransformSettings.ASPECT.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class FrameToolPanelCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  /**
   * Assigned in the static block during class initialization, before any instance can return it.
   */
  private static ThreadCall initCall;

  public FrameToolPanelCalls() {
  }

  private static void onTransformAspectChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((FrameToolPanel)component).initTransform(stateAccessor.getState(TransformSettings.class));
  }

  /**
   * The cast comes before the check, so a component of another type throws ClassCastException even
   * when the aspect key is absent.
   */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final FrameToolPanel panel = (FrameToolPanel)component;
    if (stateAccessor.hasState("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          // TransformSettings is fetched inside the task, so it reflects the state when the task
          // runs.
          panel.initTransform(stateAccessor.getState(TransformSettings.class));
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
    mainThreadCalls.put("TransformSettings.ASPECT", (stateAccessor, component, isDeferredState) -> {
    onTransformAspectChanged(stateAccessor, component, isDeferredState);
  }
);
    initCall = (stateAccessor, component, isDeferredState) -> {
    dispatchChanges(stateAccessor, component, isDeferredState);
  };
  }
}
