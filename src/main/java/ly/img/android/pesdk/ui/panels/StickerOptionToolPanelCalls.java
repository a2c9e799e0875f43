/*
 * Maps event names to static adapters that cast the listener to StickerOptionToolPanel and forward
 * to its refresh methods. Only the main-thread map gets entries, once, in the static block. The
 * getters return these shared static maps. The init call checks whether any history event has
 * already happened and, if so, posts a single history refresh.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Calls of {@link StickerOptionToolPanel} (app.registry.StickerToolRegistry): undo, redo and new
 * history steps update the undo/redo items and the slider; another selected layer gives the
 * options another sticker. All run on the main thread; the init call replays those already fired.
 */
public class StickerOptionToolPanelCalls implements CallbackRegistry {

  /**
   * Stays empty, like the worker map: no event here is handled synchronously or off the main
   * thread.
   */
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  private static final ThreadCall initCall = StickerOptionToolPanelCalls::replay;

  static {
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", StickerOptionToolPanelCalls::onHistoryChanged);
    mainThreadCalls.put("HistoryState.UNDO", StickerOptionToolPanelCalls::onHistoryChanged);
    mainThreadCalls.put("HistoryState.REDO", StickerOptionToolPanelCalls::onHistoryChanged);
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", StickerOptionToolPanelCalls::onSelectedLayerChanged);
  }

  /**
   * The runAsync flag is not used; the current HistoryState is fetched from the accessor when the
   * call runs.
   */
  private static void onHistoryChanged(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsync) {
    ((StickerOptionToolPanel) listener).onHistoryChanged(accessor.getState(HistoryState.class));
  }

  /**
   * Passes nothing on, because the panel looks up the active layer itself.
   */
  private static void onSelectedLayerChanged(@NonNull StateAccessor accessor, @NonNull Object listener, boolean runAsync) {
    ((StickerOptionToolPanel) listener).onSelectedLayerChanged();
  }

  private static void replay(@NonNull final StateAccessor accessor, @NonNull Object listener, boolean runAsync) {
    final StickerOptionToolPanel panel = (StickerOptionToolPanel) listener;
    // Only history events are replayed, not layer selection; any number of the three fired names
    // still yields one posted refresh.
    if (accessor.hasState("HistoryState.HISTORY_CREATED")
      || accessor.hasState("HistoryState.UNDO")
      || accessor.hasState("HistoryState.REDO")) {
      ThreadUtils.runOnMainThread(() -> panel.onHistoryChanged(accessor.getState(HistoryState.class)));
    }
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
