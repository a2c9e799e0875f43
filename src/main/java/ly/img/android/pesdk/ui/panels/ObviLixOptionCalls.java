/*
 * Connects an ObviLixOptionToolPanel to layer touch, ObviLix config, history, layer list and
 * tool-stack events. Two events sit in the synchrony map: LAYER_TOUCH_END passes layerTouchEndCall
 * to StateAccessor.dispatch, and CONFIG calls setSelection. Seven sit in the main-thread map.
 * History events call updateQuickOptionStates, layer-list events call updateUndoRedoStates,
 * LAYER_DOUBLE_TAPPED calls onRedoStateChanged, and TOOL_STACK_CHANGED dispatches toolStackCall
 * unless the call is marked dispatched. The init call tests the synchrony, history, layer-list and
 * tool-stack keys with hasState and repeats their calls.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes state events to a {@link ObviLixOptionToolPanel}.
 */
public class ObviLixOptionCalls implements CallbackRegistry {

    /**
     * Deferred callbacks for StateAccessor.dispatch, and each reads UiStateMenu when it runs.
     * layerTouchEndCall feeds onMenuChanged and toolStackCall feeds updateVisibility, so swapping
     * them sends the menu to the other panel call.
     */
    private static final StateAccessor.StateCallback layerTouchEndCall = new StateAccessor.StateCallback() {
        @Override
        public void call(StateAccessor stateAccessor, Object ref) {
            refreshLayerUiState(stateAccessor, ref);
        }
    };

    /**
     * Both onToolStackChanged and the init replay pass this one object to dispatch, so both end in
     * refreshToolStackMenu.
     */
    private static final StateAccessor.StateCallback toolStackCall = new StateAccessor.StateCallback() {
        @Override
        public void call(StateAccessor stateAccessor, Object ref) {
            refreshToolStackMenu(stateAccessor, ref);
        }
    };

    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        synchronyCalls = new HashMap<>();
        // LAYER_TOUCH_END does not call the panel directly. It passes layerTouchEndCall to
        // dispatch, and that callback, when invoked, calls onMenuChanged with the UiStateMenu of
        // that moment.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onLayerTouchEnd(stateAccessor, ref, isDispatched);
            }
        });

        // setSelection takes no argument, so the CONFIG event carries nothing to the panel beyond
        // the call itself.
        synchronyCalls.put("ObviLixLayerSettings.CONFIG", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onObviLixConfigChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls = new HashMap<>();
        // The three history events share updateQuickOptionStates with the current
        // HistoryState, and both LayerListSettings events share updateUndoRedoStates. The init call groups them the same way.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onLayerDoubleTapped(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onHistoryCreatedLayer(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.REDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onRedoLayer(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.UNDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onUndoLayer(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onLayerListChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onSelectedLayerChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onToolStackChanged(stateAccessor, ref, isDispatched);
            }
        });

        workerThreadCalls = new HashMap<>();

        initCall = new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                dispatchMainThreadUpdates(stateAccessor, ref, isDispatched);
            }
        };
    }

    /**
     * UiStateMenu is read when the callback is invoked, so onMenuChanged sees the current menu,
     * not one captured at LAYER_TOUCH_END.
     */
    private static void refreshLayerUiState(StateAccessor stateSettings, Object ref) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(UiStateMenu.class));
    }

    private static void refreshToolStackMenu(StateAccessor stateSettings, Object ref) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateVisibility(stateSettings.getState(UiStateMenu.class));
    }

    /**
     * There is no isDispatched check here, unlike onToolStackChanged, so every LAYER_TOUCH_END
     * event passes layerTouchEndCall to dispatch.
     */
    private static void onLayerTouchEnd(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        stateSettings.dispatch(30, panel, layerTouchEndCall);
    }

    private static void onObviLixConfigChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.setSelection();
    }

    /**
     * If isDispatched is true the handler returns at once. If it is false the handler passes 30,
     * the panel and toolStackCall to dispatch.
     */
    private static void onToolStackChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        if (isDispatched) {
            return;
        }
        stateSettings.dispatch(30, panel, toolStackCall);
    }

    /**
     * Replays the state present at registration. Synchrony-table events run directly on the
     * calling thread, and main-table events are posted with ThreadUtils.runOnMainThread. With the
     * OR-ed groups, updateQuickOptionStates, updateUndoRedoStates and the tool stack dispatch each run at most once, however many of their
     * events are present.
     */
    private static void dispatchMainThreadUpdates(final StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;

        // The call is made inline, not posted, to match the synchrony map that holds this key. It
        // is passed the same 30 and callback as onLayerTouchEnd.
        if (stateSettings.hasState("EditorShowState.LAYER_TOUCH_END")) {
            stateSettings.dispatch(30, panel, layerTouchEndCall);
        }

        // setSelection runs inline on the thread that runs the init call, without posting.
        if (stateSettings.hasState("ObviLixLayerSettings.CONFIG")) {
            panel.setSelection();
        }

        // Any of the three history keys posts one updateQuickOptionStates call. HistoryState is
        // fetched inside run, so the posted call sees the history at the time the task runs.
        if (stateSettings.hasState("HistoryState.UNDO") || stateSettings.hasState("HistoryState.REDO") || stateSettings.hasState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateQuickOptionStates(stateSettings.getState(HistoryState.class));
                }
            });
        }

        // Either layer-list key, or both, leads to a single posted updateUndoRedoStates call.
        if (stateSettings.hasState("LayerListSettings.LAYER_LIST") || stateSettings.hasState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateUndoRedoStates();
                }
            });
        }

        // The replay has no isDispatched check: whenever the key is present it posts a task that
        // passes toolStackCall to dispatch.
        if (stateSettings.hasState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    stateSettings.dispatch(30, panel, toolStackCall);
                }
            });
        }

    }

    private static void onLayerDoubleTapped(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.onRedoStateChanged();
    }

    /**
     * The three history handlers are the same. Each fetches HistoryState from the accessor when it
     * is called and passes it to updateQuickOptionStates.
     */
    private static void onHistoryCreatedLayer(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateQuickOptionStates(stateSettings.getState(HistoryState.class));
    }

    private static void onRedoLayer(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateQuickOptionStates(stateSettings.getState(HistoryState.class));
    }

    private static void onUndoLayer(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateQuickOptionStates(stateSettings.getState(HistoryState.class));
    }

    /**
     * Both layer-list handlers call updateUndoRedoStates without reading any state themselves.
     */
    private static void onLayerListChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateUndoRedoStates();
    }

    private static void onSelectedLayerChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) ref;
        panel.updateUndoRedoStates();
    }

    /**
     * Returns the static map itself, not a copy, so every instance shares one set of entries.
     */
    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }


	@NonNull
	@Override
	public CallbackRegistry.ThreadCall getInitCall() {
		return initCall;
	}
}
