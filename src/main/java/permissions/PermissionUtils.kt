package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import ly.img.android.pesdk.ui.activity.ActivityBuilder

/**
 * Runtime permissions: checks, and requests whose answer comes back through the host activity's
 * onRequestPermissionsResult, which hands it to [onResult] (EditorActivity does; another host
 * activity that starts an editor with permissions to ask for must do the same).
 *
 * Two call surfaces share one request table: [requestPermissions] with a [PermissionCallback]
 * (the launch builders) and [requestStorage] with a [Callback] (the editor's export).
 */
object PermissionUtils {

    /** Request codes handed out to the delegator; kept below 2^16 for fragment hosts. */
    private const val FIRST_REQUEST_CODE = 0x5E00
    private const val LAST_REQUEST_CODE = 0x5EFF

    private var nextRequestCode = FIRST_REQUEST_CODE

    private val pending = HashMap<Int, PermissionCallback>()

    interface PermissionCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    /** The callback form of the storage request. */
    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * The storage permissions an export into the gallery needs on this Android version: none from
     * Android 10 on (MediaStore), write access before.
     */
    @JvmField
    val STORAGE_PERMISSIONS: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf()
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED

    /** True when every one of [permissions] is granted (so also for none). */
    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(context, it) }

    /**
     * Asks for [permissions] through [delegator]; [callback] hears once, when the answer is handed to
     * [onResult]: granted only if all of them were granted.
     */
    @JvmStatic
    fun requestPermissions(delegator: ActivityBuilder.ActivityDelegator, permissions: Array<String>, callback: PermissionCallback) {
        if (permissions.isEmpty()) {
            callback.onPermissionGranted()
            return
        }
        val requestCode = synchronized(pending) {
            val code = nextRequestCode
            nextRequestCode = if (code >= LAST_REQUEST_CODE) FIRST_REQUEST_CODE else code + 1
            pending[code] = callback
            code
        }
        delegator.requestPermissions(permissions, requestCode)
    }

    /**
     * Asks for the storage [permissions] unless they are granted already, then calls [callback].
     */
    @JvmStatic
    fun requestStorage(delegator: ActivityBuilder.ActivityDelegator, permissions: Array<String>, callback: Callback) {
        if (hasPermissions(delegator.getContext(), permissions)) {
            callback.onGranted()
            return
        }
        requestPermissions(delegator, permissions, object : PermissionCallback {
            override fun onPermissionGranted() = callback.onGranted()
            override fun onPermissionDenied() = callback.onDenied()
        })
    }

    /**
     * The answer of a request made here; an answer to another request code is ignored.
     *
     * @return true if the request code was one of ours.
     */
    @JvmStatic
    fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        val callback = synchronized(pending) { pending.remove(requestCode) } ?: return false
        // An interrupted request comes back with no results: that is no grant.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (granted) callback.onPermissionGranted() else callback.onPermissionDenied()
        return true
    }
}
