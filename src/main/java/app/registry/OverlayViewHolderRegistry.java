/*
 * Maps a UI view holder and a backend layer to CallbackRegistry instances. The OverlayLayer key is
 * paired with OverlayLayer2, which therefore has to be a CallbackRegistry.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public class OverlayViewHolderRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(OverlayViewHolder.class, new ly.img.android.pesdk.ui.viewholder.OverlayViewHolderCalls());
        factories.put(ly.img.android.pesdk.backend.layer.OverlayLayer.class, new ly.img.android.pesdk.backend.layer.OverlayLayer2());
    }
}
