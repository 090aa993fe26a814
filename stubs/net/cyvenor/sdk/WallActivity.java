// Stand-in for the offer-wall SDK's wall screen (an outside ad service). The wall opens
// AppListActivity with this Intent's extras; each page it is asked to show (getLocalActivityManager()
// .startActivity) opens as an activity of its own above the wall, so there is no embedded window to
// show. The wall stays below as AppApi.activity, the owner of the error dialogs.
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class WallActivity extends Activity {
    public static WallActivity instance;

    private final Pages pages = new Pages();

    public class Pages {
        public Window startActivity(String id, Intent intent) {
            WallActivity.this.startActivity(intent);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppApi.activity = this;
        Intent intent = new Intent(this, AppListActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        pages.startActivity("AppListActivity", intent);
    }

    public Pages getLocalActivityManager() {
        return pages;
    }

    public void showWindow(Window window) {
        if (window != null) {
            setContentView(window.getDecorView());
        }
    }

    public static void closeWall() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    public void backToList() {
        startActivity(new Intent(this, AppListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
