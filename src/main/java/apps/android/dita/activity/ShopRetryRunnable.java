/*
 * Runnable with the same completion steps as the refresh case. It flags the response as received,
 * updates the view and calls DecoController.access$7300 only when the request was not cancelled,
 * then clears the cancel flag and dismisses a showing progress dialog.
 */
package apps.android.dita.activity;

class ShopRetryRunnable implements Runnable {
    final ShopRequestCallback outer;

    ShopRetryRunnable(ShopRequestCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.controller.shopResponseReceived = true;
        if ( !outer.controller.shopRequestCancelled ) {
            outer.controller.updateShopView();
            DecoController.access$7300(outer.controller, true, null);
        }
        outer.controller.shopRequestCancelled = false;
        if (outer.controller.progressDialog != null && outer.controller.progressDialog.isShowing())
            outer.controller.progressDialog.dismiss();
    }
}
