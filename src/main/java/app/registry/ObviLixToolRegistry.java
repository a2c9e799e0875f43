/*
 * Maps the ObviLix option tool panel class to one ObviLixOptionCalls instance, built once during
 * class initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionCalls;

public class ObviLixToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(ObviLixOptionToolPanel.class, new ObviLixOptionCalls());
    }
}
