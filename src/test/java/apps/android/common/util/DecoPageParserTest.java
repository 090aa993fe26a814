/*
 * Tests that DecoPageParser splits a catalog JSON into pages of six items in order, maps each
 * item's fields, reads the minimum version, and gives empty results for empty or truncated input.
 */
package apps.android.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecoPageParserTest {
    @Test
    public void catalogSplitsIntoPagesOfSixInOrder() {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            // Item i gets id "d"+i, pack "p"+(i/6) and point i, so 13 items form pages of 6, 6 and
            // 1.
            items.append(i == 0 ? "" : ",").append("{\"id\":\"d").append(i).append("\",\"pack_id\":\"p").append(i / 6)
                    .append("\",\"samples\":\"a.png,b.png\",\"point\":").append(i).append(",\"type\":2,\"sale_end_date\":\"2099-12-31\"}");
        }
        DecoPageParser parser = new DecoPageParser("{\"minimum_version\":15,\"items\":[" + items + "]}");
        ArrayList<ArrayList<DecoItem>> pages = parser.parsePages();
        assertEquals(3, pages.size());
        assertEquals(6, pages.get(1).size());
        assertEquals(1, pages.get(2).size());
        // Page 1, slot 1 is item 7 overall, hence id d7, pack p1 (7/6 = 1) and point 7.
        DecoItem item = pages.get(1).get(1);
        assertEquals("d7", item.id);
        assertEquals("p1", item.packId);
        assertEquals(7, item.point);
        assertEquals(2, item.type);
        assertEquals("a.png,b.png", item.samples);
        assertEquals("2099-12-31", item.saleEndDate);
        // The catalog gives no parent, and the parser reports that as an empty string rather than
        // null.
        assertEquals("", item.parentId);
        assertEquals(15, parser.parseMinimumVersion());
    }

    @Test
    public void missingOrBrokenCatalogGivesNoPages() {
        assertEquals(0, new DecoPageParser("").parsePages().size());
        assertEquals(0, new DecoPageParser("{\"items\":[{\"id\":").parsePages().size());
        assertEquals(0, new DecoPageParser("{\"items\":[{\"id\":").parseMinimumVersion());
    }
}
