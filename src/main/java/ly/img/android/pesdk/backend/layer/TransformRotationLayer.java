/*
 * Keeps a CropOverlayLayer in step with the editor. A world transformation change is applied at
 * once through the synchrony map. Aspect and rotation changes run on the main thread and call
 * refresh and invalidateUI respectively. The registry maps are static and shared by every
 * instance. initCall replays all three keys in the same way: the transformation is applied
 * directly, and the other two are posted to the main thread.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class TransformRotationLayer implements CallbackRegistry {

    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {
        // The transformation is applied on the delivering thread, unlike the two entries below.
        synchronyCalls.put("EditorShowState.TRANSFORMATION",
                (ThreadCall) TransformRotationLayer::notifyWorldTransformation);

        mainThreadCalls = new HashMap<>();
        // The aspect and rotation handlers only touch the overlay's UI, and they are registered
        // for main-thread delivery. applyCurrentState reaches the same calls through
        // runOnMainThread.
        mainThreadCalls.put("TransformSettings.ASPECT",
                (ThreadCall) TransformRotationLayer::onAspectChanged);
        mainThreadCalls.put("TransformSettings.ROTATION",
                (ThreadCall) TransformRotationLayer::onRotationChanged);


        workerThreadCalls = new HashMap<>();

        initCall = (stateAccessor, cropOverlayLayer, changed) ->
                applyCurrentState(stateAccessor, cropOverlayLayer, changed);
    }

    private static void notifyWorldTransformation(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        EditorShowState editorShowState = stateAccessor.getState(EditorShowState.class);
        ((CropOverlayLayer) layerRenderer).applyWorldTransformation(editorShowState);
    }

    private static void onAspectChanged(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        ((CropOverlayLayer) layerRenderer).refresh();
    }

    private static void onRotationChanged(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        ((CropOverlayLayer) layerRenderer).invalidateUI();
    }

    private static void applyCurrentState(
            final StateAccessor stateAccessor,
            final Object layerRenderer,
            boolean boolChanges) {
        final CropOverlayLayer cropLayer = (CropOverlayLayer) layerRenderer;
        // Reads EditorShowState again at init time rather than caching it, so the layer gets
        // whatever transformation is current when initCall runs.
        if (stateAccessor.hasState("EditorShowState.TRANSFORMATION")) {
            cropLayer.applyWorldTransformation(stateAccessor.getState(EditorShowState.class));
        }
        if (stateAccessor.hasState("TransformSettings.ASPECT")) {
            // Each present key posts its own task. With TRANSFORMATION, ASPECT and ROTATION all
            // present, applyWorldTransformation runs immediately and two separate tasks are
            // posted, one for refresh and one for invalidateUI.
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    cropLayer.refresh();
                }
            });
        }
        if (stateAccessor.hasState("TransformSettings.ROTATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    cropLayer.invalidateUI();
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
