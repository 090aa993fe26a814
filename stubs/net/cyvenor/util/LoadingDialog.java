// Stand-in for the offer-wall SDK (an outside ad service): the one progress dialog of the wall.
// end() may be called from any thread.
package net.cyvenor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void start(Activity activity) {
        start(activity, false);
    }

    public static synchronized void start(Activity activity, boolean cancelable) {
        end();
        dialog = new ProgressDialog(activity.getParent() != null ? activity.getParent() : activity);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static synchronized void end() {
        final ProgressDialog shown = dialog;
        dialog = null;
        if (shown != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shown.dismiss();
                }
            });
        }
    }
}
