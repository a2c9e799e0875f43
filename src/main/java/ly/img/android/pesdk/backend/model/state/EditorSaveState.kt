/*
 * Runs one export and tracks its state. save() clears cached values, resolves the output Uri and
 * reports back through onSuccess or onError. startExport() then either asks the attached view to
 * render or, with no view, renders on the GL thread until exporting turns false. finishExport()
 * and failExport() are the two ends of an export, and both clear that volatile flag. Listeners
 * follow progress through the EXPORT_START, EXPORT_DONE and EXPORT_ERROR keys, and the finished
 * callback runs on the main thread.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import config.AppContext2
import core.EditorMode
import java.io.File
import java.io.IOException
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.DebugUtils
import ly.img.android.pesdk.utils.ImageExporter
import ly.img.android.pesdk.utils.ReflectionUtils
import ly.img.android.pesdk.utils.ThreadUtils
import constant.OutputType as ImageSourceType
import constant.ExportFormat as MimeType

class EditorSaveState : ImglyState() {
  var outputUri: Uri? = null

  @Volatile
  private var exporting = false
  var saver: AbstractRoxSaver? = null
  private var callback: SaveCallback? = null

  private var exportFormat: MimeType? = null

  /**
   * Uses the cached exportFormat first and falls back to SaveSettings, then resolves AUTO. A
   * non-image source gives VIDEO_MP4, while a GIF or PNG image gives IMAGE_PNG. Any other image,
   * or a null source, gives IMAGE_JPEG. The result is cached until reset(), so later reads return
   * the same value.
   */
  val format: MimeType
    get() {
      var format = exportFormat ?: getState(SaveSettings::class).exportFormat

      if (format === MimeType.AUTO) {
        val loadStateModel = getStateModel(LoadState::class.java)
        if (loadStateModel.getSourceType() != LoadState.SourceType.IMAGE) {
          format = MimeType.VIDEO_MP4
        } else {
          val source = loadStateModel.getImageSource()
          when (if (source == null) ImageFileFormat.UNSUPPORTED else source.imageFormat) {
            ImageFileFormat.GIF, ImageFileFormat.PNG -> {
              format = MimeType.IMAGE_PNG
            }
            else -> {
              format = MimeType.IMAGE_JPEG
            }
          }
        }
        // This check runs after the source-type branch, so an alpha source ends as IMAGE_PNG
        // whatever that branch chose.
        if (getState(EditorShowState::class).hasAlphaSource()) {
          format = MimeType.IMAGE_PNG
        }
      }
      this.exportFormat = format
      return format
    }

  /**
   * The loaded classes are passed to RoxOperator.setExportOperations in the view-less export path.
   */
  fun getOperations(): Array<Class<out RoxOperation>> =
      ReflectionUtils.recursiveClassArrayLoad(AppContext2.operationClasses, RoxOperation::class.java)

  /**
   * The non-short-circuit or evaluates every isSetByName check. VideoCompositionSettings counts
   * only in VESDK mode, and TrimSettings counts only when isZoomView is false. For example, with
   * isZoomView true, only a set TrimSettings gives false unless LayerListSettings is set.
   */
  fun hasEditedSettings(isZoomView: Boolean): Boolean {
    var edit = false
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.TransformSettings")
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.FilterSettings")
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.FocusSettings")
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
    edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
    if (stateType == EditorMode.VESDK) {
      edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
    }
    if (!isZoomView) {
      edit = edit or isSetByName("ly.img.android.pesdk.backend.model.state.TrimSettings")
    }
    return isSet(LayerListSettings::class.java) or edit
  }

  val isExporting: Boolean
    get() = exporting

  /** Why the last export failed (e.g. its output can't be written), or null. */
  @Volatile
  var exportError: Throwable? = null
    private set

  /**
   * Ends the running export without a result: the output could not be written. No export callback
   * runs; listeners get EditorSaveState.EXPORT_ERROR.
   */
  fun failExport(error: Throwable) {
    // Setting this makes the view-less path in startExport take its error branch. Clearing
    // callback stops finishExport from posting a result, and clearing exporting ends the render
    // loop.
    exportError = error
    callback = null
    exporting = false
    notifyKeyChanged("EditorSaveState.EXPORT_ERROR")
  }

  fun finishExport() {
    callback?.let {
      // These values are read now, so the main-thread task reports them as they are at this
      // moment. The callback field itself is read again when the task runs.
      val loadSettingsModel = getStateModel(LoadSettings::class.java)
      val sourceUri = loadSettingsModel.source
      val outputUri = this.outputUri
      val finalStateHandler = stateHandler
      ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
        override fun run() {
          callback?.onExportFinished(finalStateHandler, sourceUri, outputUri)
          callback = null
        }
      })
    }
    // Clearing this flag ends the do-while render loop in startExport.
    exporting = false
    val outputUri = this.outputUri
    val saveSettingsModel = getState(SaveSettings::class)
    // Only gallery outputs are finalized, and only when save() produced a Uri.
    if (saveSettingsModel.outputType == ImageSourceType.GALLERY_URI && outputUri != null) {
      ImageExporter.finalizeExport(outputUri)
    }

    notifyKeyChanged("EditorSaveState.EXPORT_DONE")
  }

  fun save(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
    // This drops the cached format and Uri, so the format below is resolved again from the current
    // settings.
    reset()
    
    val saveSettingsModel = getState(SaveSettings::class)
    
    when (saveSettingsModel.outputType) {
      ImageSourceType.TEMP -> {
        val imgSuffix = format.extension
        try {
          // The file suffix comes from the resolved format's extension. If the file can't be
          // created, onError runs instead of onSuccess.
          val outFile = File.createTempFile("imgly_", imgSuffix)
          outputUri = Uri.fromFile(outFile)
          onSuccess()
        } catch (e: IOException) {
          e.printStackTrace()
          onError()
        }
      }
      ImageSourceType.USER_URI -> {
        outputUri = saveSettingsModel.outputUri
        onSuccess()
      }

      ImageSourceType.GALLERY_URI -> {
        val format = format
        // A missing folder becomes an empty name. A missing output name becomes the current time
        // in milliseconds, which then goes through filenameFormatter.
        val folderName = saveSettingsModel.outputFolder ?: ""
        val nameWithExtension = SaveSettings.filenameFormatter(
            saveSettingsModel.outputName ?: System.currentTimeMillis().toString()
        )
        
        // A null Uri from the exporter counts as failure.
        ImageExporter.createGalleryUri(activity, format, folderName, nameWithExtension) {
          outputUri = it
          if (outputUri == null) {
            onError()
          } else {
            onSuccess()
          }
        }
      }
      else -> {
      }
    }
  }

  fun reset() {
    outputUri = null
    exportFormat = null
  }

  fun exportWithCallback(context: Context?, callback: (StateHandler, Uri?, Uri?) -> Unit) {
    startExport(context, SaveCallbackAdapter(callback), null)
  }

  private class SaveCallbackAdapter(private val callback: (StateHandler, Uri?, Uri?) -> Unit) : SaveCallback {
    override fun onExportFinished(stateHandler: StateHandler, sourceUri: Uri?, resultUri: Uri?) {
      callback(stateHandler, sourceUri, resultUri)
    }
  }

  fun startExport(context: Context?, callback: SaveCallback, listener: ProgressState.ProgressListener?) {
    // exportError is cleared here so that a failure from an earlier export does not turn this one
    // into an error.
    exporting = true
    exportError = null

    notifyKeyChanged("EditorSaveState.EXPORT_START")
    val edState = getStateModel(EditorShowState::class.java)
    val view = edState.view
    // With a view, the stored callback is delivered later by finishExport. Without one, the
    // callback stays out of the field and SaveCompleteTask delivers it.
    if (view != null) {
      this.callback = callback
      listener?.let {
        getStateModel(ProgressState::class.java).setListener(it)
      }
      view.requestRender()
    } else {
      this.callback = null
      // Each outcome below ends this with finishMainThread, either after the callback runs or
      // directly on error.
      ThreadUtils.awaitMainThread()

      ly.img.android.opengl.canvas.GlObject.queueEvent {
        // Reuses the attached handler, otherwise builds one from the state source.
        // A new handler takes this state over, so the operators see the export this loop waits on.
        val renderHandler = stateHandler ?: StateHandler(context, stateSource as SettingsList).also { attachToHandler(it) }
        val loadState = renderHandler[LoadState::class]
        loadState.loadSource()

        val exportEditorShowState = renderHandler[EditorShowState::class]
        exportEditorShowState.setViewport(0, 0, 1000, 1000)
        val operator = RoxOperator(renderHandler, true)
        operator.setExportOperations(*getOperations())

        val progressState = renderHandler[ProgressState::class]
        progressState.start()

        DebugUtils.log("Renderer", "start rendering")
        try {
          // This renders at least one frame and repeats while isExporting. In this class, only
          // finishExport and failExport set that flag to false.
          do {
            DebugUtils.log("Renderer", "render frame")
            operator.render(false)
            DebugUtils.log("Renderer", "after render frame")
          } while (isExporting)
        } catch (e: RuntimeException) {
          failExport(e)
        }
        DebugUtils.log("Renderer", "render done")

        if (exportError == null) {
          val sourceUri = renderHandler[LoadSettings::class].source
          val resultUri = outputUri
          ThreadUtils.runOnMainThread(SaveCompleteTask(callback, renderHandler, sourceUri, resultUri))
        } else {
          // No result: the error path ends the announced main-thread work here.
          ThreadUtils.finishMainThread()
        }
      }
    }
  }

  /**
   * The callback runs before finishMainThread, so the announced main-thread work ends only after
   * the result has been delivered.
   */
  private class SaveCompleteTask(private val callback: SaveCallback, private val stateHandler: StateHandler?, private val sourceUri: Uri?, private val resultUri: Uri?) : ThreadUtils.RunnableTask() {
    override fun run() {
      callback.onExportFinished(stateHandler!!, sourceUri, resultUri)
      ThreadUtils.finishMainThread()
    }
  }
  
  /**
   * Receives the handler used for the export, the source Uri from LoadSettings and the output Uri,
   * which may be null.
   */
  interface SaveCallback {
    fun onExportFinished(stateHandler: StateHandler, sourceUri: Uri?, resultUri: Uri?)
  }
}
