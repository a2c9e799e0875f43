/*
 * Maps the frame tool panel and the frame option panel to their CallbackRegistry instances. Both
 * are created once by the static initializer and shared by every lookup of that exact class.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionPanelCalls;
import ly.img.android.pesdk.ui.panels.FrameToolPanelCalls;

public class FrameToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(FrameOptionToolPanel.class, new FrameOptionPanelCalls());
        factories.put(FrameToolPanel.class, new FrameToolPanelCalls());
    }
}
