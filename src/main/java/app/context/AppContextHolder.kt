package app.context

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Holds the application context for code that has no Context of its own (items, layers, caches).
 * The editor sets it when it starts; before that it is taken from the running application.
 */
object AppContextHolder {

    @Volatile
    private var appContext: Context? = null

    /**
     * Stores the application context of [context]; the editor calls this when it starts.
     */
    @JvmStatic
    fun setAppContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * The application context.
     * @throws IllegalStateException if no context was set and no application is running.
     */
    @JvmStatic
    fun getAppContext(): Context {
        appContext?.let { return it }
        val application = currentApplication()
            ?: throw IllegalStateException("AppContextHolder: no application context set")
        appContext = application
        return application
    }

    /** The application context (the property form of [getAppContext]). */
    @JvmStatic
    val context: Context
        get() = getAppContext()

    /** The resources of the application context. */
    @JvmStatic
    fun getAppResources(): Resources = getAppContext().resources

    /** The property form of [getAppResources]. */
    @JvmStatic
    val resources: Resources
        get() = getAppResources()

    /** A system service of the application context, as [Context.getSystemService]. */
    @JvmStatic
    fun getSystemService(name: String): Any? = getAppContext().getSystemService(name)

    /**
     * Fills [rect], moved by ([dx], [dy]), in opaque white on [bitmap] and returns the bitmap.
     */
    @JvmStatic
    fun drawRectOnBitmap(bitmap: Bitmap, rect: RectF, dx: Float, dy: Float): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        Canvas(bitmap).drawRect(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy, paint)
        return bitmap
    }

    /** The running application, read from the framework's main thread object. */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private fun currentApplication(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    } catch (e: ReflectiveOperationException) {
        null
    }
}
