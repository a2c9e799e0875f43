/*
 * Turns frame and crop state changes into one or both of two repaint requests on a FrameLayer.
 * invalidateDrawing is used for aspect, crop translation and opacity. invalidateFrame is used for
 * frame config, frame scale and export completion. A crop rect change triggers both. All handlers
 * are registered in synchronyCalls. initCall reapplies the same mapping by checking each state key
 * once, so a layer that is set up later receives the same invalidations the events would have
 * caused.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class FrameTransformLayer implements CallbackRegistry {

    /**
     * Seven keys are registered, each to its own static handler. The key strings must match the
     * ones tested in applyCurrentState so that the initial sync and live events stay in step.
     */
    private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ThreadCall> mainThreadCalls;
    private static final HashMap<String, ThreadCall> workerThreadCalls;
    private static ThreadCall initCall;

    static {
        synchronyCalls.put("EditorSaveState.EXPORT_DONE",
                (ThreadCall) FrameTransformLayer::onExportDone);
        synchronyCalls.put("FrameSettings.FRAME_CONFIG",
                (ThreadCall) FrameTransformLayer::onFrameConfigChanged);
        synchronyCalls.put("FrameSettings.FRAME_OPACITY",
                (ThreadCall) FrameTransformLayer::onFrameOpacityChanged);
        synchronyCalls.put("FrameSettings.FRAME_SCALE",
                (ThreadCall) FrameTransformLayer::onFrameScaleChanged);
        synchronyCalls.put("TransformSettings.ASPECT",
                (ThreadCall) FrameTransformLayer::onAspectChanged);
        synchronyCalls.put("TransformSettings.CROP_RECT",
                (ThreadCall) FrameTransformLayer::onCropRectChanged);
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE",
                (ThreadCall) FrameTransformLayer::onCropRectTranslateChanged);


        // The main-thread and worker maps are left empty, so these invalidations run on whatever
        // thread delivers the synchrony calls.
        mainThreadCalls = new HashMap<>();

        workerThreadCalls = new HashMap<>();

        initCall = (stateAccessor, layerRenderer, boolChanges) -> applyCurrentState(stateAccessor, layerRenderer, boolChanges);
    }

    private static void onExportDone(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateFrame();
    }

    private static void onFrameConfigChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateFrame();
    }

    private static void onFrameOpacityChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateDrawing();
    }

    private static void onFrameScaleChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateFrame();
    }

    private static void onAspectChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateDrawing();
    }

    private static void onCropRectChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        // The crop rect is the only key here that changes both the drawn content and the frame
        // geometry, so it needs both invalidations.
        FrameLayer layer = ((FrameLayer) frameLayer);
        layer.invalidateDrawing();
        layer.invalidateFrame();
    }

    private static void onCropRectTranslateChanged(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        ((FrameLayer) frameLayer).invalidateDrawing();
    }

    private static void applyCurrentState(
            StateAccessor stateAccessorImpl,
            Object frameLayer,
            boolean boolChanges
    ) {
        FrameLayer layer = (FrameLayer) frameLayer;

        // The keys are grouped by which invalidation they need, so the call happens at most once
        // however many of them are set. For example, if both ASPECT and FRAME_OPACITY are present,
        // invalidateDrawing runs a single time.
        if (stateAccessorImpl.hasState("TransformSettings.ASPECT") ||
                stateAccessorImpl.hasState("TransformSettings.CROP_RECT") ||
                stateAccessorImpl.hasState("TransformSettings.CROP_RECT_TRANSLATE") ||
                stateAccessorImpl.hasState("FrameSettings.FRAME_OPACITY")
                ) {
            layer.invalidateDrawing();
        }

        // CROP_RECT appears in this group as well as the one above, which matches
        // onCropRectChanged. With only CROP_RECT present, invalidateDrawing runs first and then
        // invalidateFrame, the same order as the event handler.
        if (stateAccessorImpl.hasState("FrameSettings.FRAME_SCALE") ||
                stateAccessorImpl.hasState("FrameSettings.FRAME_CONFIG") ||
                stateAccessorImpl.hasState("TransformSettings.CROP_RECT") ||
                stateAccessorImpl.hasState("EditorSaveState.EXPORT_DONE")
                ) {
            layer.invalidateFrame();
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
