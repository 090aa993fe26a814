/*
 * Tracks whether the app as a whole is in the foreground, using two synchronized static flags
 * updated by the activity callbacks that init registers. The first activity start after a reset
 * reports activation to AutoTrackerProvider. A stop while paused, with ActivityStack's top
 * activity null or its size one, reports deactivation and clears both flags. Every start and stop
 * is also forwarded with the stored appId and appSecret.
 */
package jp.co.weltalin.android.a.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycle 
{
    private static boolean started = false;
    private static boolean paused = false;
    /**
     * appId and appSecret are read by the callbacks at each event, so init stores them before
     * registering.
     */
    private static String appId = "";
    private static String appSecret = "";

    public static synchronized boolean isStarted()
    {
        return started;
    }

    public static synchronized void setStarted(boolean started) 
    {
        AppLifecycle.started = started;
    }

    public static synchronized boolean isPaused() 
    {
        return paused;
    }

    public static synchronized void setPaused(boolean paused) 
    {
        AppLifecycle.paused = paused;
    }

    /**
     * アプリケーション初期化
     * 
     * @param app アプリケーションインスタンス
     * @param appId アプリケーションID
     * @param appSecret アプリケーションSecret
     */
    public static void init(Application app, String appId, String appSecret) 
    {
        AppLifecycle.appId = appId;
        AppLifecycle.appSecret = appSecret;
        // reset follows registration to clear flags that persist in these static fields from any
        // earlier init.
        app.registerActivityLifecycleCallbacks(createLifecycleCallbacks());
        
        reset();
    }
    
    /**
     * アプリケーション状態リセット
     */
    public static void reset()
    {
        setStarted(false);
        setPaused(false);
    }
    
    /**
     * ライフサイクルコールバック生成
     * 
     * @return ActivityLifecycleCallbacks
     */
    public static Application.ActivityLifecycleCallbacks createLifecycleCallbacks()
    {
        return new Application.ActivityLifecycleCallbacks()
        {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
            {
            }

            public void onActivityStarted(Activity activity) 
            {
                // Only the first start after reset or a deactivation reports activation; later
                // starts just clear paused.
                if (!isStarted())
                {
                    AutoTrackerProvider.onApplicationActivated(activity, appId, appSecret);
                    setStarted(true);
                }
                setPaused(false);
                AutoTrackerProvider.onActivityStarted(activity, appId, appSecret);
            }

            public void onActivityResumed(Activity activity) 
            {
            }

            public void onActivityPaused(Activity activity) 
            {
                setPaused(true);
            }

            public void onActivityStopped(Activity activity) {
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // Example: A starts, A pauses, then B starts, which clears paused; when A stops,
                // paused is false, so no deactivation. Only a pause not followed by another start,
                // with at most one activity left, counts as leaving the app.
                if ((topActivity == null || ActivityStack.getInstance().size() == 1) && isPaused()) 
                {
                    setStarted(false);
                    setPaused(false);
                    AutoTrackerProvider.onApplicationDeactivated(activity, appId, appSecret);
                }
                AutoTrackerProvider.onActivityStopped(activity, appId, appSecret);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) 
            {
            }

            public void onActivityDestroyed(Activity activity) 
            {
            }
        };
    }

}
