/*
 * Scatter preset with its own ten particle images and spacing 0.06, giving the first preset's cell
 * size. Cells are 120 units wide in the 1000-unit square and shrink to 96 before drawing.
 */
package app.renmetor

import app.resources.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource

class ScatterDecorationTwo : ScatterDecoration(
    listOf(
        ImageSource.create(ImageIds.scatterTwoParticle1),
        ImageSource.create(ImageIds.scatterTwoParticle2),
        ImageSource.create(ImageIds.scatterTwoParticle3),
        ImageSource.create(ImageIds.scatterTwoParticle4),
        ImageSource.create(ImageIds.scatterTwoParticle5),
        ImageSource.create(ImageIds.scatterTwoParticle6),
        ImageSource.create(ImageIds.scatterTwoParticle7),
        ImageSource.create(ImageIds.scatterTwoParticle8),
        ImageSource.create(ImageIds.scatterTwoParticle9),
        ImageSource.create(ImageIds.scatterTwoParticle10)
    ),
    spacing = 0.06f
)
