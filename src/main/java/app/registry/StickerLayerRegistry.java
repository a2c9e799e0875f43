package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.a0_2;
import ly.img.android.pesdk.backend.layer.x0_2;

public class StickerLayerRegistry {
    /**
     * x0_2 and a0_2 here are both backend.layer classes, not their operator.rox namesakes.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(x0_2.class, new a0_2());
    }
}
