package camera

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import constant.ImageExportFormat
import constant.OutputType
import java.io.File
import java.io.IOException
import ly.img.android.acs.ImageSource2
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ImageExporter
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Takes and saves the camera screen's photos. [CameraState.exportPhoto] picks the target (a
 * temporary file, the Uri of [CameraSettings] or a new gallery entry); the export chain then renders
 * the taken frame with a copy of the camera's settings (so the live filter is applied) and writes it
 * there as JPEG at the frame's size. Results are called back on the main thread.
 */
class PhotoCapture(private val stateHandler: StateHandler) {

    private val cameraState: CameraState
        get() = stateHandler.getStateModel(CameraState::class.java)

    /** Takes a picture with the camera and saves it ([savePhoto]). */
    fun takePhoto(activity: Activity, source: ImageSource2, onError: (Throwable) -> Unit, onSuccess: (Uri) -> Unit) {
        cameraState.notifyPictureTake()
        source.takePicture { jpeg ->
            ThreadUtils.runOnMainThread { savePhoto(activity, jpeg, onError, onSuccess) }
        }
    }

    /**
     * Saves the JPEG frame to the camera's output target. onError gets why it failed: no decodable
     * frame, no target or an export that could not write; onSuccess gets the written Uri.
     */
    fun savePhoto(activity: Activity, jpeg: ByteArray?, onError: (Throwable) -> Unit, onSuccess: (Uri) -> Unit) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (jpeg != null) BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        if (jpeg == null || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            onError(IOException("The camera gave no picture"))
            return
        }
        val frame = try {
            File.createTempFile("imgly_frame_", ".jpg", activity.cacheDir).apply { writeBytes(jpeg) }
        } catch (e: IOException) {
            onError(e)
            return
        }
        val state = cameraState
        state.exportPhoto(activity, {
            frame.delete()
            onError(IOException("No output for the photo"))
        }) {
            val output = state.getOutputUri()
            if (output == null) {
                frame.delete()
                onError(IOException("No output for the photo"))
            } else {
                export(activity, frame, output, onError, onSuccess)
            }
        }
    }

    private fun export(activity: Activity, frame: File, output: Uri, onError: (Throwable) -> Unit, onSuccess: (Uri) -> Unit) {
        val list = stateHandler.createSettingsListDump()
        list.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(frame)
        list.getSettingsModel(PhotoEditorSaveSettings::class.java).apply {
            setExportFormat(ImageExportFormat.JPEG)
            useUserOutput(output)
        }
        val toGallery = stateHandler.getStateModel(CameraSettings::class.java).imageSourceType == OutputType.GALLERY_URI
        val saveState = list.getState(EditorSaveState::class.java)
        saveState.save(activity, {
            frame.delete()
            onError(IOException("No output for the photo"))
        }) {
            saveState.exportWithCallback(activity) { _, _, resultUri ->
                frame.delete()
                if (toGallery) ImageExporter.finalizeExport(output)
                cameraState.notifyPictureTaken()
                onSuccess(resultUri ?: output)
            }
            // The export runs as one event on the GL thread; this one follows it and reports a
            // failed export, which calls no export callback.
            GlObject.queueEvent {
                val error = saveState.exportError
                if (error != null) {
                    ThreadUtils.runOnMainThread {
                        frame.delete()
                        onError(error)
                    }
                }
            }
        }
    }
}
