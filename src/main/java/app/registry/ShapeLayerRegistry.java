package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.d0_2;
import ly.img.android.pesdk.backend.layer.y0_2;

public class ShapeLayerRegistry {
    /**
     * There is one entry, keyed by the exact class y0_2.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // This d0_2 comes from backend.layer, unlike the operator.rox d0_2 in
        // BackendStateRegistry.
        factories.put(y0_2.class, new d0_2());
    }
}
