/*
 * Drives the deco shop list screen under Robolectric against a DecoShopServer on this machine,
 * which serves an eight-item catalog and the sample images. Every test creates the server before
 * the activity starts, either through open or directly, so that @After can stop it. The helpers
 * wait for the list's scrolling flag to clear, read item labels and dialog messages, press dialog
 * buttons and feed synthetic swipes. The tests cover paging and opening an item, refusing a priced
 * item and granting free ones, the storage marker check and wipe, and the minimum version gate on
 * resume.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cf.linno.android.Linno;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import apps.android.common.util.StorageUtil;
import apps.android.dita.R;
import apps.android.dita.data.store.DecoCatalogStore;

@RunWith(RobolectricTestRunner.class)
public class DecoListActivityTest {
    /**
     * Each test assigns this, through open or directly, before stop runs; stop dereferences it
     * without a null check.
     */
    private DecoShopServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The server is built first because setup already fetches the catalog, and minimumVersion ends
     * up in the catalog's minimum_version field.
     */
    private ActivityController<DecoListActivity> open(int minimumVersion) throws Exception {
        server = new DecoShopServer(DecoShopServer.twoPages(minimumVersion));
        ActivityController<DecoListActivity> controller = Robolectric.buildActivity(DecoListActivity.class).setup();
        // Runs the main looper until the first page has finished scrolling into place, or fails
        // after DecoShopServer.waitFor's 20 second limit.
        DecoShopServer.waitFor(() -> !controller.get().scrolling);
        return controller;
    }

    /**
     * The slot is a position on the current page, counted from 0. After moving to page 1, slot 1
     * shows "Deco d7", because d6 holds slot 0.
     */
    private static String label(DecoListActivity list, int slot) {
        return ((TextView) list.itemLabels.get(slot)).getText().toString();
    }

    /**
     * Reads the standard message view of the most recent dialog, so a test must make a dialog
     * appear before calling this.
     */
    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog. Idling the main looper afterwards runs the work
     * the click posted, such as starting an activity or finishing one, before the test asserts.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sends down, move and up events at y = 200 over 20 ms, with the move at the midpoint. For
     * example, from 50 to 250 passes through 150, and from < to is a swipe to the right.
     */
    private static void fling(DecoListActivity list, float from, float to) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
    }

    @Test
    public void listShowsPagesOfTheShopPagesAndOpensAnItem() throws Exception {
        DecoListActivity list = open(0).get();
        // The eight catalog items fill two pages, and the indicator layout gets one child view per
        // page.
        assertEquals(2, list.pages.size());
        assertEquals(2, ((android.view.ViewGroup) list.findViewById(R.id.indicatorLayout)).getChildCount());
        assertEquals("Deco d0", label(list, 0));
        // Sample names come from DecoShopServer.item as id_1.png and id_2.png under the Android
        // contents path.
        assertTrue(server.requests.contains("/static/decoshop/contents/android/d0_1.png"));

        list.onClickNext(null);
        DecoShopServer.waitFor(() -> !list.scrolling);
        assertEquals(1, list.currentPage);
        assertEquals("Deco d7", label(list, 1));
        // The second page holds only d6 and d7, so slot 2 has no item. Its layout is INVISIBLE and
        // keeps its space, and the next arrow is GONE on the last page.
        assertEquals(View.INVISIBLE, ((View) list.itemLayouts.get(2)).getVisibility());
        assertEquals(View.GONE, list.nextArrow.getVisibility());
        // A finger moving right flings back to the previous page; there is none before page 0.
        fling(list, 50, 250);
        // The swipe starts a scroll animation, so the test waits for it to end before reading
        // currentPage.
        DecoShopServer.waitFor(() -> !list.scrolling);
        assertEquals(0, list.currentPage);
        // Going back from page 0 leaves currentPage at 0.
        list.onClickPrev(null);
        DecoShopServer.waitFor(() -> !list.scrolling);
        assertEquals(0, list.currentPage);

        ((View) list.itemButtons.get(1)).performClick();
        // The click on slot 1 of page 0 opens the detail screen for d1 with the page number, and
        // the list finishes itself.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DecoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d1", detail.getStringExtra("DECO_ID"));
        assertEquals(0, detail.getIntExtra("PAGE", -1));
        assertEquals(list.getString(R.string.signin), detail.getStringExtra("POINT"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void pricedItemIsRefusedAndFreeItemsAreGrantedAndStored() throws Exception {
        // External storage is marked mounted before the activity starts; the later download
        // assertion expects its file under StorageUtil.basePath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DecoListActivity list = open(0).get();
        assertFalse(Linno.getInstance().f());
        ((Button) list.itemActionButtons.get(0)).performClick();
        assertTrue(Linno.getInstance().f());
        // Slot 0 holds d0, the only item with a point cost (100), so its click shows the no-points
        // message instead of a download.
        assertEquals(list.getString(R.string.text_buy_nopoint_message), shownMessage());
        press(Dialog.BUTTON_POSITIVE);
        Intent coin = shadowOf(list).getNextStartedActivity();
        assertEquals(CoinManageActivity.class.getName(), coin.getComponent().getClassName());
        ActivityController<CoinManageActivity> coins = Robolectric.buildActivity(CoinManageActivity.class, coin).setup();
        assertEquals("0 " + list.getString(R.string.coin_manage_title),
                ((TextView) coins.get().findViewById(R.id.coin_manage_balance)).getText().toString());
        // The coin screen is torn down before the list is used again.
        coins.pause().stop().destroy();

        // The coin screen registered its own listener; the list's requests still answer the list.
        list.clickLocked = false;
        ((Button) list.itemActionButtons.get(1)).performClick();
        // d1 is free and of type 3. It gives action 1000 and keeps the token "tk-d1" that
        // DecoShopServer.item builds from the id. clickLocked was reset above because the earlier
        // click left it set.
        assertEquals(1000, list.actionType);
        assertEquals("tk-d1", list.selectedToken);
        assertEquals(list.getString(R.string.text_download_confirm), shownMessage());
        press(Dialog.BUTTON_POSITIVE);
        // Confirming the download writes a file named "." plus the deco id under the base path;
        // the button then changes to the purchased label once the main looper has run.
        assertTrue(new File(StorageUtil.basePath + ".d1").exists());
        DecoShopServer.waitFor(() -> list.getString(R.string.status_purchased).equals(((Button) list.itemActionButtons.get(1)).getText().toString()));

        list.clickLocked = false;
        ((Button) list.itemActionButtons.get(2)).performClick();
        // d2 is of type 2, so it takes action 1001 and shows the download message, not the confirm
        // message.
        assertEquals(1001, list.actionType);
        assertEquals(list.getString(R.string.text_download_message), shownMessage());
    }

    @Test
    public void storageCheckWipeAndMismatch() throws Exception {
        // The server is built here rather than through open, because the ".d0" file must exist
        // before the activity starts and after the constructor has cleared the folder.
        server = new DecoShopServer(DecoShopServer.twoPages(0));
        File stored = new File(StorageUtil.basePath + ".d0");
        stored.createNewFile();
        DecoListActivity list = Robolectric.buildActivity(DecoListActivity.class).setup().get();
        DecoShopServer.waitFor(() -> !list.scrolling);
        File checker = new File(StorageUtil.basePath + ".sdchecker");
        // Startup writes the package name into the ".sdchecker" marker under the base path.
        assertEquals(list.getPackageName(), new String(Files.readAllBytes(checker.toPath())));
        // The existing ".d0" file alone makes d0 show as purchased.
        assertEquals(list.getString(R.string.status_purchased), ((Button) list.itemActionButtons.get(0)).getText().toString());

        // With an empty user id, creating the list again deletes the stored deco file.
        DecoShopServer.user("");
        Robolectric.buildActivity(DecoListActivity.class).create();
        assertFalse(stored.exists());

        // Storage that cannot hold the marker file: the shop says so and closes.
        checker.delete();
        // The marker path is turned into a non-empty directory, so the marker file cannot be
        // written there.
        new File(checker, "x").mkdirs();
        ActivityController<DecoListActivity> broken = Robolectric.buildActivity(DecoListActivity.class).setup();
        // The mismatch dialog appears only once the window gains focus, so the test calls
        // onWindowFocusChanged itself.
        broken.get().onWindowFocusChanged(true);
        assertEquals(list.getString(R.string.license_package_mismatch_message), shownMessage());
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(broken.get().isFinishing());
    }

    @Test
    public void versionBelowTheShopsMinimumBlocksTheShop() throws Exception {
        // The installed version is 1.4 (14); the catalog asks for 15, which counts from the next
        // resume on.
        ActivityController<DecoListActivity> controller = open(15);
        DecoListActivity list = controller.get();
        // The first start shows no dialog even though the catalog asks for 15.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The catalog's minimum version was still stored during that first start.
        assertEquals(15, new DecoCatalogStore(RuntimeEnvironment.getApplication()).getMinimumVersion());
        controller.pause().resume();
        DecoShopServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(list.getString(R.string.text_confirm_message), shownMessage());
        // The negative button on the version dialog closes the shop.
        press(Dialog.BUTTON_NEGATIVE);
        assertTrue(list.isFinishing());
    }
}
