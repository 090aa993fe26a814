package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;

/**
 * アメーバOAuthを使う画面の基底クラスです。
 */
public class MelvozaOAuthClientActivity extends Activity {
}
