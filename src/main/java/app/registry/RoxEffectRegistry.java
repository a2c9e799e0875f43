package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.j0_2;

public class RoxEffectRegistry {
    /**
     * The adjust, clarity and sharpness operations have one exact entry each; any other operation
     * class gets null from get.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // c_2 and f_2 are both in operator.rox, the same package as the imported j0_2.
        factories.put(RoxAdjustOperation.class, new ly.img.android.pesdk.backend.operator.rox.c_2());
        factories.put(RoxClarityOperation.class, new ly.img.android.pesdk.backend.operator.rox.f_2());
        factories.put(RoxSharpnessOperation.class, new j0_2());
    }
}
