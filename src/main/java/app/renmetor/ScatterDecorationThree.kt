/*
 * Scatter preset with ten particle images, the default spacing 0.04 and count 50. Cells are 80
 * units wide in the 1000-unit square and shrink to 64 after the 10% inset on each side.
 */
package app.renmetor

import app.resources.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource

class ScatterDecorationThree : ScatterDecoration(
    listOf(
        ImageSource.create(ImageIds.scatterThreeParticle1),
        ImageSource.create(ImageIds.scatterThreeParticle2),
        ImageSource.create(ImageIds.scatterThreeParticle3),
        ImageSource.create(ImageIds.scatterThreeParticle4),
        ImageSource.create(ImageIds.scatterThreeParticle5),
        ImageSource.create(ImageIds.scatterThreeParticle6),
        ImageSource.create(ImageIds.scatterThreeParticle7),
        ImageSource.create(ImageIds.scatterThreeParticle8),
        ImageSource.create(ImageIds.scatterThreeParticle9),
        ImageSource.create(ImageIds.scatterThreeParticle10)
    )
)
