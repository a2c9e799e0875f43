package memory

/** Memory figures of the running process. */
object MemoryUtils {
    /** The most heap (in bytes) this process may use. */
    @JvmStatic
    fun getMaxMemory(): Long = Runtime.getRuntime().maxMemory()
}
