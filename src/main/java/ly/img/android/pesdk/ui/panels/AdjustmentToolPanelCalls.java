/*
 * Maps editor event names to AdjustmentToolPanel handlers. The static block puts all three keys
 * into the main-thread map, and the synchrony and worker-thread maps stay empty. The getters
 * return these shared static maps themselves, so every instance serves the same table. The init
 * call covers events that were already set before the panel was registered.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback registry of AdjustmentToolPanel (app.registry.AdjustmentToolRegistry): a new history
 * step refreshes undo/redo, an undo or redo also moves the slider to the restored value.
 */
public class AdjustmentToolPanelCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall;

  public AdjustmentToolPanelCalls() {
  }

  /**
   * Runs on HISTORY_CREATED and casts the component, so the component must be an
   * AdjustmentToolPanel.
   */
  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AdjustmentToolPanel) component).updateItemStates(stateAccessor.getState(HistoryState.class));
  }

  /**
   * UNDO and REDO both arrive here and pass the current HistoryState to the panel.
   */
  private static void onUndoOrRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AdjustmentToolPanel) component).onHistoryChanged(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Replays a history event that fired before the panel was registered.
   */
  private static void dispatchChanges(final StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final AdjustmentToolPanel panel = (AdjustmentToolPanel) component;
    // Any of the three events makes a replay needed; when none is set, nothing is posted.
    if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO")
        || stateAccessor.hasState("HistoryState.HISTORY_CREATED")) {
      // Posted to the main thread so the panel is touched on the same thread as the handlers in
      // the main-thread map.
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          // The history state is read when the task runs, not when it is posted, and the undo/redo
          // states are refreshed for all three events.
          panel.updateItemStates(stateAccessor.getState(HistoryState.class));
          // Only an undo or a redo also needs the restored values, the same split the two handlers
          // make.
          if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO")) {
            panel.onHistoryChanged(stateAccessor.getState(HistoryState.class));
          }
        }
      });
    }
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
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", AdjustmentToolPanelCalls::onHistoryCreated);
    mainThreadCalls.put("HistoryState.UNDO", AdjustmentToolPanelCalls::onUndoOrRedo);
    mainThreadCalls.put("HistoryState.REDO", AdjustmentToolPanelCalls::onUndoOrRedo);
    initCall = AdjustmentToolPanelCalls::dispatchChanges;
  }
}
