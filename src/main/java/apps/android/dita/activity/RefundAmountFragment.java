/*
 * Refund-screen fragment that shows the amount passed as refund_amount in its arguments.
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
 * 返金画面: 返金額を表示し、メールアドレスを入力してもらう(確認はRefundActivity.doConfirm)
 */
public class RefundAmountFragment extends Fragment {
	/** 返金額 */
	int refundAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once in onCreate; a missing key gives 0, which is then shown as the amount.
		refundAmount = getArguments().getInt("refund_amount");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refund_amount, container, false);
		((TextView) view.findViewById(R.id.refund_text)).setText(getString(R.string.refund_amount, refundAmount));
		return view;
	}
}
