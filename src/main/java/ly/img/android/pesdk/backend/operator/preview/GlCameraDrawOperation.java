/*
 * Draws the input texture as a full-screen quad, either into a framebuffer handed over by
 * GlScreenOperation or, when no display is needed, into whatever framebuffer is already bound. The
 * quad lives in one interleaved array of four vertices stored as x, y, u, v; processScreen
 * rewrites the positions, uploads the array to the mesh and draws a four-vertex triangle strip.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import app.render.FrameTexture;
import app.render.GlTexture;

import ly.img.android.opengl.canvas.GlQuadMesh;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import ly.img.android.opengl.programs.GlProgramShapeDraw;

/**
 * Draws the Camera output onto the Screen.
 */

public class GlCameraDrawOperation extends GlScreenOperation {
    private GlProgramShapeDraw quadRenderer;
    private GlQuadMesh quadMesh;
    private float vertexPositions[] = new float[8];
    /**
     * Vertices are in triangle-strip order: the top-left corner (-1, 1) samples texture coordinate
     * (0, 0) and the bottom-left corner (-1, -1) samples (0, 1), so v grows downward on screen.
     */
    private float textureCoords[] = {
            -1, 1, 0, 0,
            -1, -1, 0, 1,
            1, 1, 1, 0,
            1, -1, 1, 1,
    };

    @Override
    public void bindStateHandler(StateHandler h) {

    }

    @Override
    protected void initOperation() {
        quadMesh = new GlQuadMesh(textureCoords, false);
        quadRenderer = new GlProgramShapeDraw();
    }

    @Override
    public GlTexture processScreen(GlTexture in, boolean needsDisplay, FrameTexture dest) {
        if (needsDisplay) {
            dest.bind();
        }
        quadRenderer.applyExternalTexture(in.isExternalTexture());

        int verticesCount = 0;

        vertexPositions[verticesCount++] = -1;
        vertexPositions[verticesCount++] = 1;

        vertexPositions[verticesCount++] = -1;
        vertexPositions[verticesCount++] = -1;

        vertexPositions[verticesCount++] = 1;
        vertexPositions[verticesCount++] = 1;

        vertexPositions[verticesCount++] = 1;
        vertexPositions[verticesCount] = -1;

        // Only the x and y slots are written here; the u and v values at indices 2, 3, 6, 7, 10,
        // 11, 14 and 15 keep the values they had.
        int texturePositions = 0;
        textureCoords[texturePositions++] = -1;
        textureCoords[texturePositions++] = 1;
        texturePositions++;
        texturePositions++;

        textureCoords[texturePositions++] = -1;
        textureCoords[texturePositions++] = -1;
        texturePositions++;
        texturePositions++;

        textureCoords[texturePositions++] = vertexPositions[4]; // 1
        textureCoords[texturePositions] = vertexPositions[5]; // 1

        texturePositions = 12;
        textureCoords[texturePositions++] = 1;
        textureCoords[texturePositions] = -1;

        quadMesh.updateVertices(textureCoords);

        quadMesh.bindProgram(quadRenderer);
        quadRenderer.setInput(in);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        quadMesh.unbind();

        // Without a display target nothing is returned, because the draw went into the framebuffer
        // that was bound beforehand.
        if (needsDisplay) {
            dest.unbind();
            return dest;
        }
        return null;
    }
}
