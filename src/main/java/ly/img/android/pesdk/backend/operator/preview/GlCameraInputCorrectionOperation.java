/*
 * Takes each camera frame and redraws it into a view-sized framebuffer with the source's rotation,
 * mirroring and aspect applied. It then draws the frame again into a small square thumbnail
 * framebuffer, which is published through RoxLoadOperation. Rotation, flip and size come from the
 * ImageSource2 singleton. Texture coordinates and vertex positions are rebuilt only when one of
 * those values changes, which the last* cache fields track. The main camera framebuffer is
 * returned on every call.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.render.FrameTexture;
import app.render.GlTexture;

import app.context.AppContextHolder;

import camera.CameraTexture;

import ly.img.android.acs.ImageSource2;
import ly.img.android.opengl.canvas.GlQuadMesh;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

import ly.img.android.opengl.programs.GlProgramShapeDraw;

import app.geometry.MultiRect;
import app.geometry.RectPool;
import app.geometry.RelativeRect;

public class GlCameraInputCorrectionOperation extends GlOperation {
    private GlProgramShapeDraw quadRenderer;
    private GlQuadMesh previewMesh;
    private GlQuadMesh flippedMesh;
    /**
     * These are clip-space corners in strip order, and they are overwritten with the fitted
     * rectangle once source info is known.
     */
    private float[] cameraPositions = {
            -1, 1,
            -1, -1,
            1, 1,
            1, -1,
    };
    private static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 0.0f,
            0.0f, 1f,
            1f, 0.0f,
            1f, 1f,
    };

    /**
     * This is a working copy of TEXTURE_COORDS that is rotated and mirrored in place, and both
     * meshes use it.
     */
    private float[] transformedTexCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1f,
            1f, 0.0f,
            1f, 1f,
    };
    private FrameTexture cameraFrameBuffer;
    private FrameTexture thumbnailFrameBuffer;

    // Source of the image size, rotation and flip state
    private ImageSource2 imageSource;
    private android.graphics.Matrix rotationMatrix = new android.graphics.Matrix();

    // Cache fields for preventing unneeded matrix calculations
    private int lastRotation = -1;
    private float lastAspect = -1;
    private boolean lastFlipped = false;

    @Override
    public void bindStateHandler(StateHandler h) {
    }

    @Override
    protected void initOperation() {
        imageSource = ImageSource2.getInstance();
        previewMesh = new GlQuadMesh(GlQuadMesh.QUAD_VERTICES, false);
        quadRenderer = new GlProgramShapeDraw();
        flippedMesh = new GlQuadMesh(GlQuadMesh.QUAD_VERTICES, false);
        cameraFrameBuffer = new FrameTexture(viewWidth, viewHeight);
        cameraFrameBuffer.setTextureParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        // The thumbnail side is 72 density-independent pixels, for example 72 × 3.0 = 216 pixels
        // on a density-3 display.
        float scale = AppContextHolder.getAppResources().getDisplayMetrics().density * 72.0f;
        thumbnailFrameBuffer = new FrameTexture(Math.round(scale), Math.round(scale));
        thumbnailFrameBuffer.setTextureParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public GlTexture onProcess(GlTexture in) {
        // bind the main texture
        cameraFrameBuffer.bind();
        if (in instanceof CameraTexture) {
            quadRenderer.setExternalTexture(true);
        }

        ImageSource2.ImageSourceInfo srcInfo = imageSource.getSourceInfo();

        int rotation = imageSource.getRotation();
        // Aspect is -1 when there is no source info. In that case the rebuild block below is
        // skipped and the cache stays unchanged, so the same check runs again on the next frame.
        float aspect = srcInfo != null ? ((float) srcInfo.width / (float) srcInfo.height) : -1;
        boolean flipped = imageSource.isFlipped();

        if (lastAspect != aspect || lastRotation != rotation || lastFlipped != flipped) {
            if(srcInfo != null) {
                int count;
                float cx;
                float cy;
                lastFlipped = flipped;
                lastAspect = aspect;
                lastRotation = rotation;

                count = 0;
                System.arraycopy(TEXTURE_COORDS, count, transformedTexCoords, 0, TEXTURE_COORDS.length - count);

                rotationMatrix.reset();
                // Rotating about (0.5, 0.5) keeps the coordinates inside the unit square; at 90
                // degrees the point (0, 0) becomes (1, 0).
                rotationMatrix.postRotate(rotation, 0.5f, 0.5f);

                float sx = flipped ? -1.0f : 1.0f;
                float sy = -1;
                cx = cy = 0.5f;

                // The y scale of -1 always flips vertically, and x is mirrored only when the
                // source is flipped; continuing the example, (1, 0) ends up at (1, 1).
                rotationMatrix.postScale(sx, sy, cx, cy);
                rotationMatrix.mapPoints(transformedTexCoords);

                // The pooled rect spans clip space from -1 to 1 and is recycled right after
                // mapping. The fitted result is copied into cameraPositions before screenRect goes
                // back to its pool.
                RelativeRect cropArea = RelativeRect.fitCenter(srcInfo.height, srcInfo.width, viewWidth, viewHeight);
                Rect pixelRect = RectPool.obtain(-1, -1, 1, 1);

                MultiRect screenRect = cropArea.mapToRectF(pixelRect);
                RectPool.recycleRect(pixelRect);

                count = 0;
                cameraPositions[count++] = screenRect.getLeft();
                cameraPositions[count++] = screenRect.getBottom();

                cameraPositions[count++] = screenRect.getLeft();
                cameraPositions[count++] = screenRect.getTop();

                cameraPositions[count++] = screenRect.getRight();
                cameraPositions[count++] = screenRect.getBottom();

                cameraPositions[count++] = screenRect.getRight();
                cameraPositions[count] = screenRect.getTop();

                screenRect.releaseToPool();

                previewMesh.updateBuffers(cameraPositions, transformedTexCoords);
                // The thumbnail mesh uses the fixed flipped quad vertices from GlQuadMesh rather
                // than the fitted rectangle, together with the same transformed texture
                // coordinates.
                flippedMesh.updateBuffers(GlQuadMesh.FLIPPED_QUAD_VERTICES, transformedTexCoords);
            }
        }

        previewMesh.bindProgram(quadRenderer);
        quadRenderer.setInput(in);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        previewMesh.unbind();
        cameraFrameBuffer.unbind();

        // render the thumbnail texture
        thumbnailFrameBuffer.bind();

        flippedMesh.bindProgram(quadRenderer);
        quadRenderer.setInput(in);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        flippedMesh.unbind();
        thumbnailFrameBuffer.unbind();
        // The thumbnail is handed over on every frame, right after it has been drawn.
        RoxLoadOperation.Companion.setPreviewTexture(thumbnailFrameBuffer);
        return cameraFrameBuffer;
    }
}
