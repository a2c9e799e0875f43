package ly.img.android.pesdk.backend.decoder.sound;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** An AudioTrack whose minimum buffer grows with the channel count, as a device's does. */
@Implements(AudioTrack.class)
public class ChannelSizedAudioTrack extends ShadowAudioTrack {
    /** Bytes of 1024 16-bit frames. */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return 1024 * 2 * channelCount;
    }
}
