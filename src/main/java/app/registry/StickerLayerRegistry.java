package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.d0_2;
import ly.img.android.pesdk.backend.layer.y0_2;

public class StickerLayerRegistry {
    /**
     * The image sticker layer (y0_2) and its calls (d0_2), both backend.layer classes.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(y0_2.class, new d0_2());
    }
}
