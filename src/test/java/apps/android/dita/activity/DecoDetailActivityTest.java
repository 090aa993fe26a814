/*
 * Robolectric tests of the deco detail screen against a local DecoShopServer serving a given
 * catalog. They cover samples and neighbours, paging across packs and back to the list, buying
 * free and priced items, the parent link, and how the buy button's text and clickability follow
 * ownership, the exclusion list and sale dates. Each test opens the list first so the catalog is
 * fetched, then builds the detail from an Intent and waits on busy flags before asserting.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cf.linno.android.Linno;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apps.android.common.util.StorageUtil;
import apps.android.dita.R;

@RunWith(RobolectricTestRunner.class)
public class DecoDetailActivityTest {
    /**
     * Assigned by open; stop dereferences it, so every test must call open.
     */
    private DecoShopServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the detail for decoId with the page index, point text and exclusion list as Intent
     * extras; exlist may be null. Returns only once the detail's slide work is idle.
     */
    private DecoDetailActivity open(String catalog, String decoId, int page, String point, ArrayList<String> exlist) throws Exception {
        server = new DecoShopServer(catalog);
        // The list fetches the catalog, as it does before it opens the detail.
        DecoListActivity list = Robolectric.buildActivity(DecoListActivity.class).setup().get();
        // Blocks until the list's scrolling flag clears, that is, until its catalog fetch has
        // finished.
        DecoShopServer.waitFor(() -> !list.scrolling);
        Intent intent = new Intent().putExtra("DECO_ID", decoId).putExtra("PAGE", page).putExtra("POINT", point).putExtra("EXLIST", exlist);
        DecoDetailActivity detail = Robolectric.buildActivity(DecoDetailActivity.class, intent).setup().get();
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        return detail;
    }

    private static String text(DecoDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSamplesAndNeighboursAcrossPagesAndGoesBackToTheSamePage() throws Exception {
        // d6 is the first item of page 1, so its neighbours d5 and d7 sit on different pages.
        DecoDetailActivity detail = open(DecoShopServer.twoPages(0), "d6", 1, "0 point", null);
        // Laid out, before any item loads, the pack carousel rests on its middle slot.
        DecoDetailActivity fresh = Robolectric.buildActivity(DecoDetailActivity.class, detail.getIntent()).create().start().visible().get();
        DecoShopServer.waitFor(() -> true);
        assertTrue(fresh.purchaseImageButton.getWidth() > 0);
        // The carousel rests on its middle slot, and each slot is as wide as the purchase button,
        // so the scroll offset equals one button width.
        assertEquals(fresh.purchaseImageButton.getWidth(), fresh.packScroll.getScrollX());
        assertEquals("Deco d6", text(detail, R.id.nameDeco));
        assertEquals("Deco d5", text(detail, R.id.packInfoOne));
        assertEquals("Deco d7", text(detail, R.id.packInfoThree));
        assertNotNull(detail.sampleBitmaps.get(0));
        assertTrue(server.requests.contains("/static/decoshop/contents/android/d6_1.png"));

        // Moving to the next sample loads the second sample image and fills bitmap slot 1.
        detail.onClickNextSample(null);
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        assertEquals(1, detail.sampleIndex);
        assertNotNull(detail.sampleBitmaps.get(1));
        assertTrue(server.requests.contains("/static/decoshop/contents/android/d6_2.png"));

        // Going back one pack from d6 crosses into page 0 and shows d5; going forward returns to
        // d6.
        detail.onClickPrevPack(null);
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        assertEquals("Deco d5", text(detail, R.id.nameDeco));
        assertEquals(0, detail.pageIndex);
        detail.onClickNextPack(null);
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        assertEquals("d6", detail.decoId);

        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(DecoListActivity.class.getName(), list.getComponent().getClassName());
        // Back hands the list the page the detail was on, so the list reopens on page 1 with d6
        // first.
        assertEquals(1, list.getIntExtra("PAGE", -1));
        assertTrue(detail.isFinishing());
        DecoListActivity shop = Robolectric.buildActivity(DecoListActivity.class, list).setup().get();
        DecoShopServer.waitFor(() -> !shop.scrolling);
        assertEquals(1, shop.currentPage);
        assertEquals("Deco d6", ((TextView) shop.itemLabels.get(0)).getText().toString());
    }

    @Test
    public void purchaseSignsInGrantsAFreeItemRefusesAPricedOneAndParentLinkJumps() throws Exception {
        // The point extra carries a sign-in label instead of a point count, which makes the point
        // button act as a sign-in button.
        DecoDetailActivity detail = open(DecoShopServer.twoPages(0), "d5", 0, "サインイン", null);
        assertFalse(Linno.getInstance().f());
        detail.findViewById(R.id.buyButton).performClick();
        assertTrue(Linno.getInstance().f());
        // d5 costs no points: the platform grants it, and it is stored.
        detail.clickLocked = false;
        // Each click is preceded by clearing clickLocked, so a lock left by the previous click
        // cannot swallow it.
        detail.findViewById(R.id.buyButton).performClick();
        DecoShopServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The grant dialog's message only has to start with the apps_msg31 text; more may follow
        // it.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith(detail.getString(R.string.apps_msg31)));
        // The purchase is stored as a dot-prefixed marker file named after the item under the
        // storage base path.
        assertTrue(new File(StorageUtil.basePath + ".d5").exists());
        assertEquals(detail.getString(R.string.status_purchased), text(detail, R.id.buyButton));

        // The point button was passed as a sign-in button: it asks the platform for the points.
        detail.clickLocked = false;
        detail.findViewById(R.id.pointInfoButton).performClick();
        // The click sets the button to a point count followed by the point label; the count here
        // is 0.
        assertEquals("0 " + detail.getString(R.string.text_point), text(detail, R.id.pointInfoButton));

        // A tap on the parent link while a slide runs is let go.
        detail.onClickNextSample(null);
        detail.clickLocked = false;
        // The link click arrives while the slide started just above is still running, so it is
        // ignored and d5 stays at index 5.
        detail.findViewById(R.id.linkText).performClick();
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        assertEquals("Deco d5", text(detail, R.id.nameDeco));
        assertEquals(5, detail.itemIndex);

        // d5's parent is d0 on the same page; d0 costs points the user does not have.
        detail.clickLocked = false;
        detail.findViewById(R.id.linkText).performClick();
        DecoShopServer.waitFor(() -> !detail.scrollBusy);
        assertEquals("Deco d0", text(detail, R.id.nameDeco));
        detail.clickLocked = false;
        detail.findViewById(R.id.buyButton).performClick();
        DecoShopServer.waitFor(() -> true);
        assertEquals(detail.getString(R.string.apps_msg35), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        DecoListActivityTest.press(Dialog.BUTTON_POSITIVE);
        assertEquals(CoinManageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyButtonFollowsOwnershipAndDates() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in the default time zone, one day either side of today, to place
        // each dated item before, inside or after its sale window.
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        String tomorrow = day.format(new Date(System.currentTimeMillis() + 86400000L));
        // Each dated item puts today, yesterday or tomorrow into one of its three date slots;
        // ended and expired should show as discontinued, early as not yet on sale.
        String catalog = DecoShopServer.catalog(0, DecoShopServer.item("own", "p", 0, 1, ""),
                DecoShopServer.item("ended", "p", 0, 1, "", "2000-01-01", today, "2099-12-31"),
                DecoShopServer.item("expired", "p", 0, 1, "", "2000-01-01", "2099-12-31", yesterday),
                DecoShopServer.item("early", "p", 0, 1, "", tomorrow, "2099-12-31", "2099-12-31"),
                DecoShopServer.item("coin", "p", 0, 1, ""), DecoShopServer.item("listed", "p", 0, 1, ""));
        ArrayList<String> exlist = new ArrayList<String>();
        // Exclusion entries carry the same leading dot as the stored marker files.
        exlist.add(".listed");
        new File(StorageUtil.basePath).mkdirs();
        DecoDetailActivity detail = open(catalog, "coin", 0, "0 point", exlist);
        // The owned marker is created after the screen opens; refreshView below checks ownership
        // again for each row.
        new File(StorageUtil.basePath + ".own").createNewFile();
        // Only coin and listed should be clickable; every other state disables the button.
        String[][] expected = { { "own", detail.getString(R.string.status_purchased) }, { "ended", detail.getString(R.string.status_discontinued) },
                { "expired", detail.getString(R.string.status_discontinued) }, { "early", detail.getString(R.string.status_noneYet) },
                { "coin", "120coin" }, { "listed", detail.getString(R.string.status_purchase) } };
        Button buy = (Button) detail.findViewById(R.id.buyButton);
        for (String[] row : expected) {
            // Swapping decoId and calling refreshView reuses one screen for all six cases instead
            // of opening it six times.
            detail.decoId = row[0];
            detail.refreshView();
            assertEquals(row[0], row[1], buy.getText().toString());
            assertEquals(row[0], row[0].equals("coin") || row[0].equals("listed"), buy.isClickable());
        }
    }
}
