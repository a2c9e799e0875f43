/*
 * Maps event keys to handlers on a VideoCompositionSettings component; every handler is registered
 * as a synchronous call, and the main-thread and worker-thread maps stay empty. The init call
 * replays the source-info handler when that state already exists, so a model attached after the
 * source was analysed still builds its parts.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry for VideoCompositionSettings: a new source asks for the part list to be rebuilt;
 * once the source is analysed the list is rebuilt from it and the model refreshes.
 */
public class VideoCompositionSettingsCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  public VideoCompositionSettingsCalls() {
  }

  private static void requestRebuild(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((VideoCompositionSettings) component).requestRebuild();
  }

  /**
   * The component is cast without a check, so this registry must only be used with
   * VideoCompositionSettings.
   */
  private static void onSourceInfo(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    VideoCompositionSettings settings = (VideoCompositionSettings) component;
    settings.rebuildVideoParts();
    // Runs after the rebuild so the refresh sees the new part list.
    settings.onLoadFinished();
  }

  static {
    synchronyCalls.put("LoadSettings.SOURCE", VideoCompositionSettingsCalls::requestRebuild);
    synchronyCalls.put("LoadState.SOURCE_INFO", VideoCompositionSettingsCalls::onSourceInfo);
    initCall = (stateAccessor, component, isDeferredState) -> {
      // Only acts once LoadState.SOURCE_INFO has been reported; before that, the synchronous
      // LoadState.SOURCE_INFO entry does the work when the key fires.
      if (stateAccessor.hasState("LoadState.SOURCE_INFO")) {
        onSourceInfo(stateAccessor, component, isDeferredState);
      }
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
