package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.FocusLayer;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

public class LayerOperationRegistry {
    /**
     * One map holds both the layer class FocusLayer and RoxFocusOperation; get returns null for any
     * other class.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(FocusLayer.class, new ly.img.android.pesdk.backend.layer.FocusLayerCalls());
        factories.put(RoxFocusOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFocusOperationCalls());
    }
}
