/*
 * Routes filter-setting events to GlFilterOperation. The static maps tie event names to handlers,
 * and each handler present casts the receiver to GlFilterOperation and marks it dirty, so its next
 * onProcess redraws. Because the maps are static, every registry instance returns the same shared
 * maps; the main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class GlFilterCallRegistry implements CallbackRegistry {
    private final static HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private final static HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
    private final static HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
    static {
        // A filter change and an intensity change both lead to the same redraw. A receiver of any
        // other type throws ClassCastException.
        synchronyCalls.put("FilterSettings.FILTER", GlFilterCallRegistry::onFilterChanged);
        synchronyCalls.put("FilterSettings.INTENSITY", GlFilterCallRegistry::onIntensityChanged);
    }

    private static void onFilterChanged(StateAccessor stateList, Object receiver, boolean fromUI) {
        GlFilterOperation o = (GlFilterOperation) receiver;
        o.flagAsDirty();
    }

    private static void onIntensityChanged(StateAccessor stateList, Object receiver, boolean fromUI) {
        GlFilterOperation o = (GlFilterOperation) receiver;
        o.flagAsDirty();
    }

    private static ThreadCall initCall = GlFilterCallRegistry::initCallback;

    /**
     * At init the operation is marked dirty only if either filter key is already present in the
     * state accessor.
     */
    private static void initCallback(StateAccessor stateList, Object receiver, boolean fromUI) {
        GlFilterOperation o = (GlFilterOperation) receiver;
        if (stateList.hasState("FilterSettings.FILTER") || stateList.hasState("FilterSettings.INTENSITY")) {
            o.flagAsDirty();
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
