/*
 * Maps the text option tool panel class to one TextOptionToolPanelCalls instance, built once
 * during class initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanelCalls;

public class TextOptionToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(TextOptionToolPanel.class, new TextOptionToolPanelCalls());
    }
}
