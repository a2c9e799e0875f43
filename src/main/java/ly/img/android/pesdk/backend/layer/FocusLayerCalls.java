package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Maps state event names to calls on a FocusLayer listener. The transformation call is synchronous and
 * the focus events go to the main thread.
 */
public class FocusLayerCalls implements CallbackRegistry {

  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION", FocusLayerCalls::notifyTransformation);
  }

  private static final HashMap<String, ThreadCall> mainThreadCalls;

  static {

    mainThreadCalls = new HashMap<>();
    // Gradient radius and position both call showFocusHandles().
    mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", FocusLayerCalls::notifyGradientRadius);
    mainThreadCalls.put("FocusSettings.INTENSITY", FocusLayerCalls::notifyIntensity);
    mainThreadCalls.put("FocusSettings.MODE", FocusLayerCalls::notifyMode);
    mainThreadCalls.put("FocusSettings.POSITION", FocusLayerCalls::notifyPosition);
  }

  /**
   * Forwards a changed world transformation to the listener.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyTransformation(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((FocusLayer) listener).applyWorldTransformation(accessor.getState(EditorShowState.class));
  }

  /**
   * Notifies the listener about a changed gradient radius.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyGradientRadius(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((FocusLayer) listener).showFocusHandles();
  }

  /**
   * Notifies the listener about a changed intensity.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyIntensity(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((FocusLayer) listener).updateFocusUi();
  }

  /**
   * Notifies the listener about a changed mode.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyMode(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((FocusLayer) listener).restartFocusAnimation();
  }

  /**
   * Notifies the listener about a changed position.
   *
   * @param accessor    The state accessor which was given to the callback listener
   * @param listener    The listener on which the callback is performed
   */
  private static void notifyPosition(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    ((FocusLayer) listener).showFocusHandles();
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
  private static void dispatchFocusChanges(@NonNull final StateAccessor accessor, @NonNull Object listener, boolean runAsyncron) {
    final FocusLayer that = ((FocusLayer) listener);

    // Runs on the calling thread without posting. The focus events below are each posted to the
    // main thread.
    if (accessor.hasState("EditorShowState.TRANSFORMATION")) {
      that.applyWorldTransformation(accessor.getState(EditorShowState.class));
    }

    if (accessor.hasState("FocusSettings.MODE")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          that.restartFocusAnimation();
        }
      });
    }

    // One post covers both events, so showFocusHandles() runs once even when radius and position changed
    // together.
    if (accessor.hasState("FocusSettings.GRADIENT_RADIUS") || accessor.hasState("FocusSettings.POSITION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          that.showFocusHandles();
        }
      });
    }

    if (accessor.hasState("FocusSettings.INTENSITY")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          that.updateFocusUi();
        }
      });
    }
  }

  /**
   * Callback returned by {@link #getInitCall()}.
   */
  private static CallbackRegistry.ThreadCall initCall = FocusLayerCalls::dispatchFocusChanges;

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }
}
