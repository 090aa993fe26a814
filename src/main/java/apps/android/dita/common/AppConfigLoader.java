/*
 * Reads the SNS app credentials for one service kind from string-array resources into a map keyed
 * by field name.
 */
package apps.android.dita.common;

import android.content.Context;

import apps.android.dita.R;

import java.util.HashMap;

/**
 * SNS連携用のアプリ情報(res/values/sns_config.xml)を読み込む
 */
public class AppConfigLoader {
	/** 2:mixi 3:Twitter 5:微博 */
	private static final int[] KINDS = {2, 3, 5};
	/**
	 * Index-aligned with KINDS: ARRAYS[i] is the resource for KINDS[i].
	 */
	private static final int[] ARRAYS = {R.array.sns_config_mixi, R.array.sns_config_twitter, R.array.sns_config_weibo};
	/** 配列の並び */
	private static final String[] KEYS = {"appId", "appName", "consumerKey", "consumerSecret", "twitPicAPIKey"};

	/**
	 * @param kind 2:mixi 3:Twitter 5:微博
	 * @return appId、appName、consumerKey、consumerSecret(Twitterはさらに twitPicAPIKey)。ほかの種類は空
	 */
	public static HashMap<String, String> load(Context context, int kind) {
		HashMap<String, String> config = new HashMap<String, String>();
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i] == kind) {
				String[] values = context.getResources().getStringArray(ARRAYS[i]);
				for (int j = 0; j < values.length; j++) {
					// Keys are assigned by position, so a four-item array fills appId through
					// consumerSecret and a five-item array also fills twitPicAPIKey; a kind not in
					// KINDS returns an empty map.
					config.put(KEYS[j], values[j]);
				}
			}
		}
		return config;
	}
}
