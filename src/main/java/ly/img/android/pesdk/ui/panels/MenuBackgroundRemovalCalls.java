/*
 * Drives a MenuToolPanel from background-removal, history, trim, video and tool-stack events. Ten
 * main-thread entries fan into four panel actions. IS_SUPPORTED calls enableAndRefresh,
 * IS_UNSUPPORTED calls disableAndRefresh, TOOL_STACK_CHANGED passes toolStackCall to
 * StateAccessor.dispatch, and the other seven call refreshItems. The init call tests the same keys
 * with hasState and posts the matching actions through ThreadUtils.runOnMainThread. Both routes
 * hand the one shared toolStackCall to dispatch, and it reads UiStateMenu only when it is invoked.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes state events to a {@link MenuToolPanel}.
 */
public class MenuBackgroundRemovalCalls implements CallbackRegistry {

    /**
     * One static callback serves every MenuToolPanel because it holds no panel of its own, and the
     * panel arrives as ref each time it is invoked.
     */
    private static final StateAccessor.StateCallback toolStackCall = new StateAccessor.StateCallback() {
        @Override
        public void call(StateAccessor stateAccessor, Object ref) {
            updateMenuFromUiState(stateAccessor, ref);
        }
    };

    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        // The synchrony and worker maps get no entries, so every event here is handled through the
        // main-thread map.
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        // Each key in this map is also tested in dispatchMainThreadUpdates. A key added here but
        // not there leaves a state set before registration unshown until that event fires again.
        mainThreadCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onRemoveBackgroundChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("BackgroundRemovalState.IS_SUPPORTED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onBackgroundSupported(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("BackgroundRemovalState.IS_UNSUPPORTED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onBackgroundUnsupported(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onHistoryCreatedMenu(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.REDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onRedoMenu(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.UNDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onUndoMenu(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("TrimSettings.MUTE_STATE", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onMuteStateMenu(stateAccessor, ref, isDispatched);
            }
        });

        // Unlike the other entries, this one does not touch the panel at once; onToolStackChanged
        // passes toolStackCall to dispatch.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onToolStackChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("VideoState.VIDEO_START", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onVideoStartMenu(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("VideoState.VIDEO_STOP", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onVideoStopMenu(stateAccessor, ref, isDispatched);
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
     * UiStateMenu is fetched when the callback is invoked, so updateVisibility gets the menu state
     * of that moment, not one captured when the event fired.
     */
    private static void updateMenuFromUiState(StateAccessor stateSettings, Object ref) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.updateVisibility(stateSettings.getState(UiStateMenu.class));
    }

    /**
     * Seven handlers in this class, this one included, differ only in name and reduce to a
     * refreshItems call that reads nothing from the accessor or the flag.
     */
    private static void onRemoveBackgroundChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    private static void onVideoStopMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    /**
     * Replays the state present at registration, posting each panel call to the main thread. The
     * two support checks are independent, so when both IS_SUPPORTED and IS_UNSUPPORTED are
     * present, both enableAndRefresh and disableAndRefresh are posted.
     */
    private static void dispatchMainThreadUpdates(final StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;

        if (stateSettings.hasState("BackgroundRemovalState.IS_SUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.enableAndRefresh();
                }
            });
        }

        if (stateSettings.hasState("BackgroundRemovalState.IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.disableAndRefresh();
                }
            });
        }

        // The dispatch call is posted rather than made inline so it starts on the main thread like
        // the table entry. Unlike onToolStackChanged, the replay has no isDispatched check.
        if (stateSettings.hasState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    // Passes the same 30 and the same toolStackCall as onToolStackChanged, so both
                    // routes end in one updateVisibility path.
                    stateSettings.dispatch(30, panel, toolStackCall);
                }
            });
        }

        // All seven events lead to refreshItems, and OR-ing them posts it once even if several are present.
        // Keep this list equal to the table keys that lead to refreshItems.
        if (stateSettings.hasState("HistoryState.UNDO") || stateSettings.hasState("HistoryState.REDO") || stateSettings.hasState("HistoryState.HISTORY_CREATED") || stateSettings.hasState("TrimSettings.MUTE_STATE") || stateSettings.hasState("VideoState.VIDEO_START") || stateSettings.hasState("VideoState.VIDEO_STOP") || stateSettings.hasState("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshItems();
                }
            });
        }

    }

    /**
     * Calls enableAndRefresh on every IS_SUPPORTED event, with no check of the panel's current
     * state.
     */
    private static void onBackgroundSupported(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.enableAndRefresh();
    }

    /**
     * Mirrors onBackgroundSupported for IS_UNSUPPORTED, and it too runs on every event with no
     * check.
     */
    private static void onBackgroundUnsupported(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.disableAndRefresh();
    }

    private static void onHistoryCreatedMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    private static void onRedoMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    private static void onUndoMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    private static void onMuteStateMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
    }

    /**
     * When isDispatched is true the handler returns before dispatching, so an event marked as
     * dispatched never hands toolStackCall to dispatch again from here. Only false leads on to
     * updateVisibility on this path.
     */
    private static void onToolStackChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        if (isDispatched) {
            return;
        }
        stateSettings.dispatch(30, panel, toolStackCall);
    }

    private static void onVideoStartMenu(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final MenuToolPanel panel = (MenuToolPanel) ref;
        panel.refreshItems();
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


	/**
	 * Every instance returns the same ThreadCall built in the static block.
	 */
	@NonNull
	@Override
	public CallbackRegistry.ThreadCall getInitCall() {
		return initCall;
	}
}
