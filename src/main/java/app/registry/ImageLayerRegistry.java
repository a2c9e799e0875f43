/*
 * Maps the image sticker GL layer class to a single ImageStickerGlLayerCalls instance, created in
 * the static block at class initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayer;
import ly.img.android.pesdk.backend.layer.ImageStickerGlLayerCalls;

public class ImageLayerRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ImageStickerGlLayer.class, new ImageStickerGlLayerCalls());
    }
}
