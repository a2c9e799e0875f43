/*
 * Particle text design with auto-resize disabled and particle mode enabled. Two registered options
 * supply the random choices: a list option whose extract lambda returns three scatter decorations,
 * whose value becomes the particle renderer, and a range option over 0..2 that selects which pair
 * of particle images createParticleSources returns. Both constructors set all four padding sides
 * to 0.3.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.renmetor.Decoration
import app.renmetor.ScatterDecoration
import app.renmetor.ScatterDecorationOne
import app.renmetor.ScatterDecorationThree
import app.renmetor.ScatterDecorationTwo
import drawables.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import options.ListOption
import options.RangeOption
import options.Options.register

/**
 * Particle text design
 */
open class ParticlesObviLix : ParticleObviLixBase {
  override val isAutoResizeAllowed: Boolean
    get() = false
  override val isParticleMode: Boolean
    get() = true

  @Suppress("NewApi")
  private val particles: List<ScatterDecoration> = listOf(ScatterDecorationOne(), ScatterDecorationTwo(), ScatterDecorationThree())

  private val lazyParticles = register(ListOption(extract = { particles }), listeners)

  /**
   * The range 0..2 matches the three branches in createParticleSources; any value outside it
   * reaches the else branch and throws.
   */
  private val randomRange = register(RangeOption(extract = { 0..2 }), listeners)

  override fun createParticleSources(): Array<ImageSource> {
    // Example: a value of 1 returns holders 03 and 04, always as a pair of two sources.
    return when (randomRange.value) {
      0 -> arrayOf(ImageSource.create(ImageIds.PARTICLE_HOLDER_01),
          ImageSource.create(ImageIds.PARTICLE_HOLDER_02))
      1 -> arrayOf(ImageSource.create(ImageIds.PARTICLE_HOLDER_03),
          ImageSource.create(ImageIds.PARTICLE_HOLDER_04))
      2 -> arrayOf(ImageSource.create(ImageIds.PARTICLE_HOLDER_05),
          ImageSource.create(ImageIds.PARTICLE_HOLDER_06))
      else -> throw RuntimeException("Random out of range")
    }
  }

  /**
   * Read on every access, so it follows the current value of lazyParticles and is not cached here.
   */
  override val particleRenderer: Decoration
    get() = lazyParticles.value

  constructor(parcel: Parcel) : super(parcel) {
    // Set after super(parcel) runs, so these values replace whatever padding the superclass left
    // on a restored instance.
    padding.apply {
      top = 0.3f
      left = 0.3f
      bottom = 0.3f
      right = 0.3f
    }
  }

  constructor() : this(DESIGN_IDENTIFIER, DEFAULT_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    // Same padding as the parcel constructor, so new and restored instances match.
    padding.apply {
      top = 0.3f
      left = 0.3f
      bottom = 0.3f
      right = 0.3f
    }
  }

  companion object {
    const val DESIGN_IDENTIFIER = "imgly_text_design_particles"
    private val DEFAULT_FONTS = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_wolesbro",
        "imgly_font_wolesbro",
        "imgly_font_montserrat_light")

    @JvmField
    val CREATOR = object : Parcelable.Creator<ParticlesObviLix> {
      override fun createFromParcel(source: Parcel) = ParticlesObviLix(source)
      override fun newArray(size: Int) = arrayOfNulls<ParticlesObviLix>(size)
    }
  }
}
