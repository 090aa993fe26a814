// Stand-in for the offer-wall SDK (an outside ad service): shows an error dialog when run on the UI
// thread; a retriable error (network) may be cancelled with back.
package net.cyvenor.util;

import android.app.Activity;
import android.app.AlertDialog;

public class ErrorDialogTask implements Runnable {
    private final Activity activity;
    private final String message;
    private final String title;
    private final boolean cancelable;

    public ErrorDialogTask(Activity activity, String message, String title) {
        this(activity, message, title, false);
    }

    public ErrorDialogTask(Activity activity, String message, String title, boolean cancelable) {
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).setCancelable(cancelable).show();
    }
}
