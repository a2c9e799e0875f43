package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.TextLayerRenderer;
import ly.img.android.pesdk.backend.layer.TextLayerRendererCalls;

public class ImageLayerRegistry {
    /**
     * There is one entry, created when this class initializes.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(TextLayerRenderer.class, new TextLayerRendererCalls());
    }
}
