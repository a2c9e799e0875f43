package ly.img.android.opengl.shadows;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * EGLExt under Robolectric (natives that do nothing): eglPresentationTimeANDROID keeps the time of
 * the next frame of a surface, which {@link ShadowEncoderEgl} hands to the encoder on the swap.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(EGLExt.class)
public class ShadowEglExt {
    private static final Map<EGLSurface, Long> times = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
        times.put(surface, timeNs);
        return true;
    }

    /** The time set for the next frame of [surface] (nanoseconds), 0 if none was set. */
    static long presentationTimeNs(EGLSurface surface) {
        Long time = times.get(surface);
        return time == null ? 0L : time;
    }

    static void forget(EGLSurface surface) {
        times.remove(surface);
    }
}
