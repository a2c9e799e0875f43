/*
 * Routes playback, seek, source and export events to a RoxVideoCompositionOperation. The synchrony
 * map carries eight keys: four pause audio, one resets the player, one advances a frame, and
 * export start pauses audio and resets the frame. The worker map carries three keys: resuming the
 * show, reacting to a changed video list and a deferred resume after export. The init callback
 * resets the player when a source is already present. The tables are static and shared by every
 * instance, and the main-thread map stays empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;

public class RoxVideoCompositionOperationCalls implements CallbackRegistry {

  /**
   * Built once as a two-argument StateAccessor.StateCallback, not a ThreadCall. It is what
   * exportDoneDelayed hands to dispatch.
   */
  private static final StateAccessor.StateCallback renderCall = RoxVideoCompositionOperationCalls::renderOperation;
  private static final HashMap<String, ThreadCall> synchronyCalls = new HashMap<>();
  private static final HashMap<String,ThreadCall> mainThreadCalls;
  private static final HashMap<String,ThreadCall> workerThreadCalls;
  private static ThreadCall initCall;

  static {
    // "EditorSaveState.EXPORT_DONE" is also registered in the worker map below. So the same key
    // both pauses audio here and schedules a deferred resume through exportDoneDelayed.
    synchronyCalls.put("EditorSaveState.EXPORT_DONE", RoxVideoCompositionOperationCalls::exportDone);
    synchronyCalls.put("EditorSaveState.EXPORT_START", RoxVideoCompositionOperationCalls::prepareExport);
    synchronyCalls.put("LoadSettings.SOURCE", RoxVideoCompositionOperationCalls::reloadSource);
    synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", RoxVideoCompositionOperationCalls::requestNextFrame);
    // SEEK_START, SEEK_STOP, VIDEO_START and VIDEO_STOP all end in pauseAudio, even though each
    // has its own callback.
    synchronyCalls.put("VideoState.SEEK_START", RoxVideoCompositionOperationCalls::seekStart);
    synchronyCalls.put("VideoState.SEEK_STOP", RoxVideoCompositionOperationCalls::seekStop);
    synchronyCalls.put("VideoState.VIDEO_START", RoxVideoCompositionOperationCalls::videoStart);
    synchronyCalls.put("VideoState.VIDEO_STOP", RoxVideoCompositionOperationCalls::videoStop);
    mainThreadCalls = new HashMap<>();
    workerThreadCalls = new HashMap<>();
    // The worker map gets three entries after it is created. These are the only worker-thread
    // callbacks in this registry.
    workerThreadCalls.put("EditorSaveState.EXPORT_DONE", RoxVideoCompositionOperationCalls::exportDoneDelayed);
    workerThreadCalls.put("EditorShowState.RESUME", RoxVideoCompositionOperationCalls::resumeShow);
    workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", RoxVideoCompositionOperationCalls::videoListChanged);
    initCall = RoxVideoCompositionOperationCalls::initVideo;
  }

  /**
   * Takes no boolean, unlike the ThreadCall callbacks, because it matches the StateCallback shape
   * used with dispatch. It performs the same onResume call as resumeShow.
   */
  private static void renderOperation(StateAccessor stateAccessor, Object obj) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
      op.onResume();
  }

  private static void exportDone(StateAccessor stateAccessor, Object obj, boolean load) {
    RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
    op.pauseAudio();
  }

  private static void resumeShow(StateAccessor stateAccessor, Object obj, boolean load) {
    RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
    op.onResume();
  }

  private static void videoListChanged(StateAccessor stateAccessor, Object obj, boolean load) {
    RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
    op.onPlaybackStart();
  }

  /**
   * It's the init method.
   */
  private static void initVideo(StateAccessor stateAccessor, Object obj, boolean load) {
    RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;

    // Mirrors reloadSource at init: the player is reset only if "LoadSettings.SOURCE" is already
    // present.
    if (stateAccessor.hasState("LoadSettings.SOURCE")) {
      op.requestPlayerReset();
    }
  }


  private static void prepareExport(StateAccessor stateAccessor, Object obj, boolean load) {
    RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;

    // Audio is paused before the frame state is reset, and both happen within the one EXPORT_START
    // callback.
    op.pauseAudio();
    op.onFrameReset();
  }

  private static void reloadSource(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;

      op.requestPlayerReset();
  }

  private static void requestNextFrame(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;

      // Each "VideoState.REQUEST_NEXT_FRAME" event advances the operation by one onFrameAdvance
      // call.
      op.onFrameAdvance();
  }


  private static void seekStart(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
      op.pauseAudio();
  }

  private static void seekStop(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
      op.pauseAudio();

  }

  private static void videoStart(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
      op.pauseAudio();

  }

  private static void videoStop(StateAccessor stateAccessor, Object obj, boolean load) {
      RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) obj;
      op.pauseAudio();

  }

    private static void exportDoneDelayed(StateAccessor stateAccessor, Object obj, boolean b) {
        // Passes 1000, the cast operation and renderCall to dispatch. Whenever renderCall later
        // runs, it casts the object back and calls onResume.
        stateAccessor.dispatch(1000, (RoxVideoCompositionOperation) obj, renderCall);
    }

  @NonNull
  @Override
  public ThreadCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ThreadCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
