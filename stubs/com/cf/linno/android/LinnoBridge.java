/*
 * Stand-in for the Linno platform SDK's profile-image bridge. The platform's copy of the user's
 * face image is the static PNG below. Result codes, as the platform sends them: 1 started (true
 * when a user is signed in), 7/8 progress on/off (8 false when the image could not be had),
 * 3 the stored image saved at "image_path", 4 sent. Answers reach the listener on the main thread.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class LinnoBridge {
    /** The platform's copy of the face image (PNG), null until one is sent. */
    public static byte[] faceImage;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final Linno linno;
    private LinnoBridgeListener listener;
    private byte[] pending;

    public LinnoBridge(Activity activity, Linno linno) {
        this.activity = activity;
        this.linno = linno;
    }

    public void setListener(LinnoBridgeListener listener) {
        this.listener = listener;
    }

    public void start() {
        answer(linno.f(), 1, null);
    }

    public void loadImage() {
        answer(true, 7, null);
        boolean loaded = true;
        if (faceImage != null) {
            File file = new File(activity.getCacheDir(), "face_image.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(faceImage);
                out.close();
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("image_path", file.getPath());
                answer(true, 3, values);
            } catch (Exception e) {
                loaded = false;
            }
        }
        answer(loaded, 8, null);
    }

    /** Keeps the image for sendImage; false when it cannot be encoded. */
    public boolean setImage(Bitmap image) {
        if (image == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return false;
        }
        pending = out.toByteArray();
        return true;
    }

    public void sendImage() {
        boolean sent = pending != null && linno.f();
        if (sent) {
            faceImage = pending;
        }
        answer(sent, 4, null);
    }

    private void answer(final boolean result, final int code, final HashMap<String, String> values) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onResult(result, code, values);
                }
            }
        });
    }
}
