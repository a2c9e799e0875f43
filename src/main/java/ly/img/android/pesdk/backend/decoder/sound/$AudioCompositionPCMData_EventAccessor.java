package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Events of {@link AudioCompositionPCMData}: when the parts of the composition change, the cached
 * PCM sources of the old parts are dropped.
 */
public class $AudioCompositionPCMData_EventAccessor implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall = (StateAccessor accessor, Object obj, boolean sync) -> { };

  static {
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED",
        (accessor, obj, sync) -> ((AudioCompositionPCMData) obj).clearUnusedPcmCache());
  }

  @NonNull @Override public ThreadCall getInitCall() { return initCall; }
  @NonNull @Override public Map<String, ThreadCall> getMainThreadCalls() { return mainThreadCalls; }
  @NonNull @Override public Map<String, ThreadCall> getSynchronyCalls() { return synchronyCalls; }
  @NonNull @Override public Map<String, ThreadCall> getWorkerThreadCalls() { return workerThreadCalls; }
}
