/*
 * Lays out a text string as stacked lines of word blocks, with randomized line breaks and fonts.
 * layoutText drives the pipeline: normalizeText flattens the input, balanceLines splits it into
 * word lines and merges very short ones, postProcessLines is a subclass hook, and createLayouts
 * turns each line into a prepared TextBlock with a font from fontProperty. Random choices come
 * from options registered with the shared listeners set, and updateListeners forwards a time value
 * to all of them. A StateHandler must be set before fonts or assetConfig are first read, since
 * both resolve assets through it.
 */
package obvilix

import android.os.Parcel
import app.audio.AudioAsset
import app.audio.Font
import app.renmetor.Decoration
import app.geometry.MultiRect
import app.util.requireAsset
import kotlin.math.max
import kotlin.math.min
import kotlin.math.ceil
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock
import text.render.StringList
import text.result.TextResult
import options.ArrayProvider
import options.Options
import options.PseudoRandom
import options.UpdateListener

abstract class BaseTextLayout : AudioAsset {
    /**
     * Null until setStateHandler is called; getStateHandler throws while it is still null.
     */
    private var stateHandler: StateHandler? = null
    protected var fontIdentifiers: List<String> = listOf()
        private set
    /**
     * Built once, on first access, with one Font per identifier in the same order. Reading it
     * triggers assetConfig, so the state handler has to be set by then.
     */
    protected open val fonts: Array<Font> by lazy {
        return@lazy Array<Font>(fontIdentifiers.size) {
            assetConfig.requireAsset(Font::class, fontIdentifiers[it])
        }
    }

    protected open val background: Decoration? = null
    /**
     * Every option in this class and its subclasses is registered with this set, so
     * updateListeners reaches all of them.
     */
    protected val listeners: HashSet<UpdateListener> = HashSet()
    /**
     * Values are fractions of the layout width: layoutText subtracts left * width and right *
     * width.
     */
    protected val padding: MultiRect = MultiRect.obtainPermanentRect(0.0f, 0.0f, 0.0f, 0.0f)
    /**
     * Looked up from the state handler once, on first access, without locking; getStateHandler
     * throws if no handler has been set.
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        getStateHandler()!!.getStateModel(AssetConfig::class.java)
    }

    private var lineSpacing = 0.0f

    /**
     * Used by computeLineSize to add a random extra to the estimated number of lines.
     */
    private val widthRandom = Options.register(
        PseudoRandom(),
        listeners
    )
    /**
     * Its provider reads fonts only when a value is requested, so the asset lookup waits until a
     * line first needs a font.
     */
    val fontProperty = Options.register(
        ArrayProvider {
            fonts
        },
        listeners
    )
    /**
     * Chooses which line receives each surplus word in distributeWords.
     */
    private val lineRandom: PseudoRandom = Options.register(
        PseudoRandom(),
        listeners
    )

    // Merges every line shorter than three characters into its shorter neighbour.
    protected open fun balanceLines(text: String): ArrayList<StringList> {
        var lines = createLines(text)
        var index: Int
        do {
            index = lines.indexOfFirst {
                return@indexOfFirst it.totalLength() < 3
            }
            if (index > -1) {
                val prev = lines.getOrNull(index - 1)
                val next = lines.getOrNull(index + 1)
                val prevLength = prev?.totalLength() ?: Integer.MAX_VALUE
                val nextLength = next?.totalLength() ?: Integer.MAX_VALUE
                // Ties go to the next line, and a missing neighbour counts as Integer.MAX_VALUE,
                // so a short first line merges forward and a short last line merges backward. With
                // a single line both neighbours are missing, the safe call skips removeAt, and the
                // loop ends on lines.size > 1.
                if (prevLength < nextLength) {
                    prev?.addAll(lines.removeAt(index))
                } else {
                    next?.addAll(0, lines.removeAt(index))
                }
            }
        } while (index > -1 && lines.size > 1)
        return lines
    }

    protected open fun normalizeText(inputText: String): String {
        // Only newlines and tabs become spaces; any other whitespace passes through unchanged.
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    /**
     * Hook for subclasses; the base returns the same list it receives.
     */
    protected open fun postProcessLines(inputLines: ArrayList<StringList>): ArrayList<StringList> {
        return inputLines
    }

    @Suppress("Duplicates")
    protected open fun createLayouts(lines: ArrayList<StringList>, lineWidth: Float): MutableList<TextBlock> {
        return ArrayList<TextBlock>(lines.size).apply {
            for ((index: Int, words: StringList) in lines.withIndex()) {
                // Fonts are requested per line, in index order, so each line takes the next value
                // from fontProperty unless a subclass overrides getLineFont.
                val font: Font = getLineFont(index, words)
                val fontAttributes = BlockAttributes(font)
                val line = createLine(words, index, lineWidth, fontAttributes)
                line.prepare()
                add(line)
            }
        }
    }

    protected open fun getLineFont(index: Int, words: StringList) = fontProperty.next()

    protected open fun createLine(
        words: StringList,
        index: Int,
        lineWidth: Float,
        attributes: BlockAttributes
    ): TextBlock {
        return WordBlock(
            words,
            lineWidth,
            attributes
        )
    }

    /**
     * Used as the upper bound on the line count in computeLineSize.
     */
    protected open fun countWords(words: StringList) = words.size

    private fun createLines(text: String): ArrayList<StringList> {
        val words = StringList()
        words.addWords(text)
        // computeLineSize yields a number of lines, which distributeWords turns into one word
        // count per line.
        return splitByCounts(words, distributeWords(computeLineSize(words), words.size))
    }

    private fun computeLineSize(words: StringList): Int {
        val estimatedLength = estimateLineWords(words)
        // Example: 10 words give an estimate of ceil(sqrt(10)) = 4. With four or more words, a
        // random value from 0..max(4 * 0.4, 1).toInt() = 0..1 is added, giving 4 or 5 lines. Below
        // four words, the estimate is used unchanged.
        val lineWords = if (words.size >= 4) estimatedLength + widthRandom.nextInt(
            0..max(
                estimatedLength * 0.4f,
                1f
            ).toInt()
        ) else estimatedLength
        // The cap keeps the line count at or below the word count, so distributeWords can give
        // every line at least one word.
        return min(lineWords, countWords(words))
    }

    /**
     * The square root keeps the number of lines and the words per line roughly equal.
     */
    protected open fun estimateLineWords(words: StringList) = ceil(sqrt(words.size.toDouble())).toInt()

    // Gives every line one word and spreads the remaining words randomly over the lines.
    private fun distributeWords(lines: Int, wordCount: Int): IntArray {
        // Zero lines with zero words is allowed and yields an empty array, so no lines are
        // produced.
        if (lines == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        // Example: 4 lines and 10 words start as [1,1,1,1]; each of the six surplus words adds one
        // to a randomly chosen line, so the counts sum to 10.
        val array = IntArray(lines) { 1 }
        if (lines < wordCount) {
            (lines until wordCount).forEach {
                array[lineRandom.nextInt(lines)]++
            }
        }
        return array
    }

    private fun splitByCounts(words: StringList, array: IntArray): ArrayList<StringList> {
        val result = ArrayList<StringList>()
        var j = 0
        for (ai in array) {
            // Slices are taken consecutively in array order; min clamps the end at words.size, so
            // counts that overrun the list still give valid slices.
            result.add(StringList(words.subList(j, min(j + ai, words.size))))
            j += ai
        }
        return result
    }

    protected fun setLineSpacing(spacing: Float) {
        lineSpacing = spacing
    }

    /**
     * Must be called before layoutText, because creating lines reads fonts through assetConfig.
     */
    fun setStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    fun updateListeners(timeUs: Long) {
        // The time is forwarded to every registered option, in the HashSet's unspecified order.
        listeners.forEach { listener ->
            listener.update(timeUs)
        }
    }

    open fun layoutText(text: String, width: Float): TextResult {
        val normalizedText = normalizeText(text)
        val lines = postProcessLines(balanceLines(normalizedText))
        // Example: width 1000 with left padding 0.05 and right padding 0.1 gives 1000 - 50 - 100 =
        // 850.
        val lineWidth: Float = width - (padding.left * width) - (padding.right * width)
        return TextResult(
            normalizedText,
            lines,
            padding,
            lineSpacing,
            createLayouts(lines, lineWidth),
            background,
            width
        )
    }

    protected fun getStateHandler(): StateHandler? {
        // Throws instead of returning null, so the !! in assetConfig never sees a null value.
        return stateHandler ?: throw RuntimeException(
            "You have to call bindStateHandler before you can render the layout"
        )
    }

    override fun getItemClass(): Class<out AudioAsset> {
        // Subclasses inherit this, so they report BaseTextLayout as their item class.
        return BaseTextLayout::class.java
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the superclass data. The Parcel constructor reads it back in the same
        // position, and subclasses append their own data after it.
        dest.writeStringList(fontIdentifiers)
    }

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Must mirror the read order of writeToParcel.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    companion object
}
