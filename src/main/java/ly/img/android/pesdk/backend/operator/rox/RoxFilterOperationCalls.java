/*
 * Marks a RoxFilterOperation dirty when either "FilterSettings.FILTER" or
 * "FilterSettings.INTENSITY" arrives through the synchrony map. The init callback checks the same
 * two keys and flags the operation once if at least one is present. All tables are static, set up
 * in the class initializer and handed out unchanged by the getters. No main-thread or
 * worker-thread callbacks exist here.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxFilterOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("FilterSettings.FILTER", RoxFilterOperationCalls::markFilterDirty);
    synchronyCalls.put("FilterSettings.INTENSITY", RoxFilterOperationCalls::markIntensityDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxFilterOperationCalls::initDirtyFlags;
  }

  /**
   * Requires a RoxFilterOperation target. A different object type causes ClassCastException.
   */
  private static void markFilterDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFilterOperation) i).flagAsDirty();
  }

  private static void markIntensityDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxFilterOperation) i).flagAsDirty();
  }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxFilterOperation op = (RoxFilterOperation) i;

      // Stops at the first key found, so flagAsDirty runs once. For example, with FILTER absent
      // and INTENSITY present, both checks run and the second branch flags the operation.
      if (stateAccessor.hasState("FilterSettings.FILTER")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("FilterSettings.INTENSITY")) {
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
    // The same map instance is shared by every RoxFilterOperationCalls object.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
