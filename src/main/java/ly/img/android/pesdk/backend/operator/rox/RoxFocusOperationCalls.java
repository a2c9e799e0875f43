/*
 * Flags a RoxFocusOperation dirty when any of four FocusSettings keys arrives through the
 * synchrony map: GRADIENT_RADIUS, INTENSITY, MODE or POSITION. Each key has its own callback, but
 * all four do the same thing. The init callback checks the keys through the accessor and flags the
 * operation if any one is present. The tables are static, built in the class initializer and
 * shared by every instance. The main-thread and worker-thread maps are left empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxFocusOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    // The four keys are put in alphabetical order. Map order does not matter for a HashMap lookup.
    synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", RoxFocusOperationCalls::markGradientRadiusDirty);
    synchronyCalls.put("FocusSettings.INTENSITY", RoxFocusOperationCalls::markFocusIntensityDirty);
    synchronyCalls.put("FocusSettings.MODE", RoxFocusOperationCalls::markFocusModeDirty);
    synchronyCalls.put("FocusSettings.POSITION", RoxFocusOperationCalls::markFocusPositionDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxFocusOperationCalls::initDirtyFlags;
  }

  /**
   * Each of the four callbacks casts the target to RoxFocusOperation and flags it. Any other type
   * throws ClassCastException.
   */
  private static void markGradientRadiusDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFocusOperation) i).flagAsDirty();
  }

  private static void markFocusIntensityDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFocusOperation) i).flagAsDirty();
  }

  private static void markFocusModeDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFocusOperation) i).flagAsDirty();
  }

  private static void markFocusPositionDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFocusOperation) i).flagAsDirty();
  }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxFocusOperation op = (RoxFocusOperation) i;

      // The chain checks GRADIENT_RADIUS, INTENSITY, POSITION and then MODE, which differs from
      // the insertion order above. Because every branch makes the same call, the order only
      // changes how many hasState queries run. For example, if only MODE is present, all four
      // checks execute before the single flagAsDirty call.
      if (stateAccessor.hasState("FocusSettings.GRADIENT_RADIUS")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("FocusSettings.INTENSITY")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("FocusSettings.POSITION")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("FocusSettings.MODE")) {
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
    // Returns the static four-entry map directly.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
