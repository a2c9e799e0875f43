package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.TextLayerRendererCalls;
import ly.img.android.pesdk.backend.layer.TextLayerRenderer;

/**
 * Maps TextLayerRenderer to a TextLayerRendererCalls instance. TextLayerRegistry maps the same
 * class to a different value, so the result depends on which map a caller reads.
 */
public class ZLayerRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(TextLayerRenderer.class, new TextLayerRendererCalls());
    }
}
