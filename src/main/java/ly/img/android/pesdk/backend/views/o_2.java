package ly.img.android.pesdk.backend.views;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Registry for EditorView: a moved canvas renders the preview again, and the layers' UI is drawn again whenever it is marked invalid.
 */
public class o_2 implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static ThreadCall initCall;

  static {
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", o_2::onTransformation);
    mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", o_2::onUiOverlayInvalid);
    initCall = o_2::onTransformation;
  }

  private static void onTransformation(StateAccessor stateAccessor, Object view, boolean b) {
    ((EditorView) view).requestRender();
    ((EditorView) view).postInvalidate();
  }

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
