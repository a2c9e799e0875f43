/*
 * Marks a RoxClarityOperation dirty whenever "ColorAdjustmentSettings.CLARITY" is delivered
 * through the synchrony map. The init callback checks the same key once through the accessor and
 * flags the operation if the key is already present. The static tables are built in the class
 * initializer and are returned as-is by the getters, so all instances share them. Nothing is
 * registered for the main-thread or worker-thread maps.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxClarityOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("ColorAdjustmentSettings.CLARITY", RoxClarityOperationCalls::markClarityDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxClarityOperationCalls::initDirtyFlags;
  }

    /**
     * Passing any other object type fails at the cast with ClassCastException.
     */
    private static void markClarityDirty(StateAccessor stateAccessor, Object i, boolean b) {
        ((RoxClarityOperation) i).flagAsDirty();
    }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxClarityOperation op = (RoxClarityOperation) i;

      // Makes init agree with the synchrony callback: an existing CLARITY state leaves the
      // operation dirty from the start.
      if (stateAccessor.hasState("ColorAdjustmentSettings.CLARITY")) {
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
    // Returns the static HashMap itself rather than a copy.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
