/*
 * Keeps a VideoCompositionTrimToolPanel's menu and time labels in step with history, trim and
 * video events. Nine main-thread entries reduce to two panel calls. History, mute and video
 * start/stop events call onMenuChanged with the current HistoryState. Presentation time and the
 * start and end trim times call updateTimeLabels. The init call repeats the same split with two
 * OR-ed hasState checks and posts each call at most once through ThreadUtils.runOnMainThread,
 * while the synchrony and worker maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes state events to a {@link VideoCompositionTrimToolPanel}.
 */
public class VideoCompositionTrimCalls implements CallbackRegistry {

    /**
     * The tables are static, so all instances and panels share them, and a handler reaches its
     * panel only through ref.
     */
    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        // Six keys here lead to onMenuChanged and three to updateTimeLabels. The two OR lists in
        // dispatchStateChanges must name the same keys, or a state set before registration is
        // shown only after its next event.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                updateMenuOnHistoryCreated(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.REDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                updateMenuOnRedo(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("HistoryState.UNDO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                updateMenuOnUndo(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("TrimSettings.END_TIME", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onEndTimeChanged(stateAccessor, ref, isDispatched);
            }
        });

        // MUTE_STATE is grouped with the history events, so it too passes the current HistoryState
        // to onMenuChanged.
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onMuteStateChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("TrimSettings.START_TIME", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onStartTimeChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("VideoState.PRESENTATION_TIME", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onPresentationTimeChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("VideoState.VIDEO_START", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onVideoStartChanged(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("VideoState.VIDEO_STOP", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onVideoStopChanged(stateAccessor, ref, isDispatched);
            }
        });

        workerThreadCalls = new HashMap<>();

        initCall = new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                dispatchStateChanges(stateAccessor, ref, isDispatched);
            }
        };
    }

    /**
     * HistoryState is fetched when the handler runs, so each of the six menu handlers passes the
     * accessor's current history object to onMenuChanged.
     */
    private static void updateMenuOnHistoryCreated(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    private static void updateMenuOnRedo(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    private static void updateMenuOnUndo(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    /**
     * The three time handlers read no state and call updateTimeLabels with no arguments.
     */
    private static void onEndTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    private static void onMuteStateChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    private static void onStartTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    private static void onPresentationTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    private static void onVideoStartChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    private static void onVideoStopChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;
        panel.onMenuChanged(stateSettings.getState(HistoryState.class));
    }

    /**
     * The init path posts at most two tasks. For example, with UNDO and START_TIME both present it
     * posts one onMenuChanged task and one updateTimeLabels task. With only VIDEO_STOP it posts
     * onMenuChanged alone, and with none of the nine keys it posts nothing.
     */
    private static void dispatchStateChanges(final StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel) ref;

        // HistoryState is read inside run, so the posted onMenuChanged sees the history as it is
        // when the task runs.
        if (stateSettings.hasState("HistoryState.UNDO") || stateSettings.hasState("HistoryState.REDO") || stateSettings.hasState("HistoryState.HISTORY_CREATED") || stateSettings.hasState("TrimSettings.MUTE_STATE") || stateSettings.hasState("VideoState.VIDEO_START") || stateSettings.hasState("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onMenuChanged(stateSettings.getState(HistoryState.class));
                }
            });
        }

        // Any one of the three time keys leads to a single posted updateTimeLabels call.
        if (stateSettings.hasState("VideoState.PRESENTATION_TIME") || stateSettings.hasState("TrimSettings.START_TIME") || stateSettings.hasState("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateTimeLabels();
                }
            });
        }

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
