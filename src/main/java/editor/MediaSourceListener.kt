/*
 * Callback interface that is handed the media source that changed.
 */
package editor

interface MediaSourceListener {
    fun onSourceChanged(source: MediaSource)
}
