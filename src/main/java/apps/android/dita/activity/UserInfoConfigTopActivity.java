/*
 * Settings top screen: each button opens one settings screen and passes on the FROM_ACTIVITY extra
 * this screen was started with.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apps.android.dita.R;

/**
 * 設定トップ画面。各設定画面を開き、FROM_ACTIVITYを引き継ぐ
 */
public class UserInfoConfigTopActivity extends Activity implements View.OnClickListener {
	private static final int[] BUTTONS = {R.id.config_sns, R.id.config_profile, R.id.config_face_image, R.id.config_invite, R.id.config_refund};
	/**
	 * Parallel to BUTTONS: the button at index i opens the screen named at the same index, so both
	 * arrays must keep the same order and length.
	 */
	private static final String[] SCREENS = {"SnsSettingActivity", "ProfileEditActivity", "FaceImageEditActivity", "InviteActivity", "RefundActivity"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_config_top);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				Intent intent = new Intent();
				// The class name is resolved inside this class's own package, and a missing
				// FROM_ACTIVITY extra is passed on as 0.
				intent.setClassName(this, getClass().getPackage().getName() + "." + SCREENS[i]);
				intent.putExtra("FROM_ACTIVITY", getIntent().getIntExtra("FROM_ACTIVITY", 0));
				startActivity(intent);
			}
		}
	}
}
