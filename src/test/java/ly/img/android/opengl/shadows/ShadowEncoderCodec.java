package ly.img.android.opengl.shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stands in for the GPU side of an encoder's input surface under Robolectric, whose MediaCodec
 * hands out no input surface (a native call) and so never gets a frame of a surface encoder.
 * {@link #createInputSurface} gives a Surface bound to its codec; each frame swapped on an EGL
 * window surface made from it ({@link ShadowEncoderEgl}) enters the codec as one input buffer,
 * stamped with the time given to eglPresentationTimeANDROID ({@link ShadowEglExt}), and
 * {@link #signalEndOfInputStream} queues the end of the stream. The pixels stay with the GPU
 * stand-in ({@link ShadowGpu}, blank), so a frame's buffer holds zeros. Everything else is
 * Robolectric's ShadowMediaCodec (encoders come from ShadowMediaCodec.addEncoder and
 * ShadowMediaCodecList). Registered in src/test/resources/robolectric.properties.
 */
@Implements(MediaCodec.class)
public class ShadowEncoderCodec extends ShadowMediaCodec {
    /** The bytes queued for one frame (at most the codec's input buffer size). */
    public static final int FRAME_BYTES = 64;

    private static final Map<Object, MediaCodec> inputSurfaces = Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaCodec codec;

    private long lastFrameTimeUs = 0;

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(false));
        inputSurfaces.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(codec, lastFrameTimeUs, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Hands a frame swapped on [window] to the encoder whose input surface it is.
     *
     * @return false if [window] is no encoder's input surface or the encoder took no input.
     */
    static boolean queueFrame(Object window, long timeUs) {
        MediaCodec codec = inputSurfaces.get(window);
        if (codec == null) return false;
        ShadowEncoderCodec shadow = org.robolectric.shadow.api.Shadow.extract(codec);
        shadow.lastFrameTimeUs = timeUs;
        return queue(codec, timeUs, FRAME_BYTES, 0);
    }

    /** Forgets a released input surface. */
    static void releaseSurface(Object window) {
        inputSurfaces.remove(window);
    }

    private static boolean queue(MediaCodec codec, long timeUs, int size, int flags) {
        int index;
        // As a device's input surface does, a frame waits (up to 2 s) for the encoder to free an
        // input buffer instead of being dropped while the drain is behind.
        long deadline = System.currentTimeMillis() + 2000;
        try {
            while ((index = codec.dequeueInputBuffer(0)) < 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(1);
            }
        } catch (IllegalStateException e) {
            // Stopped or released: the frame is lost, as it would be on a device.
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (index < 0) return false;
        ByteBuffer buffer = codec.getInputBuffer(index);
        int bytes = Math.min(size, buffer.capacity());
        buffer.clear();
        buffer.put(new byte[bytes]);
        codec.queueInputBuffer(index, 0, bytes, timeUs, flags);
        return true;
    }
}
