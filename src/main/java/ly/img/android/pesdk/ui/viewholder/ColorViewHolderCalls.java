/*
 * Sends both pipette colour events to one handler, which casts the component to a ColorViewHolder
 * and passes it the ColorPipetteState; the holder then decides whether its swatch repaints. Only
 * the main-thread map is filled, and the init call does nothing, so a colour change from before
 * the holder registered shows only on the next event.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;

/**
 * Callback registry of ColorViewHolder (app.registry.UiComponentRegistry): the pipette's colour
 * changes (ColorPipetteState.COLOR, SMOOTH_COLOR) update the swatch of the pipette entry on the
 * main thread.
 */
public class ColorViewHolderCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();

  /**
   * The cast throws if the component is not a ColorViewHolder.
   */
  private static void onPipetteColorChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((ColorViewHolder) component).onPipetteColorChanged(stateAccessor.getState(ColorPipetteState.class));
  }

  static {
    mainThreadCalls.put("ColorPipetteState.COLOR", ColorViewHolderCalls::onPipetteColorChanged);
    mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", ColorViewHolderCalls::onPipetteColorChanged);
  }

  /**
   * Static fields and blocks run in source order, but the block above does not use this field, so
   * its place after the block is fine.
   */
  private static final ThreadCall initCall = (stateAccessor, component, isDeferredState) -> {
  };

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
