/*
 * Holds the camera screen's state and events. HDR, flash mode and camera facing are stored in
 * preference objects keyed by the private Pref enum, and each setter stores its value and then
 * posts a named change event. The notify methods only post lifecycle events (ready, picture taking
 * and taken, photo roll, filter panel) for listeners to react to. exportPhoto reads the image
 * source type from CameraSettings, picks a destination Uri and stores it in outputUri, then
 * reports through onSuccess or onError. getOutputUri returns that stored Uri afterwards.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.IOException
import camera.CameraFacing
import camera.FlashMode
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BooleanPreference
import ly.img.android.pesdk.utils.ConfigKeyed
import ly.img.android.pesdk.utils.ImageExporter
import ly.img.android.pesdk.utils.ObjectPreference
import constant.OutputType as ImageSourceType
import constant.ExportFormat as MimeType

/**
 * A null parcel gives a fresh instance; a non-null parcel is handed to ImglySettings to restore
 * from.
 */
open class CameraState(parcel: Parcel? = null): ImglySettings(parcel) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CameraState> = object: Parcelable.Creator<CameraState> {
            override fun createFromParcel(source: Parcel): CameraState {
                return CameraState(source)
            }

            override fun newArray(size: Int): Array<CameraState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is a plain field, not a preference. It stays null until exportPhoto or setOutputUri
     * assigns it.
     */
    private var outputUri: Uri? = null

    private val hdrModePref: BooleanPreference = BooleanPreference(Pref.HDR_ON)
    public open var isHdrMode: Boolean
        get() = hdrModePref.get()
        set(value) {
            hdrModePref.set(value)
            // The event is posted after the value is stored, so a listener that reads isHdrMode
            // sees the new value.
            notifyPropertyChanged("CameraState.HDR_MODE")
        }

    private val flashModePref: ObjectPreference<FlashMode> = ObjectPreference(Pref.FLASH_MODE)
    public open var flashMode: FlashMode
        get() = flashModePref.get()
        set(value) {
            flashModePref.set(value)
            notifyPropertyChanged("CameraState.FLASH_MODE")
        }

    private val cameraFacingPref: ObjectPreference<CameraFacing> = ObjectPreference(Pref.CAMERA_FACING)
    public open var cameraFacing: CameraFacing
        get() = cameraFacingPref.get()
        set(value) {
            cameraFacingPref.set(value)
            // The event name CAMERA_FACE_SWITCH differs from the property name, and listeners must
            // subscribe to this exact string.
            notifyPropertyChanged("CameraState.CAMERA_FACE_SWITCH")
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun isPersistent(): Boolean {
        // Returns false to ImglySettings for this state.
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    open fun notifyReady() {
        notifyPropertyChanged("CameraState.IS_READY")
    }

    open fun notifyPictureTake() {
        notifyPropertyChanged("CameraState.PICTURE_TAKE")
    }

    open fun notifyPictureTaken() {
        notifyPropertyChanged("CameraState.PICTURE_TAKEN")
    }

    open fun notifyPhotoRollOpen() {
        notifyPropertyChanged("CameraState.PHOTO_ROLL_OPEN")
    }

    open fun notifyPhotoRollCanceled() {
        notifyPropertyChanged("CameraState.PHOTO_ROLL_CANCELED")
    }

    open fun notifyFilterPanelOpen() {
        notifyPropertyChanged("CameraState.FILTER_PANEL_OPEN")
    }

    open fun notifyFilterPanelClose() {
        notifyPropertyChanged("CameraState.FILTER_PANEL_CLOSE")
    }

    public fun getOutputUri(): Uri? {
        return outputUri
    }

    fun setOutputUri(uri: Uri?) {
        this.outputUri = uri
    }

    /**
     * Determines the output Uri for the picture according to the configured image source type.
     */
    public open fun exportPhoto(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        val cameraSettings = getStateModel(CameraSettings::class)
        val imageSourceType = cameraSettings.imageSourceType
        when (imageSourceType) {
            ImageSourceType.TEMP -> {
                try {
                    // The file is created in the default temp directory with a name such as
                    // imgly_<random>.jpg. On IOException the error is logged, onError runs and
                    // outputUri keeps its previous value.
                    val tmpFile = File.createTempFile("imgly_", ".jpg")
                    outputUri = Uri.fromFile(tmpFile)

                    onSuccess.invoke()
                } catch (err: IOException) {
                    err.printStackTrace()
                    onError.invoke()
                }
            }

            ImageSourceType.USER_URI -> {
                // This copies cameraSettings.outputUri even when it is null, and onSuccess still
                // runs.
                outputUri = cameraSettings.outputUri

                onSuccess.invoke()
            }

            ImageSourceType.GALLERY_URI -> {
                val mimeType = MimeType.IMAGE_JPEG
                // A null gallery target becomes an empty folder name. A null image name falls back
                // to the current time in milliseconds, for example "12345", which is then passed
                // through filenameFormatter.
                val folderName = cameraSettings.gallerySaveTarget ?: ""
                val fileName = SaveSettings.filenameFormatter.invoke(cameraSettings.outputImageName ?: "${System.currentTimeMillis()}")

                // Success or failure is decided inside this callback, by checking the uri it
                // delivers, not when createGalleryUri returns.
                ImageExporter.createGalleryUri(activity, mimeType, folderName, fileName) { uri ->

                    outputUri = uri

                    if (outputUri == null) {
                        onError.invoke()
                    } else {
                        onSuccess.invoke()
                    }
                }
            }
        }
    }

    /**
     * Each key is built from the constant's name and its default: HDR off, flash AUTO, facing
     * BACK. Renaming a constant therefore changes its key.
     */
    private enum class Pref(defaultValue: Any?): ConfigKeyed.KeyProvider {
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        override val key = ConfigKeyed.ConfigKey(name, defaultValue)
    }
}
