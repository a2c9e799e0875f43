/*
 * Maps the image filter view holder class to one CallbackRegistry instance, created once when the
 * class is initialized.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public class ImageFilterRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ImageFilterViewHolder.class, new ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolderCalls());
    }
}
