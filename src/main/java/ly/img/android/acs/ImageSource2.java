package ly.img.android.acs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import camera.CameraFacing;
import camera.CameraTexture;
import camera.FlashMode;

/**
 * The open device camera (android.hardware.Camera): at most one at a time, reached through
 * {@link #getInstance()}. It streams its preview into a {@link CameraTexture}, tells the preview
 * chain how the frames lie on the display ({@link #getRotation()}, {@link #isFlipped()}), focuses on
 * tapped areas and takes pictures. Camera callbacks arrive on the thread that opened it.
 */
public class ImageSource2 {
    private static final String TAG = "ImageSource2";

    /** The largest preview taken, in pixels (Full HD). */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    @Nullable
    private static volatile ImageSource2 instance = null;

    private final Camera camera;
    private final Camera.CameraInfo cameraInfo;
    private final int displayDegrees;
    @Nullable
    private volatile ImageSourceInfo sourceInfo = null;
    @Nullable
    private FocusListener focusListener = null;

    /** Size of the frames the camera streams, in sensor orientation. */
    public static class ImageSourceInfo {
        public final int width;
        public final int height;

        public ImageSourceInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Told whether a focus request ({@link #setFocusAreas(List)}) came to focus. */
    public interface FocusListener {
        void onFocusResult(boolean focusSuccess, ImageSource2 imageSource2);
    }

    /** Gets the JPEG data of a taken picture, null if the camera gave none. */
    public interface PictureCallback {
        void onPictureTaken(@Nullable byte[] jpeg);
    }

    private ImageSource2(Camera camera, Camera.CameraInfo cameraInfo, int displayDegrees) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        this.displayDegrees = displayDegrees;
    }

    /** The open camera, null while none is open. */
    @Nullable
    public static ImageSource2 getInstance() {
        return instance;
    }

    /**
     * Opens the camera facing the given way (the first camera if none does; a camera already open is
     * released first) and makes it the instance. Null if the device has no camera.
     *
     * @throws RuntimeException if the camera can't be opened (e.g. another app uses it).
     */
    @Nullable
    public static synchronized ImageSource2 open(@NonNull Context context, @NonNull CameraFacing facing) {
        ImageSource2 previous = instance;
        if (previous != null) {
            previous.release();
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing.getCameraInfoFacing()) {
                cameraId = id;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        ImageSource2 source = new ImageSource2(Camera.open(cameraId), info, displayDegrees(context));
        instance = source;
        return source;
    }

    private static int displayDegrees(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The frame size once the preview runs, null before. */
    @Nullable
    public ImageSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /**
     * Clockwise degrees (0, 90, 180, 270) that turn a frame upright on the display: the sensor's
     * mounting angle against the display rotation (added for a front camera, whose image is
     * mirrored).
     */
    public int getRotation() {
        if (isFlipped()) {
            return (cameraInfo.orientation + displayDegrees) % 360;
        }
        return (cameraInfo.orientation - displayDegrees + 360) % 360;
    }

    /** A front camera shows a mirror image. */
    public boolean isFlipped() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public CameraFacing getCameraFacing() {
        return isFlipped() ? CameraFacing.FRONT : CameraFacing.BACK;
    }

    /**
     * Streams the preview into the texture at the largest supported size up to Full HD and starts
     * it; {@link #getSourceInfo()} then tells the size.
     */
    public void startPreview(@NonNull CameraTexture texture) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewTexture(texture.getSurfaceTexture());
        } catch (IOException e) {
            throw new RuntimeException("The camera can't stream into its texture", e);
        }
        texture.getSurfaceTexture().setDefaultBufferSize(previewSize.width, previewSize.height);
        camera.startPreview();
        sourceInfo = new ImageSourceInfo(previewSize.width, previewSize.height);
    }

    /** Uses the flash mode for the next pictures if the camera has it. */
    public void setFlashMode(@NonNull FlashMode flashMode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(flashMode.getParameterValue())) {
            parameters.setFlashMode(flashMode.getParameterValue());
            camera.setParameters(parameters);
        }
    }

    /** Switches the HDR scene mode on or off if the camera has it. */
    public void setHdrMode(boolean hdr) {
        Camera.Parameters parameters = camera.getParameters();
        String mode = hdr ? Camera.Parameters.SCENE_MODE_HDR : Camera.Parameters.SCENE_MODE_AUTO;
        List<String> supported = parameters.getSupportedSceneModes();
        if (supported != null && supported.contains(mode)) {
            parameters.setSceneMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Receives the result of the next focus request; null stops reporting. */
    public void setFocusListener(@Nullable FocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Focuses (and meters) on the given areas, given in display coordinates from -1000 to 1000. They
     * are turned into the sensor's coordinates (undoing {@link #getRotation()} and the mirror of a
     * front camera) and cut to the -1000 to 1000 range the camera accepts. The focus listener gets
     * the result; a camera without auto focus reports failure at once.
     */
    public void setFocusAreas(@NonNull List<Camera.Area> displayAreas) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            reportFocus(false);
            return;
        }
        List<Camera.Area> sensorAreas = new ArrayList<>();
        for (Camera.Area area : displayAreas) {
            Rect rect = toSensorRect(area.rect);
            if (rect != null) {
                sensorAreas.add(new Camera.Area(rect, area.weight));
            }
        }
        int maxFocusAreas = parameters.getMaxNumFocusAreas();
        if (maxFocusAreas > 0 && !sensorAreas.isEmpty()) {
            parameters.setFocusAreas(sensorAreas.subList(0, Math.min(maxFocusAreas, sensorAreas.size())));
        }
        int maxMeteringAreas = parameters.getMaxNumMeteringAreas();
        if (maxMeteringAreas > 0 && !sensorAreas.isEmpty()) {
            parameters.setMeteringAreas(sensorAreas.subList(0, Math.min(maxMeteringAreas, sensorAreas.size())));
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.cancelAutoFocus();
        camera.setParameters(parameters);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                reportFocus(success);
            }
        });
    }

    private void reportFocus(boolean success) {
        FocusListener listener = focusListener;
        if (listener != null) {
            listener.onFocusResult(success, this);
        }
    }

    /** The display rect in sensor coordinates, cut to -1000..1000; null if nothing is left. */
    @Nullable
    private Rect toSensorRect(Rect displayRect) {
        Matrix toSensor = new Matrix();
        toSensor.postScale(isFlipped() ? -1 : 1, 1);
        toSensor.postRotate(-getRotation());
        RectF mapped = new RectF(displayRect);
        toSensor.mapRect(mapped);
        Rect rect = new Rect(
                clampToCameraRange(Math.round(mapped.left)),
                clampToCameraRange(Math.round(mapped.top)),
                clampToCameraRange(Math.round(mapped.right)),
                clampToCameraRange(Math.round(mapped.bottom))
        );
        return rect.isEmpty() ? null : rect;
    }

    private static int clampToCameraRange(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Takes a picture and restarts the preview, which taking a picture stops. The callback gets the
     * JPEG data on the camera's thread.
     */
    public void takePicture(@NonNull final PictureCallback callback) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    camera.startPreview();
                } catch (RuntimeException e) {
                    Log.w(TAG, "The preview didn't restart", e);
                }
                callback.onPictureTaken(data);
            }
        });
    }

    /** Stops the preview and frees the camera; the instance is then gone. */
    public void release() {
        synchronized (ImageSource2.class) {
            if (instance == this) {
                instance = null;
            }
        }
        focusListener = null;
        sourceInfo = null;
        camera.stopPreview();
        camera.release();
    }
}
