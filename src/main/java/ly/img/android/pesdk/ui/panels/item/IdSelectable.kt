package ly.img.android.pesdk.ui.panels.item

/**
 * An entry that stands for one of several ids at a time (an aspect and its swapped form); the
 * list selects it by any of them and switches it to the one asked for.
 */
interface IdSelectable<T> {
    /** Every id the entry can stand for. */
    val ids: Set<String>

    /** Switches the entry to the given id; an id it does not have leaves it as it is. */
    fun setCurrentId(id: String)

    /** The id it stands for now. */
    fun getId(): String
}
