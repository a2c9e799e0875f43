/*
 * Keeps a ColorOptionToolPanel's pipette color in step with the ColorPipetteState.COLOR event. The
 * main-thread map sends each COLOR event straight to setPipetteColor. The init call checks whether
 * that event is already present in the accessor and, if it is, posts the same no-argument call
 * with ThreadUtils.runOnMainThread. Both routes end in the same panel call.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes state events to a {@link ColorOptionToolPanel}.
 */
public class ColorOptionPipetteCalls implements CallbackRegistry {

    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        // This key and the one tested in dispatchPipetteUpdate must stay equal, or a color already
        // present when the panel registers is not applied until the next COLOR event.
        mainThreadCalls.put("ColorPipetteState.COLOR", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onPipetteColorChanged(stateAccessor, ref, isDispatched);
            }
        });

        workerThreadCalls = new HashMap<>();

        initCall = new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                dispatchPipetteUpdate(stateAccessor, ref, isDispatched);
            }
        };
    }

    private static void onPipetteColorChanged(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ColorOptionToolPanel panel = (ColorOptionToolPanel) ref;
        panel.setPipetteColor();
    }

    /**
     * The cast runs before the check, so a ref of the wrong type throws even when no COLOR state
     * is present.
     */
    private static void dispatchPipetteUpdate(final StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final ColorOptionToolPanel panel = (ColorOptionToolPanel) ref;

        // With no COLOR state nothing is posted, and the panel is first updated by the next COLOR
        // event through the table.
        if (stateSettings.hasState("ColorPipetteState.COLOR")) {
            // The call is posted instead of made directly, so the replay reaches the panel on the
            // main thread like the table entry does.
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.setPipetteColor();
                }
            });
        }

    }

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
