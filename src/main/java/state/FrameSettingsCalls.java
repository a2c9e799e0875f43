/*
 * Maps the TransformSettings.ASPECT key to FrameSettings.updateFrameConfig in the synchrony map,
 * and leaves the main-thread and worker-thread maps empty. The init call runs the same reaction,
 * but only when the accessor already has an aspect state.
 */
package state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Callback registry for FrameSettings: a new crop aspect picks the frame variant that fits it.
 */
public class FrameSettingsCalls implements CallbackRegistry {
  /**
   * Static and filled once in the static block, so every instance of this registry returns the
   * same map objects.
   */
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public FrameSettingsCalls() {
  }

  /**
   * Reads both TransformSettings and AssetConfig from the accessor on each call and passes them to
   * the frame settings. The component must be a FrameSettings, or the cast fails.
   */
  private static void onAspectChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((FrameSettings) component).updateFrameConfig(stateAccessor.getState(TransformSettings.class), stateAccessor.getState(AssetConfig.class));
  }

  static {
    synchronyCalls.put("TransformSettings.ASPECT", FrameSettingsCalls::onAspectChanged);
    // Without an aspect state the init call does nothing, and updateFrameConfig runs only when the
    // aspect event arrives.
    initCall = (stateAccessor, component, isDeferredState) -> {
      if (stateAccessor.hasState("TransformSettings.ASPECT")) {
        onAspectChanged(stateAccessor, component, isDeferredState);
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
