/*
 * Fans events out to StateHandler.d_2 listeners under a shared read lock. Listeners under the null
 * key get every event, and are called before those keyed to the event's name.
 */
package state.events

import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class ListenerRegistry {
    private val lock = ReentrantReadWriteLock()
    private val listenersByEvent: Map<String?, List<StateHandler.d_2>> = LinkedHashMap()
    private val eventsByListener: Map<StateHandler.d_2, Array<String>> = LinkedHashMap()

    fun notifyListeners(event: String, ui: Boolean): Unit? {
        val read = lock.readLock()
        read.lock()
        try {
            /* Global subscribers */
            listenersByEvent[null]?.forEach {
                it.a(event, ui)
            }
            /* Related subscribers */
            return listenersByEvent[event]?.forEach {
                it.a(event, ui)
            }
        } finally {
            read.unlock()
        }
    }
}
