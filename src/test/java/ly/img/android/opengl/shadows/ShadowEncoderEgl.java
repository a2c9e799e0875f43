/*
 * The shadow keeps two kinds of state. A static identity map links each window surface to the
 * window object it was created for; eglCreateWindowSurface fills it and eglDestroySurface empties
 * it. Per thread, eglMakeCurrent records the current display and surfaces. eglSwapBuffers looks
 * the surface up, converts its presentation time from nanoseconds to microseconds and queues a
 * frame before delegating the swap. A surface's window and time entries are dropped only when it
 * goes through eglDestroySurface.
 */
package ly.img.android.opengl.shadows;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Robolectric's EGL14 stand-in (ShadowEGL14: every call succeeds) plus what a window surface of an
 * encoder needs: the display and surfaces current on the calling thread, and a swap that hands the
 * frame to the encoder behind the window ({@link ShadowEncoderCodec#queueFrame}), stamped with the
 * time set by eglPresentationTimeANDROID ({@link ShadowEglExt}). Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(EGL14.class)
public class ShadowEncoderEgl extends ShadowEGL14 {
    /**
     * Keys compare by identity rather than by equals, and the synchronized wrapper gives calls on
     * any thread one shared map.
     */
    private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final ThreadLocal<EGLDisplay> currentDisplay = new ThreadLocal<>();
    private static final ThreadLocal<EGLSurface[]> currentSurfaces = new ThreadLocal<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        // A failed creation returns null and is not recorded.
        if (surface != null) windows.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        boolean done = ShadowEGL14.eglMakeCurrent(display, draw, read, context);
        if (done) {
            // State changes only on success; a null context clears both values, so the getters
            // then return null.
            currentDisplay.set(context == null ? null : display);
            currentSurfaces.set(context == null ? null : new EGLSurface[] {draw, read});
        }
        return done;
    }

    @Implementation
    protected static EGLDisplay eglGetCurrentDisplay() {
        return currentDisplay.get();
    }

    @Implementation
    protected static EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface[] surfaces = currentSurfaces.get();
        if (surfaces == null) return null;
        // EGL_READ picks the read surface; any other value picks the draw surface.
        return readdraw == EGL14.EGL_READ ? surfaces[1] : surfaces[0];
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        if (window != null) {
            // For example, 33_366_666 ns becomes 33_366 µs; queueFrame's result is ignored, and
            // the swap is delegated either way.
            ShadowEncoderCodec.queueFrame(window, ShadowEglExt.presentationTimeNs(surface) / 1000);
        }
        return ShadowEGL14.eglSwapBuffers(display, surface);
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        Object window = windows.remove(surface);
        if (window != null) ShadowEncoderCodec.releaseSurface(window);
        // The stored time is dropped for every surface, not only window surfaces, and true is
        // returned without calling ShadowEGL14.
        ShadowEglExt.forget(surface);
        return true;
    }
}
