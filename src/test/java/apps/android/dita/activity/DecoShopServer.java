/*
 * Serves catalog JSON built by string concatenation, plus one PNG for every sample path, on a free
 * loopback port, and records each request path. The constructor also points the static server URLs
 * at it, clears the Linno singleton through reflection, empties the deco folder and seeds user u1.
 * An instance must therefore exist before the activity under test is built. waitFor is the polling
 * helper that lets the activity tests wait for background HTTP work to reach the main looper.
 */
package apps.android.dita.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cf.linno.android.Linno;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import apps.android.common.util.SampleImageLoader;
import apps.android.common.util.StorageUtil;
import apps.android.dita.application.DitaApplication;

/**
 * The deco shop's servers on this machine for the tests: the Linno platform's shop catalog
 * (/shop/items) and the sample images. Starting it points both settings at it, signs the
 * platform out, empties the deco folder and registers a user.
 */
class DecoShopServer {
    final HttpServer server;
    /**
     * The list is synchronized because the server thread adds paths while the test thread reads
     * them.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    DecoShopServer(String catalog) throws Exception {
        // Every sample image request gets these same bytes. The path is relative to the working
        // directory the tests run in.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/jewel_gold.png").toPath());
        byte[] json = catalog.getBytes("UTF-8");
        // Port 0 makes the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Only the exact path /shop/items returns the catalog. Any path under the Android
            // contents prefix returns the PNG, and everything else gets a 404.
            byte[] body = path.equals("/shop/items") ? json : path.startsWith("/static/decoshop/contents/android/") ? png : null;
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Both URLs are static, so each new server overwrites the address left by the previous
        // test. The port is read back from the bound address.
        Linno.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        DecoDetailActivity.serverUrl = Linno.serverUrl;
        // The private static "instance" field is set to null, so the Linno singleton from an
        // earlier test does not carry over.
        Field instance = Linno.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The folder is created before it is cleared, so that clearDirectory has a directory to
        // work on.
        new File(StorageUtil.basePath).mkdirs();
        SampleImageLoader.clearDirectory(new File(StorageUtil.basePath));
        user("u1");
    }

    /**
     * All rows are deleted first, so user_info holds exactly one row for the given id. The storage
     * test passes an empty id.
     */
    static void user(String userId) {
        DitaApplication app = (DitaApplication) RuntimeEnvironment.getApplication();
        app.getDatabase().execSQL("DELETE FROM user_info");
        app.getDatabase().execSQL("INSERT INTO user_info (user_id) VALUES (?)", new Object[] { userId });
    }

    void stop() {
        server.stop(0);
    }

    /** A catalog item on sale from 2000 to 2099; samples are id_1.png and id_2.png. */
    static String item(String id, String pack, int point, int type, String parent) {
        // Sale and expiry dates are fixed far apart, so the item is always on sale during the
        // tests.
        return item(id, pack, point, type, parent, "2000-01-01", "2099-12-31", "2099-12-31");
    }

    /**
     * The JSON is built by hand without escaping, so the arguments must not contain quotes. The
     * price is fixed at "120", while point and type are written as unquoted numbers.
     */
    static String item(String id, String pack, int point, int type, String parent, String start, String end, String expire) {
        return "{\"id\":\"" + id + "\",\"pack_id\":\"" + pack + "\",\"token\":\"tk-" + id + "\",\"name\":\"Deco " + id
                + "\",\"description\":\"about " + id + "\",\"samples\":\"" + id + "_1.png," + id + "_2.png\",\"sale_start_date\":\"" + start
                + "\",\"sale_end_date\":\"" + end + "\",\"expire_date\":\"" + expire + "\",\"code\":\"c-" + id + "\",\"parent_id\":\"" + parent
                + "\",\"price\":\"120\",\"point\":" + point + ",\"type\":" + type + "}";
    }

    static String catalog(int minimumVersion, String... items) {
        // With no items this gives an empty "items" array.
        return "{\"minimum_version\":" + minimumVersion + ",\"items\":[" + String.join(",", items) + "]}";
    }

    /** Two pages: d0 costs points, d1 is free, d2 is a stamp (token), d5 links to d0. */
    static String twoPages(int minimumVersion) {
        // d0 to d5 belong to pack p1 and d6 and d7 to pack p2. Only d0 has points (100), and d2 is
        // the only type 2 item.
        return catalog(minimumVersion, item("d0", "p1", 100, 1, ""), item("d1", "p1", 0, 3, ""), item("d2", "p1", 0, 2, ""),
                item("d3", "p1", 0, 3, ""), item("d4", "p1", 0, 3, ""), item("d5", "p1", 0, 3, "d0"),
                item("d6", "p2", 0, 3, ""), item("d7", "p2", 0, 3, ""));
    }

    /** Runs the main thread until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds. Each pass idles the main looper, then sleeps 5 ms so the
        // server and worker threads can progress. A final idle runs anything posted after the
        // condition became true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption is turned into an assertion failure, which ends the wait.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
