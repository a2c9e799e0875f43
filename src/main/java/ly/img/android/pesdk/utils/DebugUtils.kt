package ly.img.android.pesdk.utils

import android.util.Log

object DebugUtils {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** The calling stack, one frame a line, for error messages. */
    @JvmStatic
    fun stackTrace(): String = Log.getStackTraceString(Throwable())

    /** The frame [depth] steps above the caller of this method. */
    @JvmStatic
    fun callerFrame(depth: Int): String = Throwable().stackTrace.getOrNull(depth + 1)?.toString() ?: ""
}
