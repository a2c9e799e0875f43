/*
 * Maps two filter operations from different packages, the preview GL filter and the Rox filter, to
 * their CallbackRegistry instances. The static initializer creates both once, and lookups use the
 * exact class.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

public class FilterOperationRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(GlFilterOperation.class, new ly.img.android.pesdk.backend.operator.preview.GlFilterCallRegistry());
        factories.put(RoxFilterOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFilterOperationCalls());
    }
}
