/*
 * Drives automatic tracking from application lifecycle hooks. Activation starts a session, stores
 * a session_start event, and on a background thread loads the configuration, applies cookies and
 * browser-open actions, then sends pending events. Deactivation stores session_end and sends with
 * the configuration cached by the last load, which may still be null. Activity start and stop only
 * maintain ActivityStack. The cached configuration is shared across threads through synchronized
 * accessors.
 */
package jp.co.weltalin.android.a.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.event.DefaultEvent;
import jp.co.weltalin.android.tracker.TrackerException;
import jp.co.weltalin.android.tracker.action.TrackingActions;
import jp.co.weltalin.android.tracker.sender.EventLogSender;
import jp.co.weltalin.android.tracker.sender.EventStore;
import jp.co.weltalin.android.tracker.sender.RecentLog;
import jp.co.weltalin.android.tracker.settings.AppConfig;
import jp.co.weltalin.android.tracker.settings.ConfigFetcher;
import jp.co.weltalin.android.tracker.settings.ConfigParser;
import jp.co.weltalin.android.tracker.settings.CookieUpdater;
import jp.co.weltalin.android.tracker.util.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The automatic tracking that AppLifecycle drives: a session starts when the application comes to
 * the front (configuration load, cookies, browser open, log send) and ends when it leaves.
 */
public class AutoTrackerProvider
{
    /**
     * Stays null until a configuration load gets past both failure catches in loadConfigAndSend.
     */
    private static AppConfig appConfig = null;

    public static void onApplicationActivated(Activity activity, final String appId, final String appSecret)
    {
        // The application context is captured so the background work holds no reference to the
        // activity.
        final Context context = activity.getApplicationContext();
        SessionState.start(context);
        // Stored synchronously before the background load starts, so the send at the end of that
        // load already includes this event.
        EventStore.add(context, "default", "session_start", new DefaultEvent(DefaultEvent.SESSION_START));
        TaskRunner.runInBackground(new Runnable()
        {
            public void run()
            {
                loadConfigAndSend(context, appId, appSecret);
            }
        });
    }

    public static void onApplicationDeactivated(Activity activity, final String appId, final String appSecret)
    {
        final Context context = activity.getApplicationContext();
        // Stored synchronously before the send is scheduled, so that send includes session_end.
        EventStore.add(context, "default", "session_end", new DefaultEvent(DefaultEvent.SESSION_END));
        TaskRunner.runInBackground(new Runnable()
        {
            public void run()
            {
                // Reads the cached configuration when it runs. If activation's load has not
                // finished, or has failed, the cached value may be null or from an earlier
                // session.
                send(context, appId, appSecret, getAppConfig());
            }
        });
    }

    public static void onActivityStarted(Activity activity, String appId, String appSecret)
    {
        ActivityStack.getInstance().push(activity);
    }

    public static void onActivityStopped(Activity activity, String appId, String appSecret)
    {
        ActivityStack.getInstance().remove(activity);
    }

    static synchronized AppConfig getAppConfig()
    {
        return appConfig;
    }

    static synchronized void setAppConfig(AppConfig config)
    {
        appConfig = config;
    }

    static void loadConfigAndSend(Context context, String appId, String appSecret)
    {
        AppConfig config;
        try {
            JSONObject json = ConfigFetcher.fetchConfig(context, appId, appSecret);
            // A null response from the fetcher is treated as an empty configuration, not as a
            // failure.
            config = json == null ? new AppConfig() : ConfigParser.parseConfig(json);
        } catch (TrackerException e) {
            Logger.warn("Failed to load configuration: " + e.getMessage());
            // After a load or parse failure nothing else runs, including the send and the cache
            // update.
            return;
        } catch (JSONException e) {
            Logger.warn("Failed to parse configuration: " + e.getMessage());
            return;
        }
        setAppConfig(config);
        // Passes the configured count of previous events to RecentLog. EventStore.add trims the
        // recent event names to RecentLog.recentLogMax.
        RecentLog.setRecentLogMax(config.getPreviousEventNum());

        // Each cookie is saved only when its changed check returns true.
        if (CookieUpdater.isBcookieChanged(context, config)) {
            CookieUpdater.saveBcookie(context, config);
        }
        if (CookieUpdater.isUcookieChanged(context, config)) {
            CookieUpdater.saveUcookie(context, config);
        }

        // The browser open needs both the configuration flag and a non-empty URL. The open count
        // goes up on every such load, even when no retry is due.
        if (TrackingActions.shouldOpenBrowser(config) && !TextUtils.isEmpty(config.getOpenBrowserUrl())) {
            if (TrackingActions.isRetryDue(context, config)) {
                TrackingActions.sendInBackground(context, appId, appSecret, config.getOpenBrowserUrl());
            }
            TrackingActions.incrementOpenCount(context);
        }

        // Sends with the freshly loaded configuration rather than reading the cache back.
        send(context, appId, appSecret, config);
    }

    static void send(Context context, String appId, String appSecret, AppConfig config)
    {
        // Skips the sender entirely when nothing is queued.
        if (!TrackingActions.hasUnsentEvents(context)) {
            return;
        }
        try {
            EventLogSender.sendEventLog(context, appId, appSecret, config);
        } catch (TrackerException e) {
            // A send failure is only logged and is not retried here.
            Logger.warn("Failed to send event log: " + e.getMessage());
        }
    }
}
