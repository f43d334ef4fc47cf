/*
 * Tests the update flow of updateActivity end to end against a local HttpServer. Each test stages
 * files in files/pubgdt and the server's answers, runs the activity until it starts another one,
 * then checks the files written, the paths requested and the activity started. The server records
 * every path and can fail requests on purpose with 404s, dropped connections or one corrupt body.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Must equal the project.manifest the app bundles, since the first test expects the copied
     * file to match it.
     */
    private static final String BUNDLED_MANIFEST = "{\"assets\": {\n"
            + "  \"main.js\": {\"md5\": \"29db964a08990af5255b674fd770e658\"},\n"
            + "  \"project.json\": {\"md5\": \"031bd93717e564ac6271885b53baf96c\"}\n}}";
    /**
     * Compared with the bundled manifest, main.js has a different md5, project.json the same one,
     * and res/a/b.txt and ../outside.txt are new; the tests expect main.js and b.txt fetched,
     * project.json skipped and nothing written outside pubgdt.
     */
    private static final String NEW_MANIFEST = "{\"assets\": {"
            + "\"main.js\": {\"md5\": \"b40f7acd604fee641c6d423bbecd620e\"},"
            + "\"project.json\": {\"md5\": \"031bd93717e564ac6271885b53baf96c\"},"
            + "\"res/a/b.txt\": {\"md5\": \"92eb5ffee6ae2fec3ad71c777531578f\"},"
            + "\"../outside.txt\": {\"md5\": \"c30163615770c8b2b8873288e828de41\"}}}";

    private final Map<String, String> served = new HashMap<>();
    private final List<String> requested = new ArrayList<>();
    /**
     * The number of coming requests, on any path, to answer with 404; every request decrements it,
     * so it can go below zero.
     */
    private int notFoundFirst;
    /**
     * For each path, how many more requests to drop by closing the exchange without an answer.
     */
    private final Map<String, Integer> drops = new HashMap<>();
    /**
     * Paths whose next answer is "corrupt" in place of the served body, once each.
     */
    private final Set<String> corruptOnce = new HashSet<>();
    private HttpServer server;
    private File pubgdt;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which run() reads back for neturl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            // The handler runs on the server's thread, so the shared counters and maps are changed
            // under this lock.
            synchronized (requested) {
                requested.add(path);
                // A pending 404 comes first and leaves corruptOnce untouched, and the body is
                // chosen before the drop check, so a dropped request still uses up a pending 404
                // or corrupt answer.
                body = notFoundFirst-- > 0 ? null : corruptOnce.remove(path) ? "corrupt" : served.get(path);
                if (drops.getOrDefault(path, 0) > 0) {
                    drops.merge(path, -1, Integer::sum);
                    exchange.close();
                    return;
                }
            }
            byte[] bytes = (body == null ? "missing" : body).getBytes(StandardCharsets.UTF_8);
            // Unknown paths and pending 404s get status 404 with the body "missing".
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        pubgdt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pubgdt");
        served.put("/version.manifest", "{\"version\": \"1.0.1\"}");
        // The tests expect the assets of 1.0.1 to be fetched under /v1.0.1/.
        served.put("/v1.0.1/project.manifest", NEW_MANIFEST);
        served.put("/v1.0.1/main.js", "main 1.0.1");
        served.put("/v1.0.1/res/a/b.txt", "b");
        // Served so that a fetch of this path would succeed; a test then checks that no
        // outside.txt lands beside pubgdt.
        served.put("/v1.0.1/../outside.txt", "outside");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Intent run() throws Exception {
        ActivityController<updateActivity> controller = Robolectric.buildActivity(updateActivity.class);
        // neturl is set before create(); the expected requests sit under the root, e.g.
        // /version.manifest.
        controller.get().neturl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        controller.create();
        // Waits up to 10 s, and a null result fails assertStartsGame.
        return StartApp.runUntilStarted(controller.get(), 10000);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(pubgdt, name).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String name, String text) throws Exception {
        pubgdt.mkdirs();
        Files.write(new File(pubgdt, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertStartsGame(Intent started) {
        assertNotNull(started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstStartUpToDateCopiesManifestsAndStartsGame() throws Exception {
        served.put("/version.manifest", "{\"version\": \"1.0.0\"}");
        assertStartsGame(run());
        assertEquals("{\"version\": \"1.0.0\"}", read("version.manifest").trim());
        assertEquals(BUNDLED_MANIFEST, read("project.manifest").trim());
        // Up to date, so the version check is the only request.
        assertEquals(List.of("/version.manifest"), requested);
    }

    @Test
    public void hotUpdateDownloadsChangedFilesAndReplacesManifests() throws Exception {
        assertStartsGame(run());
        assertEquals("main 1.0.1", read("main.js"));
        assertEquals("b", read("res/a/b.txt"));
        // project.json keeps its md5, so it must not be downloaded.
        assertFalse(new File(pubgdt, "project.json").exists());
        assertFalse(new File(pubgdt.getParentFile(), "outside.txt").exists());
        assertEquals(NEW_MANIFEST, read("project.manifest"));
        assertEquals("{\"version\": \"1.0.1\"}", read("version.manifest"));
        // Both work files of an update are expected to be gone once it completes.
        assertFalse(new File(pubgdt, "tmpupdate.json").exists());
        assertFalse(new File(pubgdt, "project.manifest.tmp").exists());
    }

    @Test
    public void missingLocalManifestDownloadsEveryAsset() throws Exception {
        write("version.manifest", "{\"version\": \"1.0.0\"}");
        // With no local project.manifest every listed asset is fetched, so project.json must be
        // served or it would get a 404.
        served.put("/v1.0.1/project.json", "{\"orientation\": \"landscape\"}\n");
        assertStartsGame(run());
        assertEquals("main 1.0.1", read("main.js"));
        assertEquals("{\"orientation\": \"landscape\"}\n", read("project.json"));
    }

    @Test
    public void unreadableServerAnswersStartTheGame() throws Exception {
        // The first run gets an unreadable version file, the second a valid version with an
        // unreadable manifest; both must still start the game, write no asset and leave the local
        // version at 1.0.0.
        served.put("/version.manifest", "<html>");
        assertStartsGame(run());
        served.put("/version.manifest", "{\"version\": \"1.0.1\"}");
        served.put("/v1.0.1/project.manifest", "<html>");
        assertStartsGame(run());
        assertFalse(new File(pubgdt, "main.js").exists());
        assertEquals("{\"version\": \"1.0.0\"}", read("version.manifest").trim());
    }

    @Test
    public void resumeFetchesOnlyWhatIsLeft() throws Exception {
        write("version.manifest", "{\"version\": \"1.0.0\"}");
        write("project.manifest", BUNDLED_MANIFEST);
        // A half-done update: the new manifest is already saved as .tmp, and tmpupdate.json lists
        // the one asset still due with its md5.
        write("project.manifest.tmp", NEW_MANIFEST);
        write("tmpupdate.json", "{\"version\":\"1.0.1\",\"res/a/b.txt\":\"92eb5ffee6ae2fec3ad71c777531578f\"}");
        assertStartsGame(run());
        // Neither the project manifest nor main.js may be fetched again.
        assertEquals(List.of("/version.manifest", "/v1.0.1/res/a/b.txt"), requested);
        assertEquals("b", read("res/a/b.txt"));
        assertEquals(NEW_MANIFEST, read("project.manifest"));
    }

    @Test
    public void retriesAnAnswerOtherThan200() throws Exception {
        served.put("/version.manifest", "{\"version\": \"1.0.0\"}");
        // The first answer is a 404, so exactly one retry is expected.
        notFoundFirst = 1;
        assertStartsGame(run());
        assertEquals(List.of("/version.manifest", "/version.manifest"), requested);
    }

    @Test
    public void retriesADroppedConnectionAndADownloadThatFailsItsMd5() throws Exception {
        // Two dropped requests per path plus one corrupt main.js mean at least three attempts per
        // path must be allowed.
        drops.put("/version.manifest", 2);
        drops.put("/v1.0.1/res/a/b.txt", 2);
        corruptOnce.add("/v1.0.1/main.js");
        assertStartsGame(run());
        assertEquals("main 1.0.1", read("main.js"));
        assertEquals("b", read("res/a/b.txt"));
        assertEquals(NEW_MANIFEST, read("project.manifest"));
    }

    @Test
    public void newerBundledVersionClearsCacheAndExits() throws Exception {
        write("version.manifest", "{\"version\": \"0.9\"}");
        // The SecurityManager turns System.exit into a SecurityException so the JVM keeps running;
        // on Java 18 and later this needs -Djava.security.manager=allow.
        SecurityManager old = System.getSecurityManager();
        int[] exits = {0};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit");
            }
        });
        ActivityController<updateActivity> controller = Robolectric.buildActivity(updateActivity.class);
        try {
            // neturl stays unset; exit is expected during create(), before any request.
            controller.create();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(1, exits[0]);
        assertTrue(controller.get().isFinishing());
        assertTrue(requested.isEmpty());
    }

    @Test
    public void relaunchStartsTheLaunchActivity() {
        // Built but never created; relaunchApp is called directly.
        updateActivity activity = Robolectric.buildActivity(updateActivity.class).get();
        activity.relaunchApp();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(updateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void compareVersionRules() {
        // Equal versions give 0 and an older left side gives -1. A newer left side gives 2 when
        // the first part is larger and 1 when a later part is. Missing trailing zero parts compare
        // equal, and an extra non-zero part ranks higher.
        assertEquals(0, updateActivity.compareVersion("1.0.0", "1.0.0"));
        assertEquals(-1, updateActivity.compareVersion("1.0.0", "1.0.1"));
        assertEquals(1, updateActivity.compareVersion("1.0.1", "1.0.0"));
        assertEquals(1, updateActivity.compareVersion("1.1.1", "1.1.0"));
        assertEquals(2, updateActivity.compareVersion("2.0.0", "1.9.9"));
        assertEquals(2, updateActivity.compareVersion("2", "1_5"));
        assertEquals(0, updateActivity.compareVersion("1.0.0", "1.0"));
        assertEquals(1, updateActivity.compareVersion("1.0.0.1", "1.0"));
        assertEquals(-1, updateActivity.compareVersion("1.0", "1.0.0.1"));
    }
}
