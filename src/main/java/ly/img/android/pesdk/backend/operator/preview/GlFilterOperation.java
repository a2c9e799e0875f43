/*
 * Applies the filter selected in FilterSettings to the input texture, rendering a LUT, vignette or
 * gradient effect into its own view-sized framebuffer. Each onProcess first compares the filter in
 * the settings with the one it last saw; on a change it uploads the LUT bitmap if needed and marks
 * the operation dirty. It then redraws only while dirty. Any other filter type clears the current
 * filter, and the input passes through untouched. bindStateHandler has to run before the first
 * onProcess, because filterSettings is read there.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import app.render.FrameTexture;
import app.render.GlTexture;
import app.render.GlTextureBuffer;

import filters.FilterAsset;
import filters.GradientFilterModel;
import filters.LutFilterModel;
import filters.VignetteFilterModel;

import ly.img.android.opengl.canvas.GlQuadMesh;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.MathUtils;

import filterprogram.GradientProgram;
import filterprogram.LutProgram;
import filterprogram.VignetteProgram;

public class GlFilterOperation extends GlOperation {
    private VignetteProgram vignetteProgram;
    private GradientProgram gradientProgram;
    private LutProgram lutProgram;
    private GlQuadMesh quadMesh;
    private FrameTexture filterFrameBuffer;
    private GlTextureBuffer lutTexture;
    private FilterSettings filterSettings;

    /**
     * Holds the last supported filter seen; null means the input is passed through.
     */
    private FilterAsset currentFilter = null;


    @Override
    public void bindStateHandler(StateHandler h) {
        filterSettings = h.getSettings(FilterSettings.class);
    }

    @Override
    public GlTexture onProcess(GlTexture in) {
        // equals decides whether the filter has changed, so an asset equal to the current one
        // skips the LUT upload.
        FilterAsset theFilter = filterSettings.getFilter();
        //First determine if we need to redraw the filter, then run the filter code.
        if (currentFilter == null || !currentFilter.equals(theFilter)) {
            if (theFilter instanceof LutFilterModel) {
                currentFilter = theFilter;
                LutFilterModel lfm = (LutFilterModel) theFilter;
                // The LUT bitmap is uploaded once per filter change, not once per frame.
                lutTexture.setData(lfm.getLutBitmap());
                flagAsDirty();
            } else if (theFilter instanceof VignetteFilterModel || theFilter instanceof GradientFilterModel) {
                currentFilter = theFilter;
                flagAsDirty();
            } else {
                // An unsupported filter resets this to null, so the output is the input, and this
                // branch runs again on every frame while that filter stays selected.
                currentFilter = null;
            }
        }

        if (isDirty()) {
            filterFrameBuffer.attachInput(in);
            if (currentFilter instanceof LutFilterModel) {
                LutFilterModel lfm = (LutFilterModel) currentFilter;

                filterFrameBuffer.bind();
                lutProgram.setExternalTexture(in.isExternalTexture());
                quadMesh.bindProgram(lutProgram);

                // LUT size, offset and scale come from the model and intensity comes from the
                // settings, so an intensity change needs only the redraw that the registry
                // triggers.
                lutProgram.setLutSize(lfm.getLutSize());
                lutProgram.setLutOffset(lfm.getLutOffset());
                lutProgram.setLutScale(lfm.getLutScale());
                lutProgram.setIntensity(filterSettings.getIntensity());

                // We create the effect of our LUT source data
                lutProgram.setInput(in);
                lutProgram.setLutTexture(lutTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.unbind();
                filterFrameBuffer.unbind();
            } else if (currentFilter instanceof VignetteFilterModel) {
                filterFrameBuffer.bind();
                quadMesh.bindProgram(vignetteProgram);

                // This is integer division: a 1080 × 1920 view gives 1080 / 60 = 18.
                vignetteProgram.setRadius(Math.min(viewWidth, viewHeight) / 60);
                vignetteProgram.setWidth(viewWidth);
                vignetteProgram.setHeight(viewHeight);
                vignetteProgram.setInput(in);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                quadMesh.unbind();
                filterFrameBuffer.unbind();
            } else if (currentFilter instanceof GradientFilterModel) {
                GradientFilterModel gfm = (GradientFilterModel) currentFilter;
                // The ramp starts at the shadow (second) color and ends at the highlight (first).
                int cStart = gfm.getSecondColor();
                int cEnd = gfm.getFirstColor();

                filterFrameBuffer.bind();
                gradientProgram.setExternalTexture(in.isExternalTexture());
                quadMesh.bindProgram(gradientProgram);
                // The 0..1 intensity is mapped onto the -1..1 range and used to shift the
                // gradient.
                float mixOffset = MathUtils.mapRange(filterSettings.getIntensity(), 0, 1, -1, 1);
                gradientProgram.setOffset(mixOffset);
                // The intensity moves the ramp here, so the duotone itself is drawn in full.
                gradientProgram.setIntensity(1f);
                // Each channel is scaled to 0..1; for example, a red byte of 128 gives 128 / 255 ≈
                // 0.502.
                gradientProgram.setStartColor(
                        Color.red(cStart) / 255.0f,
                        Color.green(cStart) / 255.0f,
                        Color.blue(cStart) / 255.0f,
                        Color.alpha(cStart) / 255.0f
                );
                gradientProgram.setEndColor(
                        Color.red(cEnd) / 255.0f,
                        Color.green(cEnd) / 255.0f,
                        Color.blue(cEnd) / 255.0f,
                        Color.alpha(cEnd) / 255.0f
                );
                gradientProgram.setInput(in);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.unbind();
                filterFrameBuffer.unbind();
            }
        }

        // The framebuffer is returned even when this call did not redraw, so the last rendered
        // result is reused.
        if (currentFilter != null) {
            return filterFrameBuffer;
        }
        return in;
    }

    @Override
    protected void initOperation() {
        quadMesh = new GlQuadMesh(GlQuadMesh.QUAD_VERTICES, true);
        lutProgram = new LutProgram();
        vignetteProgram = new VignetteProgram();
        gradientProgram = new GradientProgram();
        lutTexture = new GlTextureBuffer();
        // The LUT texture is sampled with nearest filtering and clamped edges.
        lutTexture.setTextureParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);

        filterFrameBuffer = new FrameTexture(viewWidth, viewHeight);
        filterFrameBuffer.setTextureParameters(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The registry callbacks call this when the filter or the intensity changes.
     */
    @Override
    public void flagAsDirty() {
        super.flagAsDirty();
    }
}
