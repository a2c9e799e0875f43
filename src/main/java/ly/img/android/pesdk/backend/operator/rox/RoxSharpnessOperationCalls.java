/*
 * Flags a RoxSharpnessOperation dirty when "ColorAdjustmentSettings.SHARPNESS" arrives through the
 * synchrony map. The init callback checks the same key once and flags the operation if it is
 * already present. The tables are static, created in the class initializer and shared across every
 * instance. No main-thread or worker-thread callbacks are registered.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxSharpnessOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", RoxSharpnessOperationCalls::markSharpnessDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxSharpnessOperationCalls::initDirtyFlags;
  }

  /**
   * Ignores the accessor and the boolean. The target must be a RoxSharpnessOperation or the cast
   * fails.
   */
  private static void markSharpnessDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxSharpnessOperation) i).flagAsDirty();
  }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxSharpnessOperation op = (RoxSharpnessOperation) i;

      // Keeps init consistent with the event callback: an existing SHARPNESS key means the
      // operation begins dirty.
      if (stateAccessor.hasState("ColorAdjustmentSettings.SHARPNESS")) {
          op.flagAsDirty();
      }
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
    // Returns the static map itself, not a copy.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
