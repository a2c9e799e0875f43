/*
 * Groups child elements into one element that forwards drawing, show and hide to every child. Each
 * size or transform change re-runs the subclass's layoutChildren with the mapped width and height.
 * Hit testing goes through the children: the group's distance is the smallest child distance, and
 * the group is touched if any child passes hitTest. findChildAt builds a pooled vector from the
 * local matrix, picks the nearest child and keeps it only if the point is within that child's
 * touch radius.
 */
package layer

import android.graphics.Canvas
import kotlin.math.min
import ly.img.android.pesdk.utils.TransformedVector

abstract class GroupLayer : BaseElement() {

    val children = ArrayList<BaseElement>()

    init {

        // Keep the group pivot in the center.
        getAnchor()[0] = 0.5f
        getAnchor()[1] = 0.5f
    }

    override fun onTransformChanged() {
        super.onTransformChanged()
        layoutChildren(mappedWidth, mappedHeight)
    }

    override fun draw(canvas: Canvas) {
        children.forEach {
            it.render(canvas)
        }
    }

    override fun hide() {
        super.hide()
        children.forEach {
            it.hide()
        }
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        layoutChildren(mappedWidth, mappedHeight)
    }

    /**
     * Repositions all children to a predefined position.
     */
    protected abstract fun layoutChildren(width: Float, height: Float)

    override fun distanceTo(vectorPos: TransformedVector): Float {

        // With no children the loop never runs, so an empty group reports Float.MAX_VALUE.
        var distance = Float.MAX_VALUE

        for (candidate in children) {
            distance = min(distance, candidate.mappedDistance(vectorPos))
        }

        return distance
    }

    override fun withinTouchRadius(vectorPos: TransformedVector): Boolean =
        children.any { it.hitTest(vectorPos) }

    fun findChildAt(x: Float, y: Float): BaseElement? {
        val vec = obtainVector()
        vec.setDestinationPosition(x, y)

        val result = findNearestChild(vec)

        // The pooled vector goes back to the pool after the search, so it must not be used after
        // this line.
        vec.releaseToPool()
        return result
    }

    fun findNearestChild(vec: TransformedVector): BaseElement? {
        // This is null for an empty group. A farther child that is within its own radius is not
        // tried when the nearest one fails.
        val res = children.minByOrNull { it.mappedDistance(vec) }
        return res?.takeIf {
            it.withinTouchRadius(vec)
        }
    }

    fun findChildAtScreenPos(xy: FloatArray) = findChildAt(xy[0], xy[1])

    fun <A, B : MutableCollection<A>> A.addTo(where: B): A = this.also {
        where.add(it)
    }

    /**
     * The same as [addTo] on a receiver, for callers that pass the item first. On the JVM both
     * would be addTo(Object, Collection), so this one takes another name there.
     */
    @JvmName("addItemTo")
    fun <A, B : MutableCollection<A>> addTo(item: A, where: B): A = item.addTo(where)

    fun <A : Collection<C>, B : MutableCollection<C>, C> A.addAllTo(where: B): A = this.also {
        where.addAll(it)
    }

    companion object {
        private var counter = 0

        /**
         * The counter is shared by all groups and post-incremented, so the first id is 0.
         */
        fun nextId() = counter++
    }

    override fun show(color: Int) {
        super.show(color)
        children.forEach {
            it.show(color)
        }
    }
}
