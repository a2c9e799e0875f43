/*
 * Connects AudioPlayWindowSliderView to audio and video state. Selecting another audio overlay, a
 * main-thread event, makes the view reload its source from that overlay. Moves of the audio start,
 * changes of the trim start or end, and presentation time changes are synchrony events that only
 * redraw the waveform. The init call also only redraws and does not load a source.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Callback registry of AudioPlayWindowSliderView (app.registry.AudioToolRegistry): another audio
 * overlay makes it load that waveform; a move of the audio start, a change of the trim or of the
 * shown time redraws it.
 */
public class AudioPlayWindowSliderViewCalls implements CallbackRegistry {
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, ThreadCall> workerThreadCalls = new HashMap<>();
  /**
   * Assigned in the static block at the end, after the three maps above are created.
   */
  private static final ThreadCall initCall;

  public AudioPlayWindowSliderViewCalls() {
  }

  /**
   * The only handler that changes what the view shows; it runs on overlay selection alone.
   */
  private static void updateAudioSource(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioPlayWindowSliderView) component).updateAudioSourceFromOverlay();
  }

  /**
   * Shared by all four timing keys and by the init call, so each of those events costs just a
   * redraw.
   */
  private static void redraw(StateAccessor stateAccessor, Object component, boolean isDeferredState) {
    ((AudioPlayWindowSliderView) component).invalidateWaveform();
  }

  @Override
  @NonNull
  public ThreadCall getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    // The main-thread map has this single entry; source loading is not driven from the other maps.
    mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", AudioPlayWindowSliderViewCalls::updateAudioSource);
    // These four keys share one handler, so another timing event that only needs a redraw takes
    // one more put with redraw.
    synchronyCalls.put("AudioOverlaySettings.START_TIME", AudioPlayWindowSliderViewCalls::redraw);
    synchronyCalls.put("TrimSettings.START_TIME", AudioPlayWindowSliderViewCalls::redraw);
    synchronyCalls.put("TrimSettings.END_TIME", AudioPlayWindowSliderViewCalls::redraw);
    synchronyCalls.put("VideoState.PRESENTATION_TIME", AudioPlayWindowSliderViewCalls::redraw);
    // A new view is redrawn from the current state without reloading the overlay's audio source.
    initCall = AudioPlayWindowSliderViewCalls::redraw;
  }
}
