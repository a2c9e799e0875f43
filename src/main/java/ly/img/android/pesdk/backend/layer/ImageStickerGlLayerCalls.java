package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Maps state event names to calls on an ImageStickerGlLayer listener. A listener of any other type fails the cast
 * with ClassCastException.
 */
public class ImageStickerGlLayerCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();

  private static final HashMap<String, ThreadCall> mainThreadCalls;

  /**
   * Forwards a changed world transformation to the listener.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyTransformation(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((ImageStickerGlLayer) listener).onWorldTransformationChanged(accessor.getState(EditorShowState.class));
  }

  static {

    mainThreadCalls = new HashMap<>();
    // The transformation event is delivered only through the main thread map. The synchronous and
    // worker maps stay empty.
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", ImageStickerGlLayerCalls::notifyTransformation);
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
  private static void notifyTransformationOnMain(@NonNull final StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    final ImageStickerGlLayer that = ((ImageStickerGlLayer) listener);

    // Posts to the main thread only when the accessor holds the transformation event, and
    // otherwise does nothing.
    if (accessor.hasState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          that.onWorldTransformationChanged(accessor.getState(EditorShowState.class));
        }
      });
    }
  }

  /**
   * Callback returned by {@link #getInitCall()}.
   */
  private static CallbackRegistry.ThreadCall initCall = ImageStickerGlLayerCalls::notifyTransformationOnMain;

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }
}
