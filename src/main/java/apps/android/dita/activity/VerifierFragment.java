/*
 * Shows the refund screen's verification message by filling the refund_verifier format string with
 * the "verifier" argument, so this fragment must be created with arguments that hold that key.
 */
package apps.android.dita.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privinex.decopic.R;

/**
 * 返金画面: 返金サーバーが利用者を確認できないとき、問い合わせ用の確認コードを表示する
 */
public class VerifierFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refund_text, container, false);
		((TextView) view.findViewById(R.id.refund_text)).setText(getString(R.string.refund_verifier, getArguments().getString("verifier")));
		return view;
	}
}
