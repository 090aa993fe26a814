/*
 * Adapter for a font picker list that inflates a fresh row for every position and draws each
 * font's name in that font. Row 0 is a fixed heading shown in the default typeface. Other rows
 * load the font from the app's private fonts directory first and from the assets second. A premium
 * mark shows when an entry's mark equals 1.
 */
package apps.android.dita.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.android.common.util.FontEntry;
import apps.android.dita.R;

import java.io.File;
import java.util.List;

/**
 * [フォントリスト用アダプタ]
 */
public class FontListAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;
	
	public FontListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * リスト画面取得
	 * @param position 行番号
	 * @param convertView 再利用ビュー
	 * @param parent 親ビュー
	 * @return リスト画面
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontEntry fontEntry = (FontEntry)getItem(position);
		// convertView is ignored, so every call inflates a new row.
		View view = inflater.inflate(R.layout.activity_font_list_custom_listitem, null);
        TextView fontList = (TextView)view.findViewById(R.id.fontlist);
        TextView premiumFontMark = (TextView)view.findViewById(R.id.fontlist_f);
        if (position == 0) {
        	// 最初のアイテムのみ固定の見出しとする
        	fontList.setText(getContext().getString(R.string.font_imported_list));
        } else {
        	fontList.setText(fontEntry.displayName);
        }
        
        // For row 0 the typeface stays null, so setTypeface keeps the default font.
        Typeface typeface = null;
        // 先頭のアイテムは除外する
        if (position > 0) {
	        try {
				// アプリ配下のfontsフォルダ内
				File dataDir = Environment.getDataDirectory();
				// data/data/アプリID
				String pkgName = getContext().getPackageName();
				// fileDir:/data/data/packageName/fonts/xxx.ttf
				String fileDir = dataDir.getPath() + "/data/" + pkgName + "/fonts/" + fontEntry.fileName;
				// フォント指定
				typeface = Typeface.createFromFile(fileDir);
			} catch (Exception e) {
				// When loading the file fails, the same file name is tried in the assets; if that
				// also fails, the typeface stays null.
				try {
					typeface = Typeface.createFromAsset(getContext().getAssets(), fontEntry.fileName);
				} catch (Exception ee) {
				}
			}
        }
        fontList.setTypeface(typeface);
        if (fontEntry.mark == 1) {
        	premiumFontMark.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE keeps the mark's space in the layout.
        	premiumFontMark.setVisibility(View.INVISIBLE);
        }
        
        view.invalidate();
        return view;
	}
	
}
