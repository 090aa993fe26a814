/*
 * Deferred ShopTask that captures a row index and a column index when created. When run, it passes
 * the activity and both indices, in that order, to DecoShopActivity.access$5900. The indices are
 * stored as given, without range checks.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class SelectCellTask implements ShopTask {
    private final DecoShopActivity activity;
    private final int rowIndex;
    private final int columnIndex;

    private SelectCellTask(DecoShopActivity activity, int rowIndex, int columnIndex) {
        this.activity = activity;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    public static ShopTask create(DecoShopActivity activity, int rowIndex, int columnIndex) {
        return new SelectCellTask(activity, rowIndex, columnIndex);
    }

    @Override
    public void run() {
        DecoShopActivity.access$5900(activity, rowIndex, columnIndex);
    }
}
