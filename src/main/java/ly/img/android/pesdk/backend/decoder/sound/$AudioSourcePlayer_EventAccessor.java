package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Events of {@link AudioSourcePlayer}: the editor's pause, resume and shutdown move the player to
 * the background, foreground or stop; a mute change is read at init and on every change.
 */
public class $AudioSourcePlayer_EventAccessor implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall = (StateAccessor accessor, Object obj, boolean sync) ->
      ((AudioSourcePlayer) obj).onMuteChange();

  static {
    synchronyCalls.put("EditorShowState.PAUSE", (accessor, obj, sync) -> ((AudioSourcePlayer) obj).onAppPause());
    synchronyCalls.put("EditorShowState.RESUME", (accessor, obj, sync) -> ((AudioSourcePlayer) obj).onAppResume());
    synchronyCalls.put("EditorShowState.SHUTDOWN", (accessor, obj, sync) -> ((AudioSourcePlayer) obj).onAppStop());
    synchronyCalls.put("TrimSettings.MUTE_STATE", (accessor, obj, sync) -> ((AudioSourcePlayer) obj).onMuteChange());
  }

  @NonNull @Override public ThreadCall getInitCall() { return initCall; }
  @NonNull @Override public Map<String, ThreadCall> getMainThreadCalls() { return mainThreadCalls; }
  @NonNull @Override public Map<String, ThreadCall> getSynchronyCalls() { return synchronyCalls; }
  @NonNull @Override public Map<String, ThreadCall> getWorkerThreadCalls() { return workerThreadCalls; }
}
