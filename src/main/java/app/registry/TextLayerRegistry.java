package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.TextLayerRenderer;

public class TextLayerRegistry {
    /**
     * There is one entry, keyed by the exact class TextLayerRenderer.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(TextLayerRenderer.class, new ly.img.android.pesdk.backend.layer.FlipTransformLayer());
    }
}
