package apps.android.dita.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.android.common.util.DecoItem;
import apps.android.common.util.ImageFileUtil;
import apps.android.common.util.ShopItem;
import apps.android.dita.R;

import java.util.ArrayList;

/**
 * Fills the six slots of the shop list with one page: the first sample of each item as its
 * picture (fetched from the sample server when not stored yet), its name, and its action button.
 * The button follows getDownloadState: stored packs and bought-but-not-stored packs open the
 * download confirmation, priced items buy, stamp items (type 2) send their token, free items
 * download. A pack the shop does not offer (no ShopItem) gets no button. At the end the page is
 * moved back to the middle and scrolling is cleared.
 */
class ShopRequestTask extends AsyncTask<Object, Void, ArrayList<Bitmap>>
{
    final DecoListActivity activity;
    private final Context context;
    private ShopItem shopItem;
    private ArrayList<DecoItem> items;

    ShopRequestTask(Context context, DecoListActivity activity)
    {
        this.context = context.getApplicationContext();
        this.activity = activity;
        if (DecoDetailActivity.serverUrl == null)
        { DecoDetailActivity.serverUrl = context.getString(R.string.server_url); }
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Object... params)
    {
        this.shopItem = (ShopItem) params[0];
        this.items = (ArrayList<DecoItem>) params[1];
        ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
        for (DecoItem item : this.items)
        {
            String name = item.samples.split(",")[0];
            if (!ImageFileUtil.exists(name))
            { ImageFileUtil.download(DecoDetailActivity.serverUrl + "/static/decoshop/contents/android/" + name, name, this.context); }
            pictures.add(ImageFileUtil.exists(name) ? ImageFileUtil.loadBitmap(this.context, name) : null);
        }
        return pictures;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> pictures)
    {
        DecoListActivity activity = this.activity;
        if (activity.itemLayouts == null) { return; }
        for (int i = 0; i < activity.itemLayouts.size(); ++i)
        {
            View layout = (View) activity.itemLayouts.get(i);
            if (i >= this.items.size())
            {
                layout.setVisibility(View.INVISIBLE);
                continue;
            }
            layout.setVisibility(View.VISIBLE);
            DecoItem item = this.items.get(i);
            ImageButton picture = (ImageButton) activity.itemButtons.get(i);
            picture.setTag(item.id);
            picture.setImageBitmap(pictures.get(i));
            ((TextView) activity.itemLabels.get(i)).setText(item.name);

            Button action = (Button) activity.itemActionButtons.get(i);
            action.setTag(item.id);
            action.setVisibility(this.shopItem == null ? View.INVISIBLE : View.VISIBLE);
            int state = activity.getDownloadState(item.id);
            if (state == DecoListActivity.STATE_FILE)
            {
                action.setText(R.string.status_purchased);
                action.setOnClickListener(new StoredPackClickListener(this));
            }
            else if (state == DecoListActivity.STATE_LISTED)
            {
                action.setText(R.string.shop_button_download);
                action.setOnClickListener(new ListedPackClickListener(this));
            }
            else if (item.point > 0)
            {
                action.setText(item.point + " " + activity.getString(R.string.text_point));
                action.setOnClickListener(new BuyClickListener(this));
            }
            else if (item.type == 2)
            {
                action.setText(R.string.shop_button_receive);
                action.setOnClickListener(new SendTokenClickListener(this));
            }
            else
            {
                action.setText(R.string.shop_button_download);
                action.setOnClickListener(new DownloadClickListener(this));
            }
        }
        activity.scrollView.scrollTo(activity.pageContainer.getWidth(), 0);
        activity.scrolling = false;
        activity.progressBar.setVisibility(View.GONE);
    }
}
