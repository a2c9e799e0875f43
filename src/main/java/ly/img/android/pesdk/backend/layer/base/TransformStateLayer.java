/*
 * Delivers the editor's world transformation to a WorldRectLayer. A single synchrony handler
 * covers live changes, and initCall does the same once at start when that state is present. The
 * main-thread and worker maps are left empty. The maps are static, so all instances share them.
 */
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class TransformStateLayer implements CallbackRegistry {

    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {

        synchronyCalls.put("EditorShowState.TRANSFORMATION",
                (ThreadCall) TransformStateLayer::notifyWorldTransformation);


        mainThreadCalls = new HashMap<>();


        workerThreadCalls = new HashMap<>();

        initCall = (stateAccessor, layerRenderer, boolChanges)
                -> applyCurrentState(stateAccessor, layerRenderer, boolChanges);
    }

    /**
     * WorldRectLayer.applyWorldTransformation copies the canvas matrix into worldTransform,
     * returns the pooled matrix, and posts a UI invalidation. Calling it here on the delivering
     * thread is therefore enough to trigger a redraw.
     */
    private static void notifyWorldTransformation(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        ((WorldRectLayer) layerRenderer).applyWorldTransformation(
                stateAccessor.getState(EditorShowState.class));
    }

    private static void applyCurrentState(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        final WorldRectLayer layer = (WorldRectLayer) layerRenderer;

        // If no transformation state exists yet, the layer keeps its initial worldTransform until
        // the first TRANSFORMATION event arrives.
        if (stateAccessor.hasState("EditorShowState.TRANSFORMATION")) {
            layer.applyWorldTransformation(
                    stateAccessor.getState(EditorShowState.class));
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
