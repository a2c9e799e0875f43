package requests;

import app.geometry.MultiRect;
import app.geometry.PooledMatrix;

/**
 * What an operation of the render chain is asked for: an area of the image (in the space of the
 * transformation, e.g. the crop or the stage), the output size in pixels, and the mode.
 */
public interface RenderRequest {
    /** Output width in pixels. */
    int getWidth();

    /** Output height in pixels. */
    int getHeight();

    /** Preview (screen) rendering; false for export. */
    boolean isPreviewMode();

    boolean isExport();

    /** The editor is interacting (showing crop/canvas modes). */
    boolean isInteractive();

    /** Rendering must happen even if an operation would skip it (e.g. masks). */
    boolean isForced();

    /** The request covers the whole area (not a tile). */
    boolean isFullRender();

    /** The requested area; all these names give the same rect. */
    MultiRect getRegion();

    MultiRect getRect();

    MultiRect getRequestedRegion();

    MultiRect getViewport();

    MultiRect getCropRect();

    /** The transformation from image space to the space of the requested area. */
    PooledMatrix getTransformation();

    PooledMatrix getMatrix();

    PooledMatrix getSourceSpace();
}
