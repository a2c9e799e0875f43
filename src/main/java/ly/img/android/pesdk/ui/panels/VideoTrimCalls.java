/*
 * Keeps a VideoTrimToolPanel's slider, play toggle and time labels in step with load, trim and
 * video events. Six main-thread entries reduce to three no-argument panel calls, and none of them
 * passes anything from the accessor. The init call checks the toggle keys and the time-label keys
 * with hasState and posts each group's call at most once through ThreadUtils.runOnMainThread. The
 * synchrony and worker maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes state events to a {@link VideoTrimToolPanel}.
 */
public class VideoTrimCalls implements CallbackRegistry {

    /**
     * Static tables are shared by all instances, and only mainThreadCalls gets entries.
     */
    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        // Source info goes to resetSlider, video start/stop to updateToggle, and the trim times plus presentation time
        // to updateTimeLabels. The init call groups the last two the same way.
        mainThreadCalls.put("LoadState.SOURCE_INFO", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onSourceInfoLoaded(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls.put("TrimSettings.END_TIME", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onEndTimeChanged(stateAccessor, ref, isDispatched);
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
                dispatchMainThreadUpdates(stateAccessor, ref, isDispatched);
            }
        };
    }

    /**
     * The cast throws ClassCastException if ref is not a VideoTrimToolPanel, so the registry must
     * pair these tables with that panel type.
     */
    private static void onSourceInfoLoaded(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.resetSlider();
    }

    private static void onEndTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    private static void onStartTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    private static void onPresentationTimeChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.updateTimeLabels();
    }

    /**
     * VIDEO_START and VIDEO_STOP share updateToggle. Since the event name is not passed on, both
     * events produce the same call.
     */
    private static void onVideoStartChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.updateToggle();
    }

    private static void onVideoStopChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;
        panel.updateToggle();
    }

    /**
     * Replays events present at registration, posting to the main thread to match the table. The
     * OR-ed conditions post updateToggle and updateTimeLabels at most once each, however many of their events are present.
     */
    private static void dispatchMainThreadUpdates(final StateAccessor stateSettings, Object ref, boolean isDispatched) {
        // The cast comes before any check, so a ref of the wrong type throws even when none of the
        // keys is present.
        final VideoTrimToolPanel panel = (VideoTrimToolPanel) ref;

        // Example: with VIDEO_START and VIDEO_STOP both present, one updateToggle task is posted,
        // not two. With neither present, the toggle is not touched until the next start or stop
        // event.
        if (stateSettings.hasState("VideoState.VIDEO_START") || stateSettings.hasState("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateToggle();
                }
            });
        }

        // Keep this list equal to the keys above that lead to updateTimeLabels. Otherwise a value set before
        // registration is shown only after its next change.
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


	/**
	 * Every instance returns the same ThreadCall built in the static block.
	 */
	@NonNull
	@Override
	public CallbackRegistry.ThreadCall getInitCall() {
		return initCall;
	}
}
