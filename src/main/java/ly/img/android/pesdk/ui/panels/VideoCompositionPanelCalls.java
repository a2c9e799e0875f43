/*
 * Connects editor state events to a VideoCompositionToolPanel through three static maps and an
 * init call. History, mute and video start or stop events refresh the menu from HistoryState.
 * Presentation time and trim start or end update the time labels, and tool-stack changes update
 * visibility. Trim start and end, video list and video start time are also in synchronyCalls.
 * There each handler passes 100, the panel and a shared callback to stateAccessor.dispatch, and
 * that callback calls saveState. The init call replays the menu and label refreshes for events the
 * accessor already holds.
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

public class VideoCompositionPanelCalls implements CallbackRegistry {
  /**
   * One callback instance shared by all four synchrony handlers; its two-argument form carries no
   * deferred flag.
   */
  private static final StateAccessor.StateCallback videoListCallback = VideoCompositionPanelCalls::refreshVideoList;
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public VideoCompositionPanelCalls() {
  }

  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onUndo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onPresentationTimeChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).updateTimeLabels();
  }

  private static void onTrimEndTimeChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).updateTimeLabels();
  }

  private static void onTrimMuteChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Reached only as videoListCallback through dispatch, never directly from a map entry.
   */
  private static void refreshVideoList(StateAccessor stateAccessor, Object component) {
    ((VideoCompositionToolPanel)component).saveState();
  }

  /**
   * Trim end time reaches two handlers. This synchrony handler schedules saveState through
   * dispatch unless the delivery is deferred. onTrimEndTimeChanged, in mainThreadCalls, updates
   * the labels.
   */
  private static void deferTrimEndTime(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    // Deferred deliveries skip the dispatch entirely; the same holds for the other three synchrony
    // handlers.
    if (isDeferredState) {
    } else {
      stateAccessor.dispatch(100, panel, videoListCallback);
    }
  }

  private static void onTrimStartTimeChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).updateTimeLabels();
  }

  private static void deferTrimStartTime(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    if (isDeferredState) {
    } else {
      stateAccessor.dispatch(100, panel, videoListCallback);
    }
  }

  /**
   * Unlike the frame option panel, visibility is updated here directly rather than through a
   * dispatched callback.
   */
  private static void onToolStackChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    if (isDeferredState) {
    } else {
      panel.updateVisibility(stateAccessor.getState(UiStateMenu.class));
    }
  }

  /**
   * VIDEO_LIST_CHANGED and VIDEO_START_TIME appear only in synchronyCalls, so their one effect is
   * the dispatched saveState.
   */
  private static void deferVideoListChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    if (isDeferredState) {
    } else {
      stateAccessor.dispatch(100, panel, videoListCallback);
    }
  }

  private static void deferVideoStartTime(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    if (isDeferredState) {
    } else {
      stateAccessor.dispatch(100, panel, videoListCallback);
    }
  }

  private static void onVideoStarted(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onVideoStopped(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Two independent checks, each queuing at most one task. Example: with TrimSettings.START_TIME
   * and HistoryState.UNDO present, both conditions hold and two tasks are queued, onMenuChanged
   * then updateTimeLabels. With START_TIME and END_TIME both present, the second condition is true
   * once, so the labels update once. This method never calls dispatch, so init does not trigger
   * saveState.
   */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final VideoCompositionToolPanel panel = (VideoCompositionToolPanel)component;
    if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO") || stateAccessor.hasState("HistoryState.HISTORY_CREATED") || stateAccessor.hasState("TrimSettings.MUTE_STATE") || stateAccessor.hasState("VideoState.VIDEO_START") || stateAccessor.hasState("VideoState.VIDEO_STOP")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          // HistoryState is read when the task runs, not when it is queued.
          panel.onMenuChanged(stateAccessor.getState(HistoryState.class));
        }
      });
    }

    if (stateAccessor.hasState("VideoState.PRESENTATION_TIME") || stateAccessor.hasState("TrimSettings.START_TIME") || stateAccessor.hasState("TrimSettings.END_TIME")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateTimeLabels();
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
    // This map is filled in the static block with four entries, so callers here get synchrony
    // handlers, unlike the other panels.
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    // The four synchrony handlers differ only in their key; all of them end in videoListCallback
    // with the value 100.
    synchronyCalls.put("TrimSettings.END_TIME", (stateAccessor, component, isDeferredState) -> { deferTrimEndTime(stateAccessor, component, isDeferredState); });
    synchronyCalls.put("TrimSettings.START_TIME", (stateAccessor, component, isDeferredState) -> { deferTrimStartTime(stateAccessor, component, isDeferredState); });
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (stateAccessor, component, isDeferredState) -> { deferVideoListChanged(stateAccessor, component, isDeferredState); });
    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (stateAccessor, component, isDeferredState) -> { deferVideoStartTime(stateAccessor, component, isDeferredState); });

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
    // This key also has a synchrony entry above. The maps are separate, so both handlers stay
    // registered.
    mainThreadCalls.put("TrimSettings.END_TIME", (stateAccessor, component, isDeferredState) -> {
    onTrimEndTimeChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("TrimSettings.MUTE_STATE", (stateAccessor, component, isDeferredState) -> {
    onTrimMuteChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("TrimSettings.START_TIME", (stateAccessor, component, isDeferredState) -> {
    onTrimStartTimeChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (stateAccessor, component, isDeferredState) -> {
    onToolStackChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("VideoState.PRESENTATION_TIME", (stateAccessor, component, isDeferredState) -> {
    onPresentationTimeChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("VideoState.VIDEO_START", (stateAccessor, component, isDeferredState) -> {
    onVideoStarted(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("VideoState.VIDEO_STOP", (stateAccessor, component, isDeferredState) -> {
    onVideoStopped(stateAccessor, component, isDeferredState);
  }
);
    // Assigned during class initialization; getInitCall returns this field with no null check.
    initCall = (stateAccessor, component, isDeferredState) -> {
    dispatchChanges(stateAccessor, component, isDeferredState);
  };
  }
}
