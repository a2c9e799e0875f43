/*
 * Registers one reaction for HistoryState: on the EditorShowState.SHUTDOWN key, listed in the
 * synchrony map, the component's clearHistory runs. No main-thread or worker-thread calls are
 * registered.
 */
package state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Callback registry for HistoryState: the snapshots are dropped when the editor shuts down.
 */
public class HistoryStateCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public HistoryStateCalls() {
  }

  /**
   * Casts the component to HistoryState, so any other type throws ClassCastException. Nothing is
   * read from the accessor.
   */
  private static void onShutdown(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((HistoryState) component).clearHistory();
  }

  static {
    synchronyCalls.put("EditorShowState.SHUTDOWN", HistoryStateCalls::onShutdown);
    // The init call has no hasState check and does nothing, so the history is cleared only by the
    // shutdown event itself.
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
