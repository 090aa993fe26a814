/*
 * List adapter for deco items. It inflates a row layout, keeps the row's child views in a
 * ViewHolder stored as the row's tag, and fills in the title, the formatted date and a status
 * badge for each DecoItem. Row images load through the supplied ImageManager into the holder that
 * getView set most recently. Tapping a row shows a DitaErrorDialog when ApiClient reports the
 * service unavailable, and getDecoPosition finds an item's index by id.
 */
package apps.android.dita.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.android.common.util.ApiClient;
import apps.android.dita.R;
import apps.android.dita.common.DecoUtils;
import apps.android.dita.common.DitaErrorDialog;
import apps.android.dita.image.ImageManager;
import apps.android.dita.model.DecoItem;

import java.util.ArrayList;

public class DownloadDecoAdapter extends ArrayAdapter {
	/**ViewHolder	*/
	private ViewHolder holder;

	/** Layout Inflater	*/
	private LayoutInflater inflater;

	/**イメージマネージャ*/
	private ImageManager imgMngr;

	/**
	 * One error dialog is built at construction and reused for every row tap.
	 */
	DitaErrorDialog dialog;
	
	public DownloadDecoAdapter(Context context, int textViewResourceId, ArrayList objects, ImageManager imgMngr, Activity activity) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imgMngr = imgMngr;
		dialog = new DitaErrorDialog(getContext(), activity);
	}
	
	/**
	 * Bitmapの表示
	 * @param decoItem ユーザーデータ作成用データ情報
	 */
	private void showBitmap(DecoItem decoItem) {
		String dirPath = "";
		String filePath = dirPath+"/deco/list/"+decoItem.imageName;
		
		// Writes into holder.image, so this must run after getView has set holder for the current
		// row.
		imgMngr.loadImage(getContext(), filePath, decoItem.imageName, "/img/deco/list/", holder.image);
	}
	
	public int getDecoPosition(String id) {
		// Integer.MIN_VALUE marks an id that is not found, and the first matching index wins when
		// ids repeat. id must be non-null because equals is called on it.
		int index = Integer.MIN_VALUE;
		for (int i = 0; i < this.getCount(); i++) {
			DecoItem item = (DecoItem)this.getItem(i);
			if (id.equals(item.id)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			// A row is inflated only when no recycled view is passed in; recycled rows reuse the
			// holder from their tag.
			view = inflater.inflate(R.layout.activity_deco_list_custom_listitem,null);
			RelativeLayout root = (RelativeLayout)view.findViewById(R.id.deco_item_root);
			ImageView image = (ImageView)view.findViewById(R.id.ImageView);
			TextView title = (TextView)view.findViewById(R.id.deco_item_title);
			TextView description = (TextView)view.findViewById(R.id.deco_item_desc);
			ImageView disableImg = (ImageView)view.findViewById(R.id.deco_update_disabled);
			ImageView newImg = (ImageView)view.findViewById(R.id.deco_new);
			holder = new ViewHolder(this);
			holder.root = root;
			holder.title = title;
			holder.image = image;
			holder.newImage = newImg;
			holder.description = description;
			holder.disabledImage = disableImg;
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		DecoItem item = (DecoItem)getItem(position);
		showBitmap(item);
		holder.title.setText(item.title);
		holder.description.setText(DecoUtils.format(DecoUtils.parse(item.date)));
		// The free-term type is a string resource parsed for every row; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int type = Integer.valueOf(getContext().getString(R.string.deco_free_type));
		// Badge precedence: a newFlag of "1" shows the red ball even when the item is also within
		// its term. Otherwise an item within its term shows the apply mark, and any other item
		// hides the badge.
		if ("1".equals(item.newFlag)) {
			holder.disabledImage.setImageResource(R.drawable.cf_red_ball_3);
			holder.disabledImage.setVisibility(View.VISIBLE);
		} else if (DecoUtils.isWithinTerm(type, item.date)) {
			holder.disabledImage.setImageResource(R.drawable.cf_apply);
			holder.disabledImage.setVisibility(View.VISIBLE);
		} else {
			holder.disabledImage.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, replacing the one left from the row's previous
		// item.
		holder.root.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (!ApiClient.isAvailable(getContext())) {
					dialog.show();
				}
			}
		});
		
		return view;
	}
	
}
