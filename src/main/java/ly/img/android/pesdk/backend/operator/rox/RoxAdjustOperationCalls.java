/*
 * Flags a RoxAdjustOperation dirty when the "ColorAdjustmentSettings.PREVIEW_DIRTY" key fires or
 * is already present at init. The key's callback sits in the synchrony map, and the init callback
 * checks the same key through the accessor. All four tables are static and filled once in the
 * static initializer, so every instance returns the same map objects. The main-thread and
 * worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxAdjustOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("ColorAdjustmentSettings.PREVIEW_DIRTY", RoxAdjustOperationCalls::markAdjustDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxAdjustOperationCalls::initDirtyFlags;
  }

  /**
   * The target must be a RoxAdjustOperation, or the cast throws ClassCastException. The accessor
   * and the boolean are ignored.
   */
  private static void markAdjustDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxAdjustOperation) i).flagAsDirty();
  }


  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxAdjustOperation op = (RoxAdjustOperation) i;
      // If the key is absent, the operation is left untouched rather than cleared.
      if (stateAccessor.hasState("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
          op.flagAsDirty();
      }

  }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    // Every instance returns the one static reference set in the static initializer.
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
    return workerThreadCalls;
  }
}
