/*
 * Runnable that applies a shop JSON response to shared DecoController state. Unless the request
 * was cancelled, it loads the parsed products into the static shopCatalog, makes all of them
 * displayed, and refreshes the shop view. In every case it then resets the cancel flag and closes
 * a showing progress dialog.
 */
package apps.android.dita.activity;

import org.json.JSONObject;

import apps.android.dita.parser.ProductResponse;

class ShopResponseRunnable implements Runnable {
    final ShopRequestCallback outer;
    final JSONObject response;

    ShopResponseRunnable(ShopRequestCallback outer, JSONObject response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        outer.controller.shopResponseReceived = true;
        if ( !outer.controller.shopRequestCancelled ) {
            // The new ProductResponse instance is not kept; the products are read afterwards
            // through the static ProductResponse.getProducts, so construction has to come first.
            new ProductResponse(response);
            DecoController.shopCatalog.setProducts(ProductResponse.getProducts());
            DecoController.shopCatalog.setDisplayProducts(DecoController.shopCatalog.getProducts());
            outer.controller.updateShopView();
            DecoController.access$7300(outer.controller, true, null);
        }
        outer.controller.shopRequestCancelled = false;
        if (outer.controller.progressDialog != null && outer.controller.progressDialog.isShowing())
            outer.controller.progressDialog.dismiss();
    }
}
