package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Internal class to provide functionality to other [ly.img.android.pesdk.backend.model.state.manager.ImglyState]s
 *
 */
open class ProviderState : ImglyState() {
    /**
     * Listeners are held in a WeakCallSet subclass; add uses add and removal uses remove
     * on the same set.
     */
    private val listeners = ListenerCallSet()

    /**
     * Add a listener to this [ProviderState].
     *
     * @param listener to add.
     */
    fun addListener(listener: ProviderStateListener) {
        listeners.add(listener)
    }

    /**
     * Remove a listener from this [ProviderState].
     *
     * @param listener to remove.
     */
    fun removeListener(listener: ProviderStateListener) {
        listeners.remove(listener)
    }

    companion object

    /**
     * Listener of a [ProviderState].
     */
    interface ProviderStateListener

    /**
     * Fixes the WeakCallSet element type to ProviderStateListener.
     */
    protected class ListenerCallSet : WeakCallSet<ProviderStateListener>()

}
