/*
 * Forwards four WatermarkSettings keys from the synchrony map to a RoxWatermarkOperation, using
 * three of its methods. The init callback makes no call on the operation. The main-thread and
 * worker-thread maps stay empty. Every table is static, filled once in the class initializer, and
 * returned unchanged by the getters, so all instances share the same maps.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxWatermarkOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    // ALIGNMENT and INSET both call markDirty(), so a change to either runs the same update. IMAGE
    // calls reset() and SIZE calls requestUpdate().
    synchronyCalls.put("WatermarkSettings.ALIGNMENT", RoxWatermarkOperationCalls::updateAlignment);
    synchronyCalls.put("WatermarkSettings.IMAGE", RoxWatermarkOperationCalls::updateImage);
    synchronyCalls.put("WatermarkSettings.INSET", RoxWatermarkOperationCalls::updateInset);
    synchronyCalls.put("WatermarkSettings.SIZE", RoxWatermarkOperationCalls::updateSize);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxWatermarkOperationCalls::initWatermark;
  }

  /**
   * Each callback ignores the accessor and the boolean and makes exactly one call on the
   * operation. A target of any other type throws ClassCastException at the cast.
   */
  private static void updateAlignment(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxWatermarkOperation) i).markDirty();
  }

  /**
   * reset is the only call used for the IMAGE key, while the other three keys trigger lighter
   * calls.
   */
  private static void updateImage(StateAccessor stateAccessor, Object i, boolean b) {
        ((RoxWatermarkOperation)i).reset();
  }

  private static void updateInset(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxWatermarkOperation) i).markDirty();
  }

  private static void updateSize(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxWatermarkOperation)i).requestUpdate();
  }

  /**
   * It's the init method.
   */
  private static void initWatermark(StateAccessor stateAccessor, Object i, boolean b) {
      RoxWatermarkOperation op = (RoxWatermarkOperation) i;
  }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    // Returns the static initWatermark reference.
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
    // Holds the four WatermarkSettings entries, with no entries in the other maps.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
