/*
 * Makes a GlSurfaceView re-render when the preview-dirty state fires. The only entry is a
 * synchronous handler for that state; the init call runs the same handler once, but only if that
 * state is already present. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.opengl.egl;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Registry for GlSurfaceView: a dirty preview asks for a new frame.
 */
public class GlSurfaceViewCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  static {
    synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", GlSurfaceViewCalls::onPreviewDirty);
    // Catches a preview already marked dirty before this registry was initialised.
    initCall = (stateAccessor, view, b) -> {
      if (stateAccessor.hasState("EditorShowState.PREVIEW_DIRTY")) {
        onPreviewDirty(stateAccessor, view, b);
      }
    };
  }

  /**
   * The view must be a GlSurfaceView, or the cast throws ClassCastException; the state accessor
   * and flag are ignored.
   */
  private static void onPreviewDirty(StateAccessor stateAccessor, Object view, boolean b) {
    ((GlSurfaceView) view).render(false);
  }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getMainThreadCalls() {
    // All getters hand out the shared static maps, not copies, so a change through one instance
    // reaches every instance.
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
