package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The layers drawn over the source (stickers, texts, text designs, frame, focus...), bottom first,
 * and the one active (selected) layer.
 *
 * The list is kept as an unmodifiable list that is replaced on every change, so a history snapshot
 * holds the list of its time and undo puts the layers back. At most one layer is active; a layer
 * hears its (de)activation through [AbsLayerSettings.setActivated].
 *
 * Events: "LayerListSettings.LAYER_LIST" (layers added, removed, locked), "SELECTED_LAYER" (other
 * active layer), "PREVIEW_DIRTY" (a layer must be drawn again).
 */
class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var layers: List<AbsLayerSettings> by SettingValue(
        emptyList(), List::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(LAYER_LIST, PREVIEW_DIRTY)
    )

    /** Layers that are applied (fixed): their editing options are off. */
    private var lockedLayers: Set<AbsLayerSettings> by SettingValue(
        emptySet(), Set::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(LAYER_LIST)
    )

    /** Guards reading the list while it is drawn against changes from the UI. */
    private val listLock = ReentrantReadWriteLock(true)

    /** The selected layer, or null. Runtime only: not parcelled, not part of the history. */
    @Volatile
    private var active: AbsLayerSettings? = null

    override fun describeContents(): Int = 0

    /** The layers, bottom first (a snapshot). */
    val layerSettingsList: List<AbsLayerSettings>
        get() = layers

    //region active layer

    /**
     * The active layer. Setting it deactivates the former one and activates the new one (null only
     * deactivates), then fires SELECTED_LAYER. A layer given here becomes active whatever its
     * canBeSelected() answers: the sprite layers (texts, stickers) answer false and are still edited
     * as the active layer by their option tools.
     */
    var activeLayer: AbsLayerSettings?
        get() = active
        set(layer) {
            val target = layer
            val former = active
            if (former === target) return
            active = target
            former?.setActivated(false, false)
            target?.setActivated(true, false)
            notifyKeyChanged(SELECTED_LAYER)
            notifyKeyChanged(PREVIEW_DIRTY)
        }

    /** Called by a layer that activates itself: it becomes the active layer. */
    fun activateLayer(layer: AbsLayerSettings) {
        activeLayer = layer
    }

    /**
     * Called by a UI layer (not in the list, e.g. the colour pipette) that activates itself; its
     * layer is attached (hears the state events) from then on.
     */
    fun activateUiLayer(layer: AbsLayerSettings) {
        val former = active
        if (former === layer) return
        layer.notifyAttached()
        active = layer
        former?.setActivated(false, false)
        layer.setActivated(true, false)
        notifyKeyChanged(SELECTED_LAYER)
    }

    /** Called by a layer that deactivates itself: no layer is active afterwards, if it was. */
    fun deactivateLayer(layer: AbsLayerSettings) {
        if (active === layer) {
            active = null
            layer.setActivated(false, false)
            notifyKeyChanged(SELECTED_LAYER)
            notifyKeyChanged(PREVIEW_DIRTY)
        }
    }
    //endregion

    //region list

    /**
     * Adds the layer on top (if it is not in the list yet) and makes it the active layer, whatever
     * its canBeSelected() answers (see [activeLayer]).
     */
    fun addLayer(layer: AbsLayerSettings) {
        listLock.writeLock().lock()
        val added = try {
            if (layers.any { it === layer }) {
                false
            } else {
                layers = layers + layer
                true
            }
        } finally {
            listLock.writeLock().unlock()
        }
        if (added) layer.notifyAttached()
        activeLayer = layer
    }

    /** Removes the layer; if it was active, no layer is active afterwards. */
    fun clearLayer(layer: AbsLayerSettings) {
        if (active === layer) activeLayer = null
        listLock.writeLock().lock()
        val removed = try {
            val rest = layers.filter { it !== layer }
            if (rest.size != layers.size) {
                layers = rest
                if (layer in lockedLayers) lockedLayers = lockedLayers - layer
                true
            } else {
                false
            }
        } finally {
            listLock.writeLock().unlock()
        }
        if (removed) layer.notifyDetached()
    }

    /** Puts the layer on top of the others. */
    fun bringLayerToFront(layer: AbsLayerSettings) {
        listLock.writeLock().lock()
        try {
            if (layers.lastOrNull() !== layer && layers.any { it === layer }) {
                layers = layers.filter { it !== layer } + layer
            }
        } finally {
            listLock.writeLock().unlock()
        }
    }

    /** Applies (locks) the layer: it stays, but is no longer edited; it is deselected. */
    fun applyLayer(layer: AbsLayerSettings) {
        if (layer !in lockedLayers) lockedLayers = lockedLayers + layer
        if (active === layer) activeLayer = null
    }

    /** True if the layer is applied (locked); false for null. */
    fun isLayerLocked(layer: AbsLayerSettings?): Boolean = layer != null && layer in lockedLayers

    /** A layer changed what it draws (or, for null, any layer did): the preview is redrawn. */
    fun updateLayer(layer: AbsLayerSettings?) {
        notifyKeyChanged(PREVIEW_DIRTY)
    }

    /** The layers must be drawn again. */
    fun invalidateLayers() {
        notifyKeyChanged(PREVIEW_DIRTY)
    }

    /**
     * Hands the viewport size and the image rect of [showState] to every layer created so far
     * (layers made later get them on creation); nothing while the image is not laid out.
     */
    fun updateLayerSizes(showState: EditorShowState) {
        val imageRect = showState.imageRect
        if (imageRect.width() <= 1) return
        val viewport = showState.viewport
        for (settings in layers) {
            settings.cachedLayer?.let {
                it.onSizeChanged(viewport.width(), viewport.height())
                it.setImageRect(imageRect)
            }
        }
    }

    /** Starts reading [layerSettingsList] for drawing; paired with [notifyDetached]. */
    fun addToLayerList() {
        listLock.readLock().lock()
    }

    /** Ends the read started by [addToLayerList]. */
    fun notifyDetached() {
        listLock.readLock().unlock()
    }

    /**
     * Before the editor shows: layers of a settings list are bound to the live handler and none is
     * active, so the editor opens on the main menu.
     */
    fun prepareForEditor() {
        activeLayer = null
        notifyKeyChanged(LAYER_LIST)
    }
    //endregion

    //region lifecycle and history

    /** Layers that came with a settings list are bound to the handler this list is bound to. */
    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler)
        for (layer in layers) {
            if (layer.stateHandler == null) {
                layer.attachSettings(stateHandler)
            }
        }
    }

    /** Each layer's own values (place, times, content) go with the list, so a change of a layer is a history step. */
    override fun saveValues(saveState: SaveState) {
        super.saveValues(saveState)
        saveState.put(layers.map { it.saveState() })
    }

    /** The layers are back in the saved order, so the saved layer values line up with them. */
    override fun restoreValues(saveState: SaveState) {
        super.restoreValues(saveState)
        (saveState.get(saveState.size() - 1) as List<*>).forEachIndexed { i, layerState ->
            (layerState as? SaveState)?.let { layers[i].restoreState(it) }
        }
    }

    /** After undo/redo an active layer that left the list is deactivated. */
    override fun restoreState(saveState: SaveState) {
        val before = layers
        super.restoreState(saveState)
        val current = active
        if (current != null && !current.isUILayer && layers.none { it === current }) {
            activeLayer = null
        }
        before.filter { old -> layers.none { it === old } }.forEach { it.notifyDetached() }
        layers.filter { now -> before.none { it === now } }.forEach { it.notifyAttached() }
    }
    //endregion

    companion object {
        const val LAYER_LIST = "LayerListSettings.LAYER_LIST"
        const val SELECTED_LAYER = "LayerListSettings.SELECTED_LAYER"
        const val PREVIEW_DIRTY = "LayerListSettings.PREVIEW_DIRTY"

        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel): LayerListSettings = LayerListSettings(source)
            override fun newArray(size: Int): Array<LayerListSettings?> = arrayOfNulls(size)
        }
    }
}
