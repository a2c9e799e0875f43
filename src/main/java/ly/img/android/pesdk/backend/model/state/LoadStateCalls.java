/*
 * Starts the source analysis from two events and from init. "EditorShowState.IS_READY" and
 * "LoadSettings.SOURCE" go in the synchrony map, and both reach one handler. That handler casts
 * the component to LoadState and calls requestSourceInfo with the current EditorShowState. The
 * main-thread and worker-thread maps stay empty and are shared static instances.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry for LoadState: once the editor is ready, or when the source changes after
 * that, the source is analysed (requestSourceInfo starts one analysis at a time).
 */
public class LoadStateCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public LoadStateCalls() {
  }

  /**
   * The component must be a LoadState, or the cast throws. isDeferredState is not read.
   */
  private static void requestSourceInfo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((LoadState) component).requestSourceInfo(stateAccessor.getState(EditorShowState.class));
  }

  static {
    synchronyCalls.put("EditorShowState.IS_READY", LoadStateCalls::requestSourceInfo);
    synchronyCalls.put("LoadSettings.SOURCE", LoadStateCalls::requestSourceInfo);
    // A component set up after the editor is ready would miss the IS_READY event, so init runs the
    // request itself when that state is already present. Before then, it does nothing and waits
    // for the event.
    initCall = (stateAccessor, component, isDeferredState) -> {
      if (stateAccessor.hasState("EditorShowState.IS_READY")) {
        requestSourceInfo(stateAccessor, component, isDeferredState);
      }
    };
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
}
