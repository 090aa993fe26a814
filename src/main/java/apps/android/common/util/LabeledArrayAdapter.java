/*
 * An ArrayAdapter whose rows and dropdown rows show text from a LabelProvider instead of each
 * item's toString. The base class builds both views, and label then overwrites their text.
 */
package apps.android.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 項目の表示名をLabelProviderから取るArrayAdapter。レイアウトはTextView
 */
public class LabeledArrayAdapter<T> extends ArrayAdapter<T> {
	private final LabelProvider<T> provider;

	public LabeledArrayAdapter(Context context, int layout, LabelProvider<T> provider) {
		super(context, layout);
		this.provider = provider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return label(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return label(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The row view itself is cast, so the layout given to the constructor must be a plain
	 * TextView; getItem supplies the item at that position.
	 */
	private View label(View view, int position) {
		((TextView) view).setText(provider.getLabel(getItem(position)));
		return view;
	}
}
