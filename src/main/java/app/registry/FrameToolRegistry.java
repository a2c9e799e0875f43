package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.s0_2;
import ly.img.android.pesdk.ui.panels.v0_2;

public class FrameToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // FrameOptionToolPanel and FrameToolPanel are looked up separately; neither falls back to
        // the other.
        factories.put(FrameOptionToolPanel.class, new s0_2());
        factories.put(FrameToolPanel.class, new v0_2());
    }
}
