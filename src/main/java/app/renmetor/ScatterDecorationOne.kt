/*
 * Scatter preset with ten particle images and spacing 0.06, so each cell is 120 units wide in the
 * 1000-unit placement square. That makes cells larger than with the 0.04 default, so fewer fit for
 * the same 50-particle target.
 */
package app.renmetor

import app.resources.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource

class ScatterDecorationOne : ScatterDecoration(
    listOf(
        ImageSource.create(ImageIds.scatterOneParticle1),
        ImageSource.create(ImageIds.scatterOneParticle2),
        ImageSource.create(ImageIds.scatterOneParticle3),
        ImageSource.create(ImageIds.scatterOneParticle4),
        ImageSource.create(ImageIds.scatterOneParticle5),
        ImageSource.create(ImageIds.scatterOneParticle6),
        ImageSource.create(ImageIds.scatterOneParticle7),
        ImageSource.create(ImageIds.scatterOneParticle8),
        ImageSource.create(ImageIds.scatterOneParticle9),
        ImageSource.create(ImageIds.scatterOneParticle10)
    ),
    spacing = 0.06f
)
