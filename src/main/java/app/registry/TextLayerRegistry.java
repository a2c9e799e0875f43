package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.w0_2;

public class TextLayerRegistry {
    /**
     * There is one entry, keyed by the exact class w0_2.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(w0_2.class, new ly.img.android.pesdk.backend.layer.FlipTransformLayer());
    }
}
