/*
 * Maps three Rox image operations (adjust, clarity and sharpness) to CallbackRegistry instances.
 * The static block creates each once, and every lookup of that exact class shares it.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperationCalls;

public class RoxEffectRegistry {
    /**
     * Because the map is public, static and mutable, any caller can add or replace entries after
     * initialization.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(RoxAdjustOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperationCalls());
        factories.put(RoxClarityOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxClarityOperationCalls());
        factories.put(RoxSharpnessOperation.class, new RoxSharpnessOperationCalls());
    }
}
