/*
 * Maps two EditorShowState events to EditorView work on the main thread. A transformation change
 * asks for a new GL frame and redraws the Canvas overlay, while an invalid overlay only redraws
 * the Canvas. The init call reuses the transformation handler with no state check, so the
 * registered view renders and redraws at init whatever state exists. The synchronous and worker
 * maps stay empty.
 */
package ly.img.android.pesdk.backend.views;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Registry for EditorView: a moved canvas renders the preview again, and the layers' UI is drawn again whenever it is marked invalid.
 */
public class EditorViewCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  static {
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", EditorViewCalls::onTransformation);
    mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", EditorViewCalls::onUiOverlayInvalid);
    // No hasState guard, so init always queues a frame and an overlay redraw.
    initCall = EditorViewCalls::onTransformation;
  }

  /**
   * requestRender queues a GL frame through render(false), and postInvalidate schedules onDraw,
   * which draws the layers' UI over that frame.
   */
  private static void onTransformation(StateAccessor stateAccessor, Object view, boolean b) {
    ((EditorView) view).requestRender();
    ((EditorView) view).postInvalidate();
  }

  /**
   * Only the Canvas overlay changes here, so no GL frame is requested.
   */
  private static void onUiOverlayInvalid(StateAccessor stateAccessor, Object view, boolean b) {
    ((EditorView) view).postInvalidate();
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
