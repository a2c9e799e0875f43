package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes state events to a {@link SpriteDurationToolPanel}: history changes refresh its quick
 * options, playback start/stop switches its trim controls, and a changed start or end time of the
 * sprite is recorded as an undo step.
 * <p>
 * In the panel's package because {@code onMenuChanged} and {@code onSettingsChangedEvents} are
 * protected.
 */
public class SpriteDurationToolPanelCalls implements CallbackRegistry {

    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
    private static final ThreadCall initCall;

    private static void onHistoryChanged(StateAccessor stateAccessor, Object panel, boolean isDispatched) {
        ((SpriteDurationToolPanel) panel).onMenuChanged(stateAccessor.getState(HistoryState.class));
    }

    private static void onPlayStateChanged(StateAccessor stateAccessor, Object panel, boolean isDispatched) {
        ((SpriteDurationToolPanel) panel).onPlayStateChanged();
    }

    private static void onSpriteTimeChanged(StateAccessor stateAccessor, Object panel, boolean isDispatched) {
        ((SpriteDurationToolPanel) panel).onSettingsChangedEvents();
    }

    /**
     * Replays, at registration, the history and playback events fired before it, each group once.
     * The sprite times are not replayed: a change before the panel opened is no step of its own.
     */
    private static void dispatchInitial(final StateAccessor stateAccessor, Object ref, boolean isDispatched) {
        final SpriteDurationToolPanel panel = (SpriteDurationToolPanel) ref;
        if (stateAccessor.hasState("HistoryState.UNDO") || stateAccessor.hasState("HistoryState.REDO")
                || stateAccessor.hasState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onMenuChanged(stateAccessor.getState(HistoryState.class));
                }
            });
        }
        if (stateAccessor.hasState("VideoState.VIDEO_START") || stateAccessor.hasState("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onPlayStateChanged();
                }
            });
        }
    }

    static {
        mainThreadCalls.put("HistoryState.UNDO", SpriteDurationToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.REDO", SpriteDurationToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", SpriteDurationToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("VideoState.VIDEO_START", SpriteDurationToolPanelCalls::onPlayStateChanged);
        mainThreadCalls.put("VideoState.VIDEO_STOP", SpriteDurationToolPanelCalls::onPlayStateChanged);
        mainThreadCalls.put("SpriteLayer.START_TIME", SpriteDurationToolPanelCalls::onSpriteTimeChanged);
        mainThreadCalls.put("SpriteLayer.END_TIME", SpriteDurationToolPanelCalls::onSpriteTimeChanged);
        initCall = SpriteDurationToolPanelCalls::dispatchInitial;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public ThreadCall getInitCall() {
        return initCall;
    }
}
