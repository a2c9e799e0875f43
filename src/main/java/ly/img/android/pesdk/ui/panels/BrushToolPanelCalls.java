/*
 * Routes four editor events to BrushToolPanel on the main thread. A STROKES change goes to
 * onStrokesChanged, HISTORY_CREATED goes to updateItemStates, and UNDO and REDO share
 * onHistoryChanged. The synchrony and worker-thread maps stay empty, and the init call does
 * nothing.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Callback registry of BrushToolPanel (app.registry.BrushToolRegistry): a changed stroke list is a
 * history step, a history change refreshes undo/redo, an undo or redo takes the restored strokes.
 */
public class BrushToolPanelCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall;

  public BrushToolPanelCalls() {
  }

  /**
   * Called for every STROKES change, including lists put back by undo; the panel tells a new list
   * from a restored one by comparing it with its saved reference.
   */
  private static void onStrokes(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((BrushToolPanel) component).onStrokesChanged();
  }

  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((BrushToolPanel) component).updateItemStates(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Both undo and redo map here, since either restores a stroke list that the panel must then
   * treat as already saved.
   */
  private static void onUndoOrRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((BrushToolPanel) component).onHistoryChanged(stateAccessor.getState(HistoryState.class));
  }

  /** Nothing to replay: the panel reads the strokes and the history when it attaches. */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
  }

  @Override
  @NonNull
  public ThreadCall getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    // All four handlers call into the panel, so all four go into the main-thread map under the
    // event names the registry looks up.
    mainThreadCalls.put("BrushSettings.STROKES", BrushToolPanelCalls::onStrokes);
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", BrushToolPanelCalls::onHistoryCreated);
    mainThreadCalls.put("HistoryState.UNDO", BrushToolPanelCalls::onUndoOrRedo);
    mainThreadCalls.put("HistoryState.REDO", BrushToolPanelCalls::onUndoOrRedo);
    // Kept as an empty call so that getInitCall still returns a non-null call.
    initCall = BrushToolPanelCalls::dispatchChanges;
  }
}
