/*
 * Connects the filter view holder to editor state events. A change of the filter intensity is
 * routed, through the main-thread map, to onIntensityChanged, which hands the holder the current
 * FilterSettings. The init call does the same through a posted task instead. Each handler casts
 * the component to ImageFilterViewHolder, so the registry works only for that holder.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback registry of ImageFilterViewHolder (app.registry.ImageFilterRegistry): a new intensity
 * updates the value label of the filter items.
 */
public class ImageFilterViewHolderCalls implements CallbackRegistry {
  /**
   * Static fields initialise in textual order, so these three maps already exist when the static
   * block at the end fills them; only the main-thread map gets an entry.
   */
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall;

  public ImageFilterViewHolderCalls() {
  }

  /**
   * Reads FilterSettings from the accessor at call time, so the label shows the intensity now
   * held, not a value carried by the event.
   */
  private static void onIntensityChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((ImageFilterViewHolder) component).onValueChanged(stateAccessor.getState(FilterSettings.class));
  }

  /**
   * The label is filled from the current intensity, fired or not; posted, so the holder registered
   * from its base constructor is complete by then.
   */
  private static void dispatchChanges(final StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    // Captured as final so the anonymous task can still reach the holder after this call returns.
    final ImageFilterViewHolder holder = (ImageFilterViewHolder) component;
    ThreadUtils.postToMainThread(new ThreadUtils.RunnableTask() {
      @Override
      public void run() {
        holder.onValueChanged(stateAccessor.getState(FilterSettings.class));
      }
    });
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

  static {
    // The key names the intensity event; a second intensity-driven handler would need its own put
    // under this key.
    mainThreadCalls.put("FilterSettings.INTENSITY", ImageFilterViewHolderCalls::onIntensityChanged);
    initCall = ImageFilterViewHolderCalls::dispatchChanges;
  }
}
