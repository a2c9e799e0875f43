/*
 * Marks a RoxScreenOperation dirty when "EditorShowState.PREVIEW_DIRTY" fires through the
 * synchrony map. The init callback flags the operation if the accessor already holds that key. The
 * four tables are static, filled once in the class initializer and returned unchanged to every
 * instance. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxScreenOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", RoxScreenOperationCalls::markScreenDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxScreenOperationCalls::initScreen;
  }

  /**
   * Casts the target and flags it. A target that is not a RoxScreenOperation throws
   * ClassCastException.
   */
  private static void markScreenDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxScreenOperation) i).flagAsDirty();
  }


  /**
   * It's the init method.
   */
  private static void initScreen(StateAccessor stateAccessor, Object i, boolean b) {
      RoxScreenOperation op = (RoxScreenOperation) i;

      // With the key absent, init makes no call and leaves the operation's state as it was.
      if (stateAccessor.hasState("EditorShowState.PREVIEW_DIRTY")) {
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
    // The synchrony map holds only the PREVIEW_DIRTY entry.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
