/*
 * Maps the transform tool panel class to one TransformToolPanelCalls instance, built once during
 * class initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanelCalls;

public class TransformToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(TransformToolPanel.class, new TransformToolPanelCalls());
    }
}
