package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.a1_2;
import ly.img.android.pesdk.backend.layer.l0_2;

public class ImageLayerRegistry {
    /**
     * There is one entry, created when this class initializes.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(a1_2.class, new l0_2());
    }
}
