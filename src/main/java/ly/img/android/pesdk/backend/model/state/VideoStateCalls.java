/*
 * Registers two synchronous handlers on a VideoState component, keyed by event name. The
 * main-thread and worker maps stay empty and the init call does nothing, so only these two keys
 * ever act on the state.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry for VideoState: playback stops when the editor pauses, and a new trim start
 * moves the playback there.
 */
public class VideoStateCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public VideoStateCalls() {
  }

  /**
   * pause() fires VIDEO_STOP only if playback was running, so repeated editor pauses cause no
   * extra events.
   */
  private static void onEditorPaused(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoState) component).pause();
  }

  /**
   * seekTo clamps the start to 0 and to VideoState.startTime once that is above 0, then asks for
   * the frame, so the new trim start is shown even while stopped.
   */
  private static void onTrimStart(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoState) component).seekTo(stateAccessor.getState(TrimSettings.class).getStartTime());
  }

  static {
    synchronyCalls.put("EditorShowState.PAUSE", VideoStateCalls::onEditorPaused);
    synchronyCalls.put("TrimSettings.START_TIME", VideoStateCalls::onTrimStart);
    initCall = (stateAccessor, component, isDeferredState) -> {
    };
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
}
