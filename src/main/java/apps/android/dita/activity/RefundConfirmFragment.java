/*
 * Refund-screen fragment that shows, for confirmation, the e-mail address and amount from its
 * arguments.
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
 * 返金画面: 入力内容の確認(申し込みはRefundActivity.doApply)
 */
public class RefundConfirmFragment extends Fragment {
	/** 申し込む返金額 */
	int refundAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt gives 0 when the argument is absent.
		refundAmount = getArguments().getInt("refund_amount");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The confirm text formats the email first and then the amount read in onCreate.
		View view = inflater.inflate(R.layout.refund_confirm, container, false);
		((TextView) view.findViewById(R.id.refund_text)).setText(getString(R.string.refund_confirm, getArguments().getString("email"), refundAmount));
		return view;
	}
}
