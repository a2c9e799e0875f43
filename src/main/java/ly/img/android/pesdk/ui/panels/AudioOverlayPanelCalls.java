/*
 * Routes editor state events to an AudioOverlayOptionsToolPanel. Each key in the static maps is an
 * event name, and its ThreadCall casts the component to that panel and calls one panel method. Six
 * events (undo, redo, history created, mute, video start and video stop) end in onMenuChanged with
 * the current HistoryState. Overlay selection and tool-stack changes animate the menu, and overlay
 * selection also updates the title through the worker-thread map. The init call replays the menu
 * refresh when any of the six events is already held by the accessor.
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

/**
 * All registrations live in static fields, so every instance hands out the same maps and the same
 * init call.
 */
public class AudioOverlayPanelCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  /**
   * Not final because it is assigned at the end of the static block rather than where it is
   * declared.
   */
  private static ThreadCall initCall;

  public AudioOverlayPanelCalls() {
  }

  /**
   * These history and video handlers ignore isDeferredState and re-read HistoryState from the
   * accessor each time, so the panel gets the value current at delivery.
   */
  private static void onHistoryCreated(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onVideoStarted(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onVideoStopped(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onRedo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  private static void onUndo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Registered under the same key as onAudioOverlaySelected, but in the worker-thread map, so one
   * selection event reaches both a title update and a menu animation.
   */
  private static void refreshAudioOverlay(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).updateTitleText();
  }

  private static void onAudioOverlaySelected(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel)component;
    // Deferred deliveries do nothing; only a direct delivery reads UiStateMenu and starts the
    // animation.
    if (isDeferredState) {
    } else {
      panel.animateForMenu(stateAccessor.getState(UiStateMenu.class));
    }
  }

  private static void onToolStackChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel)component;
    if (isDeferredState) {
    } else {
      panel.animateForMenu(stateAccessor.getState(UiStateMenu.class));
    }
  }

  private static void onTrimMuteChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioOverlayOptionsToolPanel)component).onMenuChanged(stateAccessor.getState(HistoryState.class));
  }

  /**
   * Runs as the init call. If any of the six menu-affecting event names is present, it queues one
   * onMenuChanged through ThreadUtils.runOnMainThread. Example: with HistoryState.UNDO and
   * TrimSettings.MUTE_STATE both present, the single OR condition is true once, so the panel is
   * refreshed once, not twice. Selection and tool-stack events are not checked, so init does not
   * animate the menu.
   */
  private static void dispatchChanges(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    final AudioOverlayOptionsToolPanel panel = (AudioOverlayOptionsToolPanel)component;
    if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO") || stateAccessor.hasState("HistoryState.HISTORY_CREATED") || stateAccessor.hasState("TrimSettings.MUTE_STATE") || stateAccessor.hasState("VideoState.VIDEO_START") || stateAccessor.hasState("VideoState.VIDEO_STOP")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          // HistoryState is read when the task runs, not when it is queued.
          panel.onMenuChanged(stateAccessor.getState(HistoryState.class));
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
    // Returns the static map itself, not a copy, so changes made through it are seen by every
    // instance.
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
    // Keys are the same strings that dispatchChanges passes to hasState.
    mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (stateAccessor, component, isDeferredState) -> {
    onAudioOverlaySelected(stateAccessor, component, isDeferredState);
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
    mainThreadCalls.put("TrimSettings.MUTE_STATE", (stateAccessor, component, isDeferredState) -> {
    onTrimMuteChanged(stateAccessor, component, isDeferredState);
  }
);
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (stateAccessor, component, isDeferredState) -> {
    onToolStackChanged(stateAccessor, component, isDeferredState);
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
    // A second handler for the selection key; it sits in a separate map, so it does not replace
    // the main-thread entry.
    workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (stateAccessor, component, isDeferredState) -> refreshAudioOverlay(stateAccessor, component, isDeferredState));
    initCall = (stateAccessor, component, isDeferredState) -> {
    dispatchChanges(stateAccessor, component, isDeferredState);
  };
  }
}
