package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.layer.u0_2;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

public class LayerOperationRegistry {
    /**
     * One map holds both the layer class u0_2 and RoxFocusOperation; get returns null for any
     * other class.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(u0_2.class, new ly.img.android.pesdk.backend.layer.g_2());
        factories.put(RoxFocusOperation.class, new ly.img.android.pesdk.backend.operator.rox.t_2());
    }
}
