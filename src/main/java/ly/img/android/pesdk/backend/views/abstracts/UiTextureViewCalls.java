/*
 * Connects LoadState.SOURCE_PRELOADED to UiTextureView.requestUpdate on the main thread. The init
 * call forwards to the same handler only when that state is already present. A view registered
 * after preloading therefore updates at init, and one registered earlier waits for the event. The
 * synchronous and worker maps stay empty.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Registry for UiTextureView: the views draw from the loaded source preview, so they draw again once it is (re)loaded.
 */
public class UiTextureViewCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  static {
    mainThreadCalls.put("LoadState.SOURCE_PRELOADED", UiTextureViewCalls::onSourcePreloaded);
    initCall = (stateAccessor, view, b) -> {
      // This key must equal the map's key, or views registered after preloading get no update at
      // init.
      if (stateAccessor.hasState("LoadState.SOURCE_PRELOADED")) {
        onSourcePreloaded(stateAccessor, view, b);
      }
    };
  }

  private static void onSourcePreloaded(StateAccessor stateAccessor, Object view, boolean b) {
    ((UiTextureView) view).requestUpdate();
  }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
