// Stands in for com.bumptech.glide.RequestBuilder (Glide AAR): decodes an image on a worker thread and sets it on an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One image load. The bytes are read and decoded (first frame only for animations) on a worker;
 * the bitmap is set on the main thread unless a newer load for the same view was started.
 */
public class RequestBuilder {
    /** The image's own size, as Target.SIZE_ORIGINAL. */
    private static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-load");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest request per view (main thread only). */
    private static final Map<ImageView, RequestBuilder> CURRENT = new WeakHashMap<>();

    private final Context mContext;
    private final String mModel;
    private int mWidth = SIZE_ORIGINAL;
    private int mHeight = SIZE_ORIGINAL;

    RequestBuilder(Context context, @Nullable String model) {
        mContext = context;
        mModel = model;
    }

    /** Decodes to about size x size px (at least that, by powers of two); SIZE_ORIGINAL keeps the image's size. */
    @NonNull
    public RequestBuilder override(int size) {
        return override(size, size);
    }

    @NonNull
    public RequestBuilder override(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /** Starts the load; the view is cleared now and gets the image when it is decoded (stays clear on failure). */
    public void into(@NonNull final ImageView view) {
        CURRENT.put(view, this);
        view.setImageDrawable(null);
        if (mModel == null || mModel.isEmpty()) return;
        WORKERS.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(readAll());
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (CURRENT.get(view) != this) return;
                CURRENT.remove(view);
                if (result != null) view.setImageBitmap(result);
            });
        });
    }

    private byte[] readAll() throws IOException {
        try (InputStream in = open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private InputStream open() throws IOException {
        Uri uri = Uri.parse(mModel);
        String scheme = uri.getScheme();
        if (scheme == null) return new FileInputStream(mModel);
        switch (scheme) {
            case "http":
            case "https":
                HttpURLConnection connection = (HttpURLConnection) new URL(mModel).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() / 100 != 2) {
                    connection.disconnect();
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + mModel);
                }
                return connection.getInputStream();
            default:
                InputStream in = mContext.getContentResolver().openInputStream(uri);
                if (in == null) throw new IOException("No stream for " + mModel);
                return in;
        }
    }

    @Nullable
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mWidth > 0 && mHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= mWidth && options.outHeight / (sample * 2) >= mHeight) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
