/*
 * Connects editor state events to a FrameOptionToolPanel. The static block fills mainThreadCalls
 * with handlers for frame config, history, layer list and tool-stack events. Each handler casts
 * the component and calls a panel refresh method, and undo and redo also update the seek bar.
 * Tool-stack changes are not applied directly: they are handed to stateAccessor.dispatch with a
 * shared callback that later updates visibility from UiStateMenu. The init call checks which of
 * these events the accessor already holds and queues the matching refreshes through
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class FrameOptionPanelCalls implements CallbackRegistry {
  /**
   * Built once from updateToolMenu, so every dispatch passes the same callback instance.
   */
  private static final StateAccessor.StateCallback menuUpdateCallback = FrameOptionPanelCalls::updateToolMenu;
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public FrameOptionPanelCalls() {
  }

  /**
   * Has no isDeferredState parameter, matching the two-argument StateCallback shape. It reads
   * UiStateMenu when the dispatched callback runs, not when the event arrived.
   */
  private static void updateToolMenu(StateAccessor stateAccessor, Object component) {
    ((FrameOptionToolPanel)component).updateVisibility(stateAccessor.getState(UiStateMenu.class));
  }

  private static void onFrameConfigChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    FrameOptionToolPanel panel = (FrameOptionToolPanel)component;
    panel.refresh();
  }

  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((FrameOptionToolPanel)component).updateItemStates(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Unlike history creation, undo and redo also call updateSeekBar after updateItemStates.
   */
  private static void onRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    FrameOptionToolPanel panel = (FrameOptionToolPanel)component;
    panel.updateItemStates(stateAccessor.getState(HistoryState.class));
    panel.updateSeekBar();
  }

  private static void onUndo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    FrameOptionToolPanel panel = (FrameOptionToolPanel)component;
    panel.updateItemStates(stateAccessor.getState(HistoryState.class));
    panel.updateSeekBar();
  }

  private static void onLayerListChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((FrameOptionToolPanel)component).updateLayerItems();
  }

  /**
   * Shares updateLayerItems with onLayerListChanged, so either layer event rebuilds the same
   * items.
   */
  private static void onSelectedLayerChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((FrameOptionToolPanel)component).updateLayerItems();
  }

  private static void onToolStackChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    FrameOptionToolPanel panel = (FrameOptionToolPanel)component;
    // Deferred deliveries do nothing. A direct delivery does not update visibility here; it passes
    // 30, the panel and menuUpdateCallback to dispatch.
    if (isDeferredState) {
    } else {
      stateAccessor.dispatch(30, panel, menuUpdateCallback);
    }
  }

  /**
   * Each if is independent, so one call may queue several tasks, in this order: item states, layer
   * items, refresh, menu dispatch. Example: with HistoryState.REDO and FrameSettings.FRAME_CONFIG
   * present, two tasks are queued. Unlike onRedo, the history branch does not call updateSeekBar.
   */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final FrameOptionToolPanel panel = (FrameOptionToolPanel)component;
    if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO") || stateAccessor.hasState("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateItemStates(stateAccessor.getState(HistoryState.class));
        }
      });
    }

    // One task covers both layer keys, so when both are present updateLayerItems still runs once.
    if (stateAccessor.hasState("LayerListSettings.LAYER_LIST") || stateAccessor.hasState("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateLayerItems();
        }
      });
    }

    if (stateAccessor.hasState("FrameSettings.FRAME_CONFIG")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.refresh();
        }
      });
    }

    if (stateAccessor.hasState("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          // Follows the same path as onToolStackChanged, with the same 30 and the shared callback.
          stateAccessor.dispatch(30, panel, menuUpdateCallback);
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
    // Returns the static map itself, which every instance shares.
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
    // Each key here matches a string checked in dispatchChanges, so the init call can replay the
    // same refreshes.
    mainThreadCalls.put("FrameSettings.FRAME_CONFIG", (stateAccessor, component, isDeferredState) -> {
    onFrameConfigChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (stateAccessor, component, isDeferredState) -> {
    onHistoryCreated(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("HistoryState.REDO", (stateAccessor, component, isDeferredState) -> {
    onRedo(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("HistoryState.UNDO", (stateAccessor, component, isDeferredState) -> {
    onUndo(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", (stateAccessor, component, isDeferredState) -> {
    onLayerListChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (stateAccessor, component, isDeferredState) -> {
    onSelectedLayerChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (stateAccessor, component, isDeferredState) -> {
    onToolStackChanged(stateAccessor, component, isDeferredState);
  }
);
    // Assigned during class initialization, which completes before the constructor can return an
    // instance, so getInitCall sees it set.
    initCall = (stateAccessor, component, isDeferredState) -> {
    dispatchChanges(stateAccessor, component, isDeferredState);
  };
  }
}
