/*
 * Registers a single worker-thread callback, under "EditorShowState.IMAGE_RECT", which may ask a
 * RoxLoadOperation to update its source. Unlike the other registries, these maps are created at
 * their declarations, and the static block only adds that entry and the init callback. The
 * synchrony and main-thread maps hold nothing.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxLoadOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  static {
    // The worker-thread map is the only one filled here. The synchrony map returned below is
    // empty.
    workerThreadCalls.put("EditorShowState.IMAGE_RECT", RoxLoadOperationCalls::loadImageRect);
    initCall = RoxLoadOperationCalls::initLoad;
  }

  private static void loadImageRect(StateAccessor stateAccessor, Object i, boolean b) {
      RoxLoadOperation op = (RoxLoadOperation) i;

      // updateSource runs only when the boolean argument is false. When it is true, the callback
      // returns without touching the operation.
      if (b == false) {
          op.updateSource();
      }

  }

  /**
   * It's the init method.
   */
  private static void initLoad(StateAccessor stateAccessor, Object i, boolean b) {
      RoxLoadOperation op = (RoxLoadOperation) i;
  }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    // Returns the one-entry static map directly.
    return workerThreadCalls;
  }
}
