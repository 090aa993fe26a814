/*
 * Runs the multi-step refund screen: on creation it shows a blocking progress dialog, registers a
 * RefundPresenter with the shared dataManager and asks the refund API client for the status. Each
 * step is switched by sending a numbered Message to the handler, which replaces the single
 * fragment in refund_fragment_container and passes data through argument Bundles. The button
 * callbacks doConfirm and doApply read state from whichever fragment is current, so each expects a
 * particular fragment to be showing. Back navigation pops the fragment back stack, which only the
 * confirm step adds to, and otherwise closes the activity.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.privinex.decopic.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RefundActivity extends DitaCommonActivity {

    /**
     * Created on the first showProgress call and reused by every later one; null until then.
     */
    private ProgressDialog progressDialog = null;
    private RefundPresenter presenter;
    /**
     * Fetched again from dataManager in both setupRefund and doApply rather than kept from the
     * first fetch.
     */
    private com.refund.api.client.RefundApiClient apiService;
    // Swaps the fragment shown in the refund screen according to the message code
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Fragment verifier = new VerifierFragment();
                    Bundle verifierBundle = new Bundle();
                    verifierBundle.putString("verifier", dataManager.getVerifier());
                    verifier.setArguments(verifierBundle);
                    FragmentTransaction verifierFt = getSupportFragmentManager().beginTransaction();
                    verifierFt.replace(R.id.refund_fragment_container, verifier);
                    verifierFt.commit();
                    break;
                case 5:
                    hideProgress();
                    break;
                case 1:
                    Fragment amount = new RefundAmountFragment();
                    Bundle amountBundle = new Bundle();
                    amountBundle.putInt("refund_amount", msg.getData().getInt("refund_amount"));
                    amount.setArguments(amountBundle);
                    FragmentTransaction amountFt = getSupportFragmentManager().beginTransaction();
                    amountFt.replace(R.id.refund_fragment_container, amount);
                    amountFt.commit();
                    break;
                case 2:
                    Fragment confirm = new RefundConfirmFragment();
                    Bundle confirmBundle = new Bundle();
                    confirmBundle.putString("email", msg.getData().getString("email"));
                    confirmBundle.putInt("refund_amount", msg.getData().getInt("refund_amount"));
                    confirm.setArguments(confirmBundle);
                    FragmentTransaction confirmFt = getSupportFragmentManager().beginTransaction();
                    confirmFt.replace(R.id.refund_fragment_container, confirm);
                    // Only this step is pushed to the back stack, under the name apply_transition,
                    // so backPage on the confirm screen returns to the amount screen instead of
                    // closing the activity.
                    confirmFt.addToBackStack("apply_transition");
                    confirmFt.commit();
                    break;
                case 3:
                    Fragment authKey = new AuthKeyFragment();
                    Bundle authBundle = new Bundle();
                    authBundle.putString("auth_key", msg.getData().getString("auth_key"));
                    authKey.setArguments(authBundle);
                    FragmentTransaction authFt = getSupportFragmentManager().beginTransaction();
                    authFt.replace(R.id.refund_fragment_container, authKey);
                    authFt.commit();
                    break;
                case 4:
                    Fragment auth = new RefundAuthFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("email", msg.getData().getString("email"));
                    bundle.putString("auth_key", msg.getData().getString("auth_key"));
                    auth.setArguments(bundle);
                    FragmentTransaction authConfirmFt = getSupportFragmentManager().beginTransaction();
                    authConfirmFt.replace(R.id.refund_fragment_container, auth);
                    // Popping apply_transition inclusively removes the confirm entry, so Back on
                    // the auth screen finishes the activity rather than reopening the confirm
                    // form.
                    getSupportFragmentManager().popBackStack("apply_transition", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    authConfirmFt.commit();
                    break;
                case 6:
                    AlertDialog.Builder builder = new AlertDialog.Builder(RefundActivity.this);
                    String message = msg.getData().getString("msg");
                    // Declared final so the click listener can read it. Cancelling with Back or an
                    // outside touch skips onClick, so the activity stays open even when the flag
                    // is true.
                    final boolean finish = msg.getData().getBoolean("return_after_show");
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finish) {
                                RefundActivity.this.finish();
                            }
                        }
                    });
                    builder.create().show();
                    break;
                case 7:
                    Fragment refundIntro = new RefundIntroFragment();
                    FragmentTransaction refundIntroFt = getSupportFragmentManager().beginTransaction();
                    refundIntroFt.replace(R.id.refund_fragment_container, refundIntro);
                    refundIntroFt.commit();
                    break;
                case 8:
                    RefundStatusFragment status = new RefundStatusFragment();
                    FragmentTransaction statusFt = getSupportFragmentManager().beginTransaction();
                    statusFt.replace(R.id.refund_fragment_container, status);
                    statusFt.commit();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_refund);
        setupRefund();
    }

    private void setupRefund() {

        // The dialog is not cancelable, so it blocks the screen until a code 5 message reaches
        // hideProgress.
        showProgress();

        presenter = new RefundPresenter(this);
        // The presenter is registered with dataManager before requestStatus is issued.
        dataManager.setRefundPresenter(presenter);

        apiService = dataManager.getRefundApiClient();
        apiService.requestStatus();
    }

    private void showProgress() {

        // Lazy creation means repeated calls show the same dialog instead of stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialog_message_waiting));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    final void hideProgress() {

        // The null and isShowing checks make a call before any showProgress, or a second call, do
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        backPage(null);
    }

    public void backPage(View view) {

        // When the stack is empty, as on every screen except confirm, Back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    // True once the current date is past 07/08/2017
    final boolean isRefundOpen() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;

        try {
            d = sdf.parse("07/08/2017");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDay = new Date();
        // Date.after is strict, so the exact cutoff instant still returns false. The cutoff is
        // parsed in the default time zone, so it falls at local midnight.
        return currentDay.after(d) ? true : false;
    }

    public void doConfirm(View view) {

        String email = ((EditText) findViewById(R.id.refund_email)).getText().toString().replace(" ", "");

        if (!email.matches("([a-zA-Z0-9_.+\\-]+)@(([a-zA-Z0-9_\\-]+\\.)+[a-zA-Z]+)")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(RefundActivity.this);
            builder.setMessage(this.getString(R.string.check_addres));
            builder.setPositiveButton(this.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(true);
            builder.create().show();

            return;
        }

        // Precondition: the amount fragment is the one showing, otherwise the cast fails.
        RefundAmountFragment fragment = (RefundAmountFragment) getSupportFragmentManager().findFragmentById(R.id.refund_fragment_container);
        Message confirmMsg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putInt("refund_amount", fragment.refundAmount);
        confirmMsg.what = 2;
        confirmMsg.setData(bundle);
        // Sending code 2 builds the confirm screen through the same handler path as the other
        // steps.
        handler.sendMessage(confirmMsg);

    }

    public void doApply(View view) {

        // The progress dialog stays up until a code 5 message arrives.
        showProgress();

        // Expects the confirm fragment to be current, and takes the amount from it instead of from
        // the screen's fields.
        RefundConfirmFragment confirm = (RefundConfirmFragment) getSupportFragmentManager().findFragmentById(R.id.refund_fragment_container);

        apiService = dataManager.getRefundApiClient();
        apiService.requestRefund(confirm.refundAmount);
    }
}
