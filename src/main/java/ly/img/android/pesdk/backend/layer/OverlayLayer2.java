/*
 * Maps overlay settings changes to one of two actions on an OverlayLayer. Intensity and blend mode
 * changes call renderNow. Backdrop changes, reverted overlay state and export completion call
 * resetAndRender. Every handler is registered in synchronyCalls, and the main-thread and worker
 * maps are left empty. initCall checks the same five keys, so a freshly attached layer ends up in
 * the state the individual events would have produced.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class OverlayLayer2 implements CallbackRegistry {

    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {
        // The five keys split into a light path (renderNow) and a full reset path
        // (resetAndRender). A new key must also be added to the matching hasState group in
        // applyCurrentState.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", (ThreadCall) OverlayLayer2::onExportDone);
        synchronyCalls.put("OverlaySettings.BACKDROP", (ThreadCall) OverlayLayer2::onBackdropChanged);
        synchronyCalls.put("OverlaySettings.BLEND_MODE", (ThreadCall) OverlayLayer2::onBlendModeChanged);
        synchronyCalls.put("OverlaySettings.INTENSITY", (ThreadCall) OverlayLayer2::onIntensityChanged);
        synchronyCalls.put("OverlaySettings.STATE_REVERTED", (ThreadCall) OverlayLayer2::onStateReverted);


        mainThreadCalls = new HashMap<>();

        workerThreadCalls = new HashMap<>();

        initCall = (stateAccessor, layerRenderer, boolChanges)
                -> applyCurrentState(stateAccessor, layerRenderer, boolChanges);
    }

    private static void onExportDone(StateAccessor stateAccessorImpl,
                                     Object layerRenderer, boolean boolChanges) {
        ((OverlayLayer) layerRenderer).resetAndRender();
    }

    private static void onBackdropChanged(StateAccessor stateAccessorImpl,
                                          Object layerRenderer, boolean boolChanges) {
        ((OverlayLayer) layerRenderer).resetAndRender();
    }

    private static void onBlendModeChanged(StateAccessor stateAccessorImpl,
                                           Object layerRenderer, boolean boolChanges) {
        ((OverlayLayer) layerRenderer).renderNow();
    }

    private static void onIntensityChanged(StateAccessor stateAccessorImpl,
                                           Object layerRenderer, boolean boolChanges) {
        ((OverlayLayer) layerRenderer).renderNow();
    }

    private static void onStateReverted(StateAccessor stateAccessorImpl,
                                        Object layerRenderer, boolean boolChanges) {
        ((OverlayLayer) layerRenderer).resetAndRender();
    }

    private static void applyCurrentState(
            StateAccessor stateAccessorImpl,
            Object layerRenderer,
            boolean boolChanges
    ) {
        // The renderer must be an OverlayLayer. Every handler here casts to it, and any other type
        // throws a ClassCastException.
        final OverlayLayer layer = (OverlayLayer) layerRenderer;

        // Both groups are tested independently, so both calls can happen, with renderNow first.
        // For example, if INTENSITY and BACKDROP are both present, renderNow runs and then
        // resetAndRender. Two keys in the same group still give a single call.
        if (stateAccessorImpl.hasState("OverlaySettings.INTENSITY") ||
                stateAccessorImpl.hasState("OverlaySettings.BLEND_MODE")) {
            layer.renderNow();
        }
        // These three keys all lead to resetAndRender, matching onBackdropChanged, onStateReverted
        // and onExportDone.
        if (stateAccessorImpl.hasState("OverlaySettings.STATE_REVERTED") ||
                stateAccessorImpl.hasState("OverlaySettings.BACKDROP") ||
                stateAccessorImpl.hasState("EditorSaveState.EXPORT_DONE")) {
            layer.resetAndRender();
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
