/*
 * Flags a RoxCropMaskOperation dirty on either of two synchrony keys, "ProgressState.EXPORT_START"
 * and "TransformSettings.ASPECT". The init callback applies the same rule to whichever of those
 * keys the accessor already holds. The tables are static, filled in the class initializer and
 * shared by every instance. The main-thread and worker-thread maps remain empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxCropMaskOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("ProgressState.EXPORT_START", RoxCropMaskOperationCalls::markExportStartDirty);
    synchronyCalls.put("TransformSettings.ASPECT", RoxCropMaskOperationCalls::markAspectDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxCropMaskOperationCalls::initDirtyFlags;
  }

  /**
   * Both event callbacks end the same way: they cast the target and call flagAsDirty. Only the key
   * that triggers them differs.
   */
  private static void markExportStartDirty(StateAccessor stateAccessor, Object i, boolean b) {
    ((RoxCropMaskOperation) i).flagAsDirty();
  }

  private static void markAspectDirty(StateAccessor stateAccessor, Object i, boolean b) {
    ((RoxCropMaskOperation) i).flagAsDirty();
  }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
    // The else-if chain calls flagAsDirty at most once. For example, with both ASPECT and
    // EXPORT_START present, only the first branch runs. ASPECT is tested first, so EXPORT_START is
    // queried only when ASPECT is missing.
    RoxCropMaskOperation op = (RoxCropMaskOperation) i;
    if (stateAccessor.hasState("TransformSettings.ASPECT")) {
      op.flagAsDirty();
    } else if (stateAccessor.hasState("ProgressState.EXPORT_START")) {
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
    // The map holds exactly two keys, and each maps to its own callback.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
