/*
 * Flags a RoxLayerCombineOperation dirty when any of five keys fires: canvas mode, history
 * creation, the layer list, the layer preview-dirty flag or the transformation. All five are
 * registered in the synchrony map, and each has its own callback that makes the same call. The
 * init callback tests the same five keys with the accessor and flags the operation once if any is
 * present. The tables are static and built in the class initializer, so every instance sees them.
 * The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxLayerCombineOperationCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    // The keys come from four different state groups (EditorShowState, HistoryState,
    // LayerListSettings and TransformSettings). Any one of them invalidates the combined output.
    synchronyCalls.put("EditorShowState.CANVAS_MODE", RoxLayerCombineOperationCalls::markCanvasModeDirty);
    synchronyCalls.put("HistoryState.HISTORY_CREATED", RoxLayerCombineOperationCalls::markHistoryDirty);
    synchronyCalls.put("LayerListSettings.LAYER_LIST", RoxLayerCombineOperationCalls::markLayerListDirty);
    synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", RoxLayerCombineOperationCalls::markPreviewDirty);
    synchronyCalls.put("TransformSettings.TRANSFORMATION", RoxLayerCombineOperationCalls::markTransformDirty);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    initCall = RoxLayerCombineOperationCalls::initDirtyFlags;
  }

  /**
   * Each of the five callbacks ignores the accessor and the boolean. The cast requires a
   * RoxLayerCombineOperation target.
   */
  private static void markCanvasModeDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxLayerCombineOperation) i).flagAsDirty();
  }

  private static void markHistoryDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxLayerCombineOperation) i).flagAsDirty();
  }

  private static void markLayerListDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxLayerCombineOperation) i).flagAsDirty();
  }

  private static void markPreviewDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxLayerCombineOperation) i).flagAsDirty();
  }

  private static void markTransformDirty(StateAccessor stateAccessor, Object i, boolean b) {
      ((RoxLayerCombineOperation) i).flagAsDirty();
  }

  /**
   * It's the init method.
   */
  private static void initDirtyFlags(StateAccessor stateAccessor, Object i, boolean b) {
      RoxLayerCombineOperation op = (RoxLayerCombineOperation) i;
      // The else-if order fixes which hasState queries run, not the outcome: at most one
      // flagAsDirty call happens. For example, with only TRANSFORMATION present, five checks run
      // and the last branch flags the operation.
      if (stateAccessor.hasState("EditorShowState.CANVAS_MODE")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("HistoryState.HISTORY_CREATED")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("LayerListSettings.LAYER_LIST")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("LayerListSettings.PREVIEW_DIRTY")) {
          op.flagAsDirty();
      } else if (stateAccessor.hasState("TransformSettings.TRANSFORMATION")) {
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
    // Returns the static five-entry map itself.
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
