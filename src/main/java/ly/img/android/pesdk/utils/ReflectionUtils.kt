package ly.img.android.pesdk.utils

object ReflectionUtils {

    /**
     * Loads the classes named in [entries], in order: an entry is a class name, a Class, or an
     * array of entries (loaded in place). Names that are not built in, or classes that are not
     * subclasses of [type], are skipped.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(entries: Array<out Any?>, type: Class<T>): Array<Class<out T>> {
        val result = ArrayList<Class<out T>>()
        collect(entries, type, result)
        @Suppress("UNCHECKED_CAST")
        return result.toArray(arrayOfNulls<Class<out T>>(result.size)) as Array<Class<out T>>
    }

    private fun <T> collect(entries: Array<out Any?>, type: Class<T>, into: MutableList<Class<out T>>) {
        for (entry in entries) {
            val loaded: Class<*>? = when (entry) {
                is Array<*> -> {
                    collect(entry, type, into)
                    null
                }
                is Class<*> -> entry
                is String -> try {
                    Class.forName(entry)
                } catch (e: ClassNotFoundException) {
                    null
                } catch (e: LinkageError) {
                    null
                }
                else -> null
            }
            if (loaded != null && type.isAssignableFrom(loaded)) {
                into.add(loaded.asSubclass(type))
            }
        }
    }
}
