/*
 * Forwards world transformation changes to a GlLayerBase on the main thread only. The single
 * handler is in mainThreadCalls, and initCall posts the same call through runOnMainThread when the
 * state is present. Both paths read EditorShowState from the accessor at the time they run. The
 * static maps are shared by every instance.
 */
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class WorldTransformLayer implements CallbackRegistry {
    /**
     * This map stays empty. Compared with TransformStateLayer, the same key is registered in
     * mainThreadCalls here instead of synchronyCalls.
     */
    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {
        mainThreadCalls = new HashMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION",
                (ThreadCall) WorldTransformLayer::notifyWorldTransformation);

        workerThreadCalls = new HashMap<>();

        initCall = (stateAccessor, songLayerRenderer, boolChanges)
                -> applyCurrentState(stateAccessor, songLayerRenderer, boolChanges);
    }

    private static void notifyWorldTransformation(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        ((GlLayerBase) layerRenderer).onWorldTransformationChanged(
                stateAccessor.getState(EditorShowState.class));
    }

    private static void applyCurrentState(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        final GlLayerBase layer = (GlLayerBase) layerRenderer;

        // The call is posted rather than made directly, which keeps the initial sync on the same
        // thread as the mainThreadCalls handler. The state is read inside the task, so it reflects
        // the value when the task runs rather than when it was posted.
        if (stateAccessor.hasState("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    layer.onWorldTransformationChanged(stateAccessor.getState(EditorShowState.class));
                }
            });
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
