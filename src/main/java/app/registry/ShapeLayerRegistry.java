package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayerCalls;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayer;

public class ShapeLayerRegistry {
    /**
     * There is one entry, keyed by the exact class ImageStickerGlLayer.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ImageStickerGlLayer.class, new ImageStickerGlLayerCalls());
    }
}
