package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayerCalls;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayer;

public class StickerLayerRegistry {
    /**
     * The image sticker layer (ImageStickerGlLayer) and its calls (ImageStickerGlLayerCalls), both backend.layer classes.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ImageStickerGlLayer.class, new ImageStickerGlLayerCalls());
    }
}
