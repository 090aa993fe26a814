// Stand-in for the offer-wall SDK's list adapter (an outside ad service): rows of layout
// cyvenor_row (views cyvenor_name, cyvenor_point); loadItems runs off the UI thread.
package net.cyvenor.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.cyvenor.util.ErrorDialogTask;
import net.cyvenor.util.MaintenanceException;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
    private final int layoutId;
    private final AppListActivity activity;
    private final int listType;
    private final int minimumPoints;

    public AppListAdapter(Context context, int layoutId, AppListActivity activity, String config, int listType,
            int minimumPoints, boolean directMarket, List<AppInfo> list) {
        super(context, layoutId, list);
        this.layoutId = layoutId;
        this.activity = activity;
        this.listType = listType;
        this.minimumPoints = minimumPoints;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        AppInfo item = getItem(position);
        ((TextView) row.findViewById(Const.id("cyvenor_name", "id"))).setText(item.name);
        ((TextView) row.findViewById(Const.id("cyvenor_point", "id"))).setText(item.point + " pt");
        return row;
    }

    public void loadItems() {
        try {
            final List<AppInfo> apps = new ArrayList<AppInfo>();
            for (AppInfo app : AppApi.loadApps(listType)) {
                if (app.point >= minimumPoints) {
                    apps.add(app);
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clear();
                    addAll(apps);
                }
            });
        } catch (MaintenanceException e) {
            activity.runOnUiThread(new ErrorDialogTask(AppApi.activity, "Server is under maintenance. Sorry for the inconvenience.", "ERROR"));
        } catch (Exception e) {
            String name = e instanceof UnknownHostException ? "cyvenorMessageNetworkError" : "cyvenorMessageServerError";
            activity.runOnUiThread(new ErrorDialogTask(AppApi.activity, activity.getString(Const.getProperStringId(name)), "ERROR", true));
        }
    }
}
