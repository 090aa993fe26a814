// Stand-in for the offer-wall SDK's offer (an outside ad service): one app of the wall, read from
// the offer server's JSON {"app_id", "name", "description", "point", "detail_flag", "market_url",
// "campaign_id"}.
package net.cyvenor.sdk;

import android.app.Activity;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

public class AppInfo implements Serializable {
    final String appId;
    final String name;
    final String description;
    final int point;
    final String detailFlag;
    final String marketUrl;
    final String campaignId;

    AppInfo(JSONObject json) {
        appId = json.optString("app_id");
        name = json.optString("name");
        description = json.optString("description");
        point = json.optInt("point");
        detailFlag = json.optString("detail_flag");
        marketUrl = json.optString("market_url", null);
        campaignId = json.optString("campaign_id");
    }

    public String getAppId() {
        return appId;
    }

    public String getDetailFlag() {
        return detailFlag;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /** Fills the detail page (layout cyvenor_detail) of the activity. */
    public void showDetail(Activity activity) {
        ((TextView) activity.findViewById(Const.id("cyvenor_detail_name", "id"))).setText(name);
        ((TextView) activity.findViewById(Const.id("cyvenor_detail_description", "id"))).setText(description);
        ((TextView) activity.findViewById(Const.id("cyvenor_detail_point", "id"))).setText(point + " pt");
    }
}
