package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Maps state event names to calls on a TextLayerRenderer listener. The flip call is synchronous and the
 * transformation call goes to the main thread.
 */
public class TextLayerRendererCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", TextLayerRendererCalls::notifyHorizontalFlip);
  }

  private static final HashMap<String, ThreadCall> mainThreadCalls;

  static {

    mainThreadCalls = new HashMap<>();
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", TextLayerRendererCalls::notifyTransformation);
  }

  /**
   * Notifies the listener about a changed horizontal flip.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyHorizontalFlip(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((TextLayerRenderer) listener).onTransformSettingsChanged(accessor.getState(TransformSettings.class));
  }

  /**
   * Forwards a changed world transformation to the listener.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyTransformation(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((TextLayerRenderer) listener).onWorldTransformationChanged(accessor.getState(EditorShowState.class));
  }

  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();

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

  /**
   * Dispatches the events present in the accessor to the listener.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void dispatchTransformChanges(@NonNull final StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    final TextLayerRenderer that = ((TextLayerRenderer) listener);

    // Posted to the main thread. The flip check below runs right away and does not wait for this
    // post.
    if (accessor.hasState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          that.onWorldTransformationChanged(accessor.getState(EditorShowState.class));
        }
      });
    }

    if (accessor.hasState("TransformSettings.HORIZONTAL_FLIP")) {
      // Runs on the calling thread, like the synchronous flip entry.
      that.onTransformSettingsChanged(accessor.getState(TransformSettings.class));
    }
  }

  /**
   * Callback returned by {@link #getInitCall()}.
   */
  private static CallbackRegistry.ThreadCall initCall = TextLayerRendererCalls::dispatchTransformChanges;

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }
}
