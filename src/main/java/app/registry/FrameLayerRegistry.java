/*
 * Maps the frame layer and the frame settings state to CallbackRegistry instances. FrameLayer's
 * value is FrameTransformLayer, which must itself be a CallbackRegistry.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.FrameLayer;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import state.FrameSettingsCalls;

public class FrameLayerRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(FrameLayer.class, new ly.img.android.pesdk.backend.layer.FrameTransformLayer());
        factories.put(FrameSettings.class, new FrameSettingsCalls());
    }
}
