/*
 * Lets a final pass either draw straight to the bound framebuffer or into a fresh view-sized
 * framebuffer, depending on the flag passed to executeScreen.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import app.render.FrameTexture;
import app.render.GlTexture;

/**
 * This operation will be used to render stuff to
 * the screen
 */
public abstract class GlScreenOperation extends GlOperation {
    private FrameTexture screenFrameBuffer;
    private boolean screenFlag;

    protected abstract GlTexture processScreen(GlTexture in, boolean needsDisplay, FrameTexture dest);

    @Override
    protected final GlTexture onProcess(GlTexture in) {
        FrameTexture dest = null;
        boolean screen = false;
        // A true flag means there is no offscreen target. A false flag builds a new framebuffer on
        // every call, after releasing the GL context of the previous one.
        if (screenFlag) {
            dest = null;
        } else {
            screen = true;
            if (screenFrameBuffer != null) {
                screenFrameBuffer.releaseGlContext();
            }
            screenFrameBuffer = new FrameTexture(viewWidth, viewHeight);
            screenFrameBuffer.setTextureParameters(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
            dest = screenFrameBuffer;
        }
        return processScreen(in, screen, dest);
    }

    public GlTexture executeScreen(GlTexture in, boolean flag) {
        // This is set before execute so that onProcess sees the choice made for this call.
        screenFlag = flag;
        return super.execute(in);
    }
}
