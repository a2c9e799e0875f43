package camera

import android.hardware.Camera

/** The flash setting of a photo, with the matching [Camera.Parameters] flash mode. */
enum class FlashMode(val parameterValue: String) {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    ON(Camera.Parameters.FLASH_MODE_ON);
}
