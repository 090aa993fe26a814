/*
 * Stand-in for the Linno platform SDK's content download controller (obfuscated name o; see
 * Linno). a() fetches each named file from the platform server (Linno.getServerUrl() +
 * "/contents/" + name, a setting) on its own thread into the font folder (FontCatalog.fontDir),
 * and answers each file to the listener registered on Linno, on the main thread, as type FILE
 * with success or failure and key "file". A file the server lacks, or an unreachable server, is a
 * failure and leaves no file behind.
 */
package com.cf.linno.android;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import apps.android.common.util.FontCatalog;

public class o {
    /** Listener type of one file's answer. */
    public static final int FILE = 1;

    private final Linno linno;

    public o(Linno linno) {
        this.linno = linno;
    }

    /** Starts downloading the named files; false when no download was started. */
    public boolean a(List files, Object extra) {
        final List<Object> names = new ArrayList<Object>(files);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                for (Object name : names) {
                    final HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("file", name);
                    final boolean success = fetch(Linno.getServerUrl() + "/contents/" + name, new File(FontCatalog.fontDir, String.valueOf(name)), result);
                    handler.post(new Runnable() {
                        public void run() {
                            linno.notify(success, FILE, result);
                        }
                    });
                }
            }
        }).start();
        return true;
    }

    private static boolean fetch(String url, File target, HashMap<String, Object> result) {
        try {
            FileUtils.copyURLToFile(new URL(url), target, 10000, 10000);
            return true;
        } catch (IOException e) {
            target.delete();
            result.put("error", e.toString());
            return false;
        }
    }
}
