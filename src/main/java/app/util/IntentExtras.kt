/*
 * Reads and writes Intent extras chosen by a runtime KClass instead of typed calls. The lowercased
 * simple class name picks a primitive getter or cast. Any other class goes to the Parcelable or
 * Serializable path, and a class that is neither throws IllegalArgumentException. The get and set
 * operators forward to these methods, so the index syntax behaves the same.
 */
package app.util

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

object IntentExtras {
    @JvmStatic
    fun <T> getExtra(intent: Intent, id: String, typeClass: KClass<*>): T? {
        // Int::class maps to the primitive "int" and a boxed java.lang.Integer to "integer", so
        // both spellings are listed.
        val type = typeClass.java.simpleName.lowercase()
        // An absent key gives null. The -1, NaN or ' ' defaults below appear only when the stored
        // value has another type.
        if (!intent.hasExtra(id)) return null
        return when (type) {
            "boolean" -> intent.getBooleanExtra(id, false)
            "byte" -> intent.getByteExtra(id, -1)
            "short" -> intent.getShortExtra(id, -1)
            "long" -> intent.getLongExtra(id, -1)
            "char" -> intent.getCharExtra(id, ' ')
            "int", "integer" -> intent.getIntExtra(id, -1)
            "double" -> intent.getDoubleExtra(id, Double.NaN)
            "float" -> intent.getFloatExtra(id, Float.NaN)
            else -> when {
                // Parcelable is tested before Serializable, so a class that implements both is
                // read as Parcelable.
                Parcelable::class.java.isAssignableFrom(typeClass.java) -> intent.getParcelableExtra<Parcelable>(id) ?: return null
                Serializable::class.java.isAssignableFrom(typeClass.java) -> intent.getSerializableExtra(id) ?: return null
                else -> throw IllegalArgumentException()
            }
        } as T
    }

    @JvmStatic
    fun <T> putExtra(intent: Intent, id: String, typeClass: KClass<*>, obj: T) {
        val type = typeClass.java.simpleName.lowercase()
        val extra = when (type) {
            "boolean" -> obj as Boolean?
            "byte" -> obj as Byte?
            "short" -> obj as Short?
            "long" -> obj as Long?
            "char" -> obj as Char?
            "int", "integer" -> obj as Int?
            "double" -> obj as Double?
            "float" -> obj as Float?
            else -> when {
                // Same order as in getExtra, so a class implementing both is written as Parcelable
                // and read back the same way.
                Parcelable::class.java.isAssignableFrom(typeClass.java) -> {
                    intent.putExtra(id, obj as Parcelable?)
                    return
                }
                Serializable::class.java.isAssignableFrom(typeClass.java) -> obj as Serializable?
                else -> throw IllegalArgumentException()
            }
        }
        // Boxed primitives are Serializable, so this single call stores both the primitive cases
        // and the Serializable case. A null obj stores a null extra under id.
        intent.putExtra(id, extra as Serializable?)
    }

    /** [getExtra] for Kotlin's index form `IntentExtras[intent, id, Type::class]`. */
    @JvmStatic
    operator fun <T : Any> get(intent: Intent, id: String, typeClass: KClass<T>): T? = getExtra(intent, id, typeClass)

    /** [putExtra] for Kotlin's index form `IntentExtras[intent, id, Type::class] = value`. */
    @JvmStatic
    operator fun <T : Any> set(intent: Intent, id: String, typeClass: KClass<T>, obj: T?) {
        putExtra(intent, id, typeClass, obj)
    }
}
