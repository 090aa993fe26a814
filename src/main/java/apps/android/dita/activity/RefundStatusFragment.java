/*
 * Shows the refund screen's fixed notice for when there is nothing to refund: it inflates the
 * shared refund_text layout and fills its single text view with the refund_status string.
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
 * 返金画面: 返金の対象がないときの案内
 */
public class RefundStatusFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refund_text, container, false);
		((TextView) view.findViewById(R.id.refund_text)).setText(R.string.refund_status);
		return view;
	}
}
