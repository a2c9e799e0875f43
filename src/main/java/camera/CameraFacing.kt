package camera

import android.hardware.Camera

/** The side of the device a camera looks to, with the matching [Camera.CameraInfo.facing] value. */
enum class CameraFacing(val cameraInfoFacing: Int) {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);
}
