/*
 * Sends the "LoadState.SOURCE_INFO" event to checkSupport on a BackgroundRemovalState, on the
 * thread that fires the event. The init call runs the same check if the accessor already holds
 * that event, so a component that registers after the source info still gets checked. Nothing is
 * posted to the main thread or a worker thread.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry for BackgroundRemovalState: once the source is analysed, the remover is asked
 * whether it takes it (the main menu shows its switch on BackgroundRemovalState.IS_SUPPORTED).
 */
public class BackgroundRemovalStateCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  /**
   * The component is cast without a check, so it must be a BackgroundRemovalState.
   */
  private static void onSourceInfo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((BackgroundRemovalState) component).checkSupport();
  }

  static {
    synchronyCalls.put("LoadState.SOURCE_INFO", BackgroundRemovalStateCalls::onSourceInfo);
    // If the accessor does not hold "LoadState.SOURCE_INFO", init does nothing.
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
