/*
 * Forwards two editor state changes to a TextLayerRenderer: a horizontal flip change goes straight
 * to onTransformSettingsChanged, and a world transformation change goes to
 * onWorldTransformationChanged through the main-thread map. Each handler reads the current state
 * object from the StateAccessor it is given, not from the event. The registry data lives in static
 * maps, so every instance hands out the same handlers. initCall replays both changes once when
 * their states are present, keeping the same thread split as the event maps.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class FlipTransformLayer implements CallbackRegistry {

    /**
     * Holds handlers that are meant to run on the caller's thread. The key strings are the same
     * ones that applyCurrentState passes to hasState, so a key renamed here must be renamed there
     * too.
     */
    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP",
                (ThreadCall) FlipTransformLayer::applyHorizontalFlip);

        mainThreadCalls = new HashMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION",
                (ThreadCall) FlipTransformLayer::notifyWorldTransformation);


        workerThreadCalls = new HashMap<>();

        // A lambda that only forwards to applyCurrentState, so that the first sync uses the same
        // code path for any later edits.
        initCall = (stateAccessor, songLayerRenderer, boolChanges)
                -> applyCurrentState(stateAccessor, songLayerRenderer, boolChanges);
    }

    private static void applyHorizontalFlip(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        // The cast fixes the precondition for every handler in this class: the renderer must be a
        // TextLayerRenderer, or a ClassCastException is thrown.
        final TextLayerRenderer layer = (TextLayerRenderer) layerRenderer;
        TransformSettings transformSettings = stateAccessor.getState(TransformSettings.class);
        layer.onTransformSettingsChanged(transformSettings);
    }

    private static void notifyWorldTransformation(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges
    ) {
        TextLayerRenderer layer = (TextLayerRenderer) layerRenderer;
        EditorShowState editorShowState = stateAccessor.getState(EditorShowState.class);
        layer.onWorldTransformationChanged(editorShowState);
    }

    private static void applyCurrentState(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges
    ) {
        final TextLayerRenderer layer = (TextLayerRenderer) layerRenderer;

        // The world transformation is posted with runOnMainThread because its event handler is
        // registered in mainThreadCalls. The flip is applied directly because its handler sits in
        // synchronyCalls. If neither state is present, nothing is called.
        if (stateAccessor.hasState("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    layer.onWorldTransformationChanged(stateAccessor.getState(EditorShowState.class));
                }
            });
        }

        if (stateAccessor.hasState("TransformSettings.HORIZONTAL_FLIP")) {
            layer.onTransformSettingsChanged(stateAccessor.getState(TransformSettings.class));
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
