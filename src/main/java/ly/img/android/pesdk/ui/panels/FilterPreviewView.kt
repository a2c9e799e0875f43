/*
 * Renders one filter preview with OpenGL, using the shared preview texture from RoxLoadOperation
 * as input. setFilter stores the filter and raises an update flag. onGlReady then picks a LUT
 * program, a duotone gradient program or a plain shape-draw program by the filter's type,
 * configures it with the frame and filter values, and draws it through one shared canvas. Each
 * draw posts another update request while the view is attached, so redraws keep repeating.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import filterprogram.GradientProgram
import filterprogram.LutProgram
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.opengl.programs.GlProgramShapeDraw
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlQuadMesh
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.UiTextureView
import app.render.GlTextureBuffer

/**
 * This class create a view which is able display a filter for previews. It takes the texture provided by
 * RoxLoadOperation to use it as source.
 */
open class FilterPreviewView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
    UiTextureView(context, attrs, defStyleAttr) {

    /**
     * Each holder is built from one of the factory objects below and acts as the delegate for the
     * matching property, so the canvas, programs and texture are obtained through these holders
     * rather than constructed directly.
     */
    private val shapeHolder = LazySetup(ShapeFactory)
    private val lutProgramHolder = LazySetup(LutProgramFactory)
    private val duoToneProgramHolder = LazySetup(DuoToneProgramFactory)
    private val shapeDrawProgramHolder = LazySetup(ShapeDrawProgramFactory)
    private val lutTextureHolder = LazySetup(LutTextureFactory)

    private val shape: GlCanvas by shapeHolder
    private val lutProgram: LutProgram by lutProgramHolder
    private val duoToneProgram: GradientProgram by duoToneProgramHolder
    private val shapeDrawProgram: GlProgramShapeDraw by shapeDrawProgramHolder
    private val lutTexture: GlTextureBuffer by lutTextureHolder

    override fun drawContent(): Boolean {
        // This only raises the flag; the LUT bitmap upload it causes happens on the next onGlReady
        // that takes the LUT branch.
        needsUpdate2.set(true)
        return true
    }

    override fun onGlReady() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Copying the mutable property into a local lets Kotlin smart-cast it in the is-checks
        // below, and keeps one filter for the whole draw.
        val filter = filter
        val frame = RoxLoadOperation.previewTexture

        // With no preview texture yet, only the black clear is drawn.
        if (frame != null) {
            if (filter is LutFilterModel) {
                // compareAndSet clears the flag in the same step that reads it, so each raise
                // causes one upload; the gradient and plain branches never clear it.
                if (needsUpdate2.compareAndSet(true, false)) {
                    lutTexture.setBitmap(filter.lutBitmap)
                }
                lutProgram.inputTexture = frame
                shape.program = lutProgram
                lutProgram.lutTexture = lutTexture
                lutProgram.lutSize = filter.lutSize
                lutProgram.lutOffset = filter.lutOffset
                lutProgram.intensity = 1f
                lutProgram.lutScale = filter.lutScale
                lutProgram.setInput(frame)

                shape.begin()
                shape.end()
            } else if (filter is GradientFilterModel) {
                duoToneProgram.inputTexture = frame
                shape.program = duoToneProgram
                duoToneProgram.intensity = 1f
                duoToneProgram.setInput(frame)
                duoToneProgram.firstColor = filter.firstColor
                duoToneProgram.secondColor = filter.secondColor

                shape.begin()
                shape.end()
            } else {
                shapeDrawProgram.inputTexture = frame
                shape.program = shapeDrawProgram
                shapeDrawProgram.setInput(frame)

                shape.begin()
                shape.end()
            }
        }

        // Posting requestUpdate from here schedules the next frame, so the preview re-renders
        // continuously while attached and no further request is posted once it is not.
        if (attached) post(Runnable { this.requestUpdate() })
    }

    private var filter: FilterAsset? = null
    private val needsUpdate2 = AtomicBoolean(false)


    /**
     * Raising the flag makes the next LUT draw upload this filter's bitmap, even when the previous
     * filter was also a LUT.
     */
    fun setFilter(filter: FilterAsset) {
        this.filter = filter
        this.needsUpdate2.set(true)
    }

    private object ShapeFactory : Function0<GlCanvas> {
        override fun invoke(): GlCanvas {
            return GlCanvas(GlQuadMesh.DEFAULT, true)
        }
    }

    private object LutProgramFactory : Function0<LutProgram> {
        override fun invoke(): LutProgram {
            return LutProgram()
        }
    }

    private object DuoToneProgramFactory : Function0<GradientProgram> {
        override fun invoke(): GradientProgram {
            return GradientProgram()
        }
    }

    private object LutTextureFactory : Function0<GlTextureBuffer> {
        override fun invoke(): GlTextureBuffer {
            return GlTextureBuffer().apply {
                // Passes nearest filtering and clamp-to-edge wrapping for the LUT texture.
                setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }

    private object ShapeDrawProgramFactory : Function0<GlProgramShapeDraw> {
        override fun invoke(): GlProgramShapeDraw {
            return GlProgramShapeDraw()
        }
    }
}
