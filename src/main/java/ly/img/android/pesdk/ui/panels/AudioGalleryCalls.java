/*
 * Forwards three editor show-state events, PAUSE, RESUME and SHUTDOWN, to an AudioGalleryToolPanel
 * that the registry passes in as an untyped reference. Each synchrony-map entry wraps one private
 * static handler, which casts the reference and calls s for PAUSE, t for RESUME and u for
 * SHUTDOWN. The main-thread and worker-thread maps stay empty. Every table is static, built once
 * when the class loads, and the getters return it as is.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Routes editor lifecycle events to an {@link AudioGalleryToolPanel}.
 */
public class AudioGalleryCalls implements CallbackRegistry {

    /**
     * All three maps are keyed by event name strings, and an event name that no map holds gets no
     * call from this class.
     */
    private static final HashMap<String, CallbackRegistry.ThreadCall> mainThreadCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> synchronyCalls;
    private static final HashMap<String, CallbackRegistry.ThreadCall> workerThreadCalls;

    private static ThreadCall initCall;

    static {
        // Each anonymous ThreadCall only forwards its three arguments, so the link from key to
        // panel method is set by the handler it names.
        synchronyCalls = new HashMap<>();
        synchronyCalls.put("EditorShowState.PAUSE", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onEditorPause(stateAccessor, ref, isDispatched);
            }
        });

        synchronyCalls.put("EditorShowState.RESUME", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onEditorResume(stateAccessor, ref, isDispatched);
            }
        });

        synchronyCalls.put("EditorShowState.SHUTDOWN", new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                onEditorShutdown(stateAccessor, ref, isDispatched);
            }
        });

        mainThreadCalls = new HashMap<>();

        workerThreadCalls = new HashMap<>();

        initCall = new ThreadCall() {
            @Override
            public void call(StateAccessor stateAccessor, Object ref, boolean isDispatched) {
                dispatchInit(stateAccessor, ref, isDispatched);
            }
        };
    }

    /**
     * The cast throws ClassCastException if ref is not an AudioGalleryToolPanel, so the registry
     * must pair these tables with that panel type, and the same holds for every handler below.
     */
    private static void onEditorPause(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final AudioGalleryToolPanel panel = (AudioGalleryToolPanel) ref;
        panel.s();
    }

    private static void onEditorResume(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final AudioGalleryToolPanel panel = (AudioGalleryToolPanel) ref;
        panel.t();
    }

    private static void onEditorShutdown(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final AudioGalleryToolPanel panel = (AudioGalleryToolPanel) ref;
        panel.u();
    }

    private static void dispatchInit(StateAccessor stateSettings, Object ref, boolean isDispatched) {
        final AudioGalleryToolPanel panel = (AudioGalleryToolPanel) ref;
    }

    /**
     * Returns the static map itself rather than a copy, so an entry put by any caller is seen
     * through every instance.
     */
    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallbackRegistry.ThreadCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }


	@NonNull
	@Override
	public CallbackRegistry.ThreadCall getInitCall() {
		return initCall;
	}
}
