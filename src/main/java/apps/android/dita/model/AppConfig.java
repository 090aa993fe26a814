/*
 * A plain holder of five string values, each null until assigned.
 */
package apps.android.dita.model;

/**
 * サーバから受け取ったアプリ設定の集計値。未受信の値はnull
 */
public class AppConfig {
	public String statValue1;
	public String statValue2;
	public String statValue3;
	public String statValue4;
	public String statValue5;
}
