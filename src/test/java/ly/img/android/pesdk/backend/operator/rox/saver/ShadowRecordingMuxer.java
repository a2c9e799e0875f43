package ly.img.android.pesdk.backend.operator.rox.saver;

import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * Robolectric's MediaMuxer (ShadowMediaMuxer writes the sample bytes to the file) that also keeps,
 * for a test, the tracks added (their format keys) and each sample written (track, size, time).
 */
@Implements(MediaMuxer.class)
public class ShadowRecordingMuxer extends ShadowMediaMuxer {
    public static final class Sample {
        public final int track;
        public final int size;
        public final long timeUs;

        Sample(int track, int size, long timeUs) {
            this.track = track;
            this.size = size;
            this.timeUs = timeUs;
        }
    }

    /** The format of each track added, by track index. */
    public static final Map<Integer, Map<String, Object>> tracks = Collections.synchronizedMap(new HashMap<>());
    public static final List<Sample> samples = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
        Map<String, Object> format = new HashMap<>();
        for (int i = 0; i < keys.length; i++) format.put(keys[i], values[i]);
        tracks.put(index, format);
        return index;
    }

    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
        samples.add(new Sample(trackIndex, size, timeUs));
        ShadowMediaMuxer.nativeWriteSampleData(nativeObject, trackIndex, buffer, offset, size, timeUs, flags);
    }
}
