/*
 * Connects OverlayViewHolder to overlay state. An OverlaySettings.BACKDROP event runs
 * onOverlayChanged, which casts the component and passes it the current OverlaySettings. The init
 * call does the same, but only when the accessor reports that state key. The other two maps stay
 * empty.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;

/**
 * Callback registry of OverlayViewHolder: a new overlay (OverlaySettings.BACKDROP) updates the
 * row's selected look on the main thread.
 */
public class OverlayViewHolderCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();

  private static void onOverlayChanged(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((OverlayViewHolder) component).onOverlayChanged(stateAccessor.getState(OverlaySettings.class));
  }

  static {
    mainThreadCalls.put("OverlaySettings.BACKDROP", OverlayViewHolderCalls::onOverlayChanged);
  }

  private static final ThreadCall initCall = (stateAccessor, component, isDeferredState) -> {
    // Without this check a newly registered holder would be asked to compare against overlay
    // settings the accessor does not report.
    if (stateAccessor.hasState("OverlaySettings.BACKDROP")) {
      onOverlayChanged(stateAccessor, component, isDeferredState);
    }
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
