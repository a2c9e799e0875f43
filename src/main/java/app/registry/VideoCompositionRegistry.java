/*
 * Maps two audio decoder classes, the video composition settings state and the Rox video
 * composition operation to CallbackRegistry instances. The static block creates each value once at
 * class initialization, and get matches keys by exact class.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.backend.decoder.sound.$AudioCompositionPCMData_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.$AudioSourcePlayer_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperationCalls;

public class VideoCompositionRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // The names of the two audio accessor classes start with a dollar sign, which is a legal
        // Java identifier character. They are used here like any other CallbackRegistry value.
        factories.put(AudioCompositionPCMData.class, new $AudioCompositionPCMData_EventAccessor());
        factories.put(AudioSourcePlayer.class, new $AudioSourcePlayer_EventAccessor());
        factories.put(VideoCompositionSettings.class, new ly.img.android.pesdk.backend.model.state.VideoCompositionSettingsCalls());
        factories.put(RoxVideoCompositionOperation.class, new RoxVideoCompositionOperationCalls());
    }
}
