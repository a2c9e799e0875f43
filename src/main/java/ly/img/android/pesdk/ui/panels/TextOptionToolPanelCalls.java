/*
 * Maps editor event names to handlers on a TextOptionToolPanel; each handler casts the component
 * and calls one panel method, reading HistoryState from the accessor where needed. The static
 * block fills only the main-thread map, so the synchrony and worker-thread maps stay empty. The
 * maps and the init call are static, so every instance hands out the same objects. The init call
 * checks only the three history keys, so a text config change or a double tap from before
 * registration is not handled then.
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
 * Callback registry of TextOptionToolPanel (app.registry.TextOptionToolRegistry): a history step
 * refreshes undo/redo, an undo or redo also the options showing the layer, a change of the text
 * (another alignment, colour or font) the options, and a double tap on the layer opens its text
 * for editing.
 */
public class TextOptionToolPanelCalls implements CallbackRegistry {
  /**
   * Nothing is ever put here, so it stays empty.
   */
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  /**
   * Assigned at the end of the static block, after the main-thread map is filled.
   */
  private static final ThreadCall initCall;

  public TextOptionToolPanelCalls() {
  }

  /**
   * Like every handler here, it ignores isDeferredState, and the cast throws if the component is
   * not a TextOptionToolPanel.
   */
  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TextOptionToolPanel) component).updateUndoRedoStates(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Both UNDO and REDO map to this handler, so the two events refresh the panel the same way.
   */
  private static void onUndoOrRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TextOptionToolPanel) component).onHistoryChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onTextChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TextOptionToolPanel) component).updateOptionItems();
  }

  private static void onLayerDoubleTapped(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((TextOptionToolPanel) component).editText();
  }

  /**
   * Replays a history event that fired before the panel was registered.
   */
  private static void dispatchChanges(final StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final TextOptionToolPanel panel = (TextOptionToolPanel) component;
    // Any of the three keys leads to one refresh: with both UNDO and REDO present, still only one
    // task is posted.
    if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO")
        || stateAccessor.hasState("HistoryState.HISTORY_CREATED")) {
      // The update is posted to the main thread, where the live handlers of these keys also run,
      // instead of running on the calling thread.
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateUndoRedoStates(stateAccessor.getState(HistoryState.class));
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
    // Keys are matched as exact strings, so each must equal the event name the editor fires.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", TextOptionToolPanelCalls::onHistoryCreated);
    mainThreadCalls.put("HistoryState.UNDO", TextOptionToolPanelCalls::onUndoOrRedo);
    mainThreadCalls.put("HistoryState.REDO", TextOptionToolPanelCalls::onUndoOrRedo);
    mainThreadCalls.put("TextLayerSettings.CONFIG", TextOptionToolPanelCalls::onTextChanged);
    mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", TextOptionToolPanelCalls::onLayerDoubleTapped);
    initCall = TextOptionToolPanelCalls::dispatchChanges;
  }
}
