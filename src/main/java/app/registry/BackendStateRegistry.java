/*
 * Collects backend classes into one static map from Class to a CallbackRegistry instance: the GL
 * surface and editor views, layers, state models and Rox operations. The static block fills the
 * map the first time the class is initialized. Each value is a single instance that every lookup
 * shares. Keys are exact classes, so HashMap.get finds no entry for a subclass of a listed type.
 * The field is public and mutable, so callers can add or replace entries after initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.CropOverlayLayer;
import ly.img.android.pesdk.backend.layer.TransformRotationLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperationCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperationCalls;
import state.EditorShowStateCalls;
import state.HistoryStateCalls;
import state.TransformSettingsCalls;

public class BackendStateRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ly.img.android.opengl.egl.GlSurfaceView.class, new ly.img.android.opengl.egl.GlSurfaceViewCalls());
        // In this entry and the next two, the value is a layer class, so that class must be a
        // CallbackRegistry for put to compile.
        factories.put(CropOverlayLayer.class, new TransformRotationLayer());
        // The key is the base class GlLayerBase itself, so a lookup with a concrete layer's class
        // misses this entry.
        factories.put(ly.img.android.pesdk.backend.layer.base.GlLayerBase.class, new ly.img.android.pesdk.backend.layer.base.WorldTransformLayer());
        factories.put(ly.img.android.pesdk.backend.layer.base.WorldRectLayer.class, new ly.img.android.pesdk.backend.layer.base.TransformStateLayer());
        factories.put(ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.class, new ly.img.android.pesdk.backend.model.state.BackgroundRemovalStateCalls());
        // EditorShowState, HistoryState and TransformSettings take handlers from the state
        // package, while the other state models use handler classes in the model's own package.
        factories.put(EditorShowState.class, new EditorShowStateCalls());
        factories.put(HistoryState.class, new HistoryStateCalls());
        factories.put(LayerListSettings.class, new ly.img.android.pesdk.backend.model.state.LayerListSettingsCalls());
        factories.put(LoadState.class, new ly.img.android.pesdk.backend.model.state.LoadStateCalls());
        factories.put(TransformSettings.class, new TransformSettingsCalls());
        factories.put(VideoState.class, new ly.img.android.pesdk.backend.model.state.VideoStateCalls());
        factories.put(RoxCropMaskOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperationCalls());
        factories.put(RoxLayerCombineOperation.class, new RoxLayerCombineOperationCalls());
        factories.put(RoxLoadOperation.class, new RoxLoadOperationCalls());
        factories.put(RoxScreenOperation.class, new RoxScreenOperationCalls());
        factories.put(RoxWatermarkOperation.class, new RoxWatermarkOperationCalls());
        factories.put(ly.img.android.pesdk.backend.views.EditorView.class, new ly.img.android.pesdk.backend.views.EditorViewCalls());
        // A second put with an existing key would replace the first; every key in this block is
        // distinct, so all eighteen entries remain.
        factories.put(ly.img.android.pesdk.backend.views.abstracts.UiTextureView.class,
                new ly.img.android.pesdk.backend.views.abstracts.UiTextureViewCalls());
    }
}
