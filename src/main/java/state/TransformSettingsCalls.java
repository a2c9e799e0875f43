/*
 * Ties the LoadState.SOURCE_INFO key to TransformSettings.J1 in the synchrony map, and leaves the
 * main-thread and worker-thread maps empty. The init call runs J1 as well, but only when the
 * accessor already has the SOURCE_INFO state.
 */
package state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Callback registry for TransformSettings: once the source size is known, a crop rect set before
 * is limited to the source and the aspect.
 */
public class TransformSettingsCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public TransformSettingsCalls() {
  }

  /**
   * Casts the component to TransformSettings and calls J1. Nothing is read from the accessor.
   */
  private static void onSourceInfo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TransformSettings) component).J1();
  }

  static {
    // The same SOURCE_INFO key also drives applyLoadState in EditorShowStateCalls. Each registry
    // keeps its own map, so the two reactions are registered separately.
    synchronyCalls.put("LoadState.SOURCE_INFO", TransformSettingsCalls::onSourceInfo);
    // Without the SOURCE_INFO state the init call does nothing, and J1 runs only once the event
    // arrives.
    initCall = (stateAccessor, component, isDeferredState) -> {
      if (stateAccessor.hasState("LoadState.SOURCE_INFO")) {
        onSourceInfo(stateAccessor, component, isDeferredState);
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
