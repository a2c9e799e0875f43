package obvilix

import android.os.Parcel
import app.renmetor.Decoration
import images.ImageSourcePresets
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.block.TextBlock
import text.render.StringList

/**
 * A design whose text is framed by particles: in particle mode the [particleRenderer] scatters
 * particles into the padding, and the two images of [createParticleSources] stand above and below
 * the text, in the layer colour.
 */
abstract class ParticleObviLixBase : BaseTextLayout {
    constructor(parcel: Parcel) : super(parcel)
    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    /** Whether the layer may resize itself to the laid out text. */
    open val isAutoResizeAllowed: Boolean
        get() = true

    /** Whether the particles and the holder images are drawn. */
    open val isParticleMode: Boolean
        get() = false

    /** The holder images: the first goes above the text, the second below it. */
    abstract fun createParticleSources(): Array<ImageSource>

    abstract val particleRenderer: Decoration

    override val background: Decoration?
        get() = if (isParticleMode) particleRenderer else null

    override fun createLayouts(lines: ArrayList<StringList>, lineWidth: Float): MutableList<TextBlock> {
        val blocks = super.createLayouts(lines, lineWidth)
        if (isParticleMode) {
            val sources = createParticleSources()
            sources.getOrNull(0)?.let { blocks.add(0, holder(it, lineWidth)) }
            sources.getOrNull(1)?.let { blocks.add(holder(it, lineWidth)) }
        }
        return blocks
    }

    private fun holder(source: ImageSource, lineWidth: Float): TextBlock =
        ImageSourcePresets(lineWidth, lineWidth * HOLDER_HEIGHT, source, true).apply { prepare() }

    private companion object {
        /** Height of a holder image as a fraction of the line width. */
        const val HOLDER_HEIGHT = 0.15f
    }
}
