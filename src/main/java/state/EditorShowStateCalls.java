/*
 * Maps state event keys to the EditorShowState methods they trigger, split by map. Two keys run
 * applyLoadState from the synchrony map, two run refreshPreview from the main-thread map, and the
 * worker-thread map stays empty. The maps are static and filled once in the static block, so every
 * instance returns the same map objects.
 */
package state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Callback registry for EditorShowState: the canvas is fitted to the source once its size is
 * known and again whenever the viewport changes; a new aspect or a turn refits it to the crop.
 */
public class EditorShowStateCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public EditorShowStateCalls() {
  }

  /**
   * Passes the LoadState held by the accessor to the component. The component must be an
   * EditorShowState, or the cast throws.
   */
  private static void applyLoadState(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((EditorShowState) component).applyLoadState(stateAccessor.getState(LoadState.class));
  }

  private static void refreshPreview(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((EditorShowState) component).refreshPreview();
  }

  static {
    // The arrival of source info and a size change of the show state both lead to the same
    // applyLoadState call.
    synchronyCalls.put("LoadState.SOURCE_INFO", EditorShowStateCalls::applyLoadState);
    synchronyCalls.put("EditorShowState.CHANGE_SIZE", EditorShowStateCalls::applyLoadState);
    mainThreadCalls.put("TransformSettings.ASPECT", EditorShowStateCalls::refreshPreview);
    mainThreadCalls.put("TransformSettings.ROTATION", EditorShowStateCalls::refreshPreview);
    // Unlike the event calls, the init call checks hasState first, so applyLoadState runs only
    // when the accessor already has the source info state. The aspect and rotation keys get no
    // init run.
    initCall = (stateAccessor, component, isDeferredState) -> {
      if (stateAccessor.hasState("LoadState.SOURCE_INFO")) {
        applyLoadState(stateAccessor, component, isDeferredState);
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
