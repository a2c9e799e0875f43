/*
 * Routes two size events to one handler. Either "EditorShowState.CHANGE_SIZE" or
 * "EditorShowState.IMAGE_RECT" is listed in the main-thread map. The handler casts the component
 * to LayerListSettings and passes it the current EditorShowState through updateLayerSizes. The
 * maps are static, so every instance returns the same shared maps. The synchrony and worker-thread
 * maps stay empty.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry for LayerListSettings: when the viewport or the image rect changes, the
 * layers created so far get the new sizes.
 */
public class LayerListSettingsCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public LayerListSettingsCalls() {
  }

  /**
   * The component must be a LayerListSettings, or the cast throws. isDeferredState is not read.
   */
  private static void onSizeChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((LayerListSettings) component).updateLayerSizes(stateAccessor.getState(EditorShowState.class));
  }

  static {
    mainThreadCalls.put("EditorShowState.CHANGE_SIZE", LayerListSettingsCalls::onSizeChanged);
    mainThreadCalls.put("EditorShowState.IMAGE_RECT", LayerListSettingsCalls::onSizeChanged);
    // The init call does nothing, so layer sizes are pushed only when one of the two events fires.
    initCall = (stateAccessor, component, isDeferredState) -> {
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
