/*
 * Exercises the app's network layer against the local BackendServer: paging the 4K list, a signed
 * category request, a call to a stopped server, and file downloads with progress. Each test goes
 * through the app's own Retrofit interface or helpers. await enqueues a call with a CommonCallback
 * and pumps the main looper through HostSupport.waitUntil until that callback fills an Outcome.
 * setUp calls HostSupport.start() before every test, so the settings singletons are reset and the
 * server field is current even after stoppedServerFailsAsFailedRequest restarts the backend.
 */
package com.norvenor.live.wallpapers;

import static com.norvenor.live.wallpapers.HostSupport.signedPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.SameTypeRequest;
import com.norvenor.live.wallpapers.network.download.DownloadListener;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.SameBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import retrofit2.Call;

/** The network layer against the backend stand-in, through the app's own calls and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Reassigned in setUp, because a test may have restarted the backend, and HostSupport then
     * holds a new instance.
     */
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        server = HostSupport.start();
    }

    /** What a CommonCallback was handed. */
    static final class Outcome<T> {
        T body;
        Throwable error;
        boolean requestFailed;
        /**
         * done is volatile and is written after body or error. A poll that sees it true therefore
         * also sees those fields, whatever thread the callback ran on.
         */
        volatile boolean done;
    }

    private static <T> Outcome<T> await(Call<T> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.enqueue(new CommonCallback<T>() {
            @Override
            public void onResponse(T body) {
                outcome.body = body;
                outcome.done = true;
            }

            @Override
            public void onFailure(Throwable t, boolean requestFailed) {
                outcome.error = t;
                outcome.requestFailed = requestFailed;
                outcome.done = true;
            }
        });
        // Fails the test if no callback arrives within 15 s. Otherwise the Outcome is returned so
        // that each test checks body, error and requestFailed itself.
        assertTrue("no callback", HostSupport.waitUntil(() -> outcome.done, 15000));
        return outcome;
    }

    @Test
    public void listPagesThroughCatalogueUntilEmptyPage() throws Exception {
        List<Integer> expected = new ArrayList<>();
        // The expected ids come from the backend's own data file, in file order. That way the test
        // follows the catalogue as it stands instead of repeating its contents.
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/backend/data/catalogue.json"))
                .getAsJsonObject().getAsJsonArray("4k")) {
            expected.add(e.getAsJsonObject().get("id").getAsInt());
        }
        List<Integer> ids = new ArrayList<>();
        int page = 1;
        // Requests pages of 2 until an empty page ends the loop. The bound of 10 keeps a server
        // that never returns an empty page from looping forever.
        for (; page < 10; page++) {
            FourKWallpaperItem answer = await(RetrofitNetwork.INSTANCE.getRequest().get4KWallpaper(signedPage(page, 2))).body;
            assertEquals(0, answer.getRet());
            if (answer.getData().isEmpty()) {
                break;
            }
            for (FourKWallpaperItem.DataBean item : answer.getData()) {
                ids.add(item.getId());
                // Every preview URL must point at this server's base URL.
                assertTrue(item.getPreview(), item.getPreview().startsWith(server.baseUrl()));
            }
        }
        assertEquals(expected, ids);
        // page stops on the first empty page. With 5 items, pages 1 to 3 hold 2, 2 and 1, page 4
        // is empty, and (5 + 1) / 2 + 1 = 4.
        assertEquals((expected.size() + 1) / 2 + 1, page);
    }

    @Test
    public void signedCategoryRequestIsAnswered() throws Exception {
        List<Object> answers = new ArrayList<>();
        ListCallback<SameBean> callback = new ListCallback<SameBean>() {
            @Override
            public void onResponse(List<SameBean> data) {
                answers.add(data);
            }

            @Override
            public void onFailure(Throwable t) {
                answers.add(t);
            }
        };
        // the app's own category request is signed and answered
        SameTypeRequest.getRequestSameType(app, 31, 1, callback);
        // Exactly one answer is expected. The cast below assumes onResponse was the callback that
        // ran, and the list it got must not be empty.
        assertTrue(HostSupport.waitUntil(() -> answers.size() == 1, 15000));
        assertFalse(((List<?>) answers.get(0)).isEmpty());
    }

    @Test
    public void stoppedServerFailsAsFailedRequest() throws Exception {
        // Stopping the server first makes the connection itself fail. CommonCallback must report
        // that with an error, requestFailed true and no body.
        server.stop();
        try {
            Outcome<FourKWallpaperItem> outcome = await(RetrofitNetwork.INSTANCE.getRequest().get4KWallpaper(signedPage(1, 20)));
            assertNull(outcome.body);
            assertNotNull(outcome.error);
            assertTrue(outcome.requestFailed);
        } finally {
            // RetrofitNetwork's base URL is fixed for the JVM: the backend comes back on the same port
            HostSupport.restartBackend();
        }
    }

    @Test
    public void downloadWritesServedFileWithProgress() throws Exception {
        // Progress values, the final File and any error string all go into one list in arrival
        // order. The wait ends once the last entry is not an Integer.
        List<Object> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onSuccess(String url, File file) {
                events.add(file);
            }

            @Override
            public void onFailure(String url, String error) {
                events.add(error);
            }

            @Override
            public void onProgress(String url, int progress) {
                events.add(progress);
            }
        };
        File target = new File(app.getCacheDir(), "wallpaper_4k/101/wallpaper.png");
        DownloadUtil.getInstance().downloadFile(server.baseUrl() + "media/4k/101/wallpaper.png", target.getPath(), listener);
        assertTrue(HostSupport.waitUntil(() -> !events.isEmpty() && !(events.get(events.size() - 1) instanceof Integer), 15000));
        // The success entry must be the target's absolute File. Removing it leaves only progress
        // values, and the last of these must be 100.
        assertEquals(target.getAbsoluteFile(), events.remove(events.size() - 1));
        assertEquals(100, events.get(events.size() - 1));
        // Progress must rise strictly: a repeated value such as 40, 40, or a drop, fails, and the
        // list is printed as the message.
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.toString(), (Integer) events.get(i - 1) < (Integer) events.get(i));
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/media/4k/101/wallpaper.png").toPath()),
                Files.readAllBytes(target.toPath()));
        // No .temp file beside the target may remain after a successful download.
        assertFalse(new File(target.getPath() + ".temp").exists());

        // no path, and a file the server does not have, fail
        events.clear();
        // A null path and a URL the server lacks must each end in onFailure with a String. The
        // type check on both entries also shows that neither call reported progress or success
        // first.
        DownloadUtil.getInstance().downloadFile(server.baseUrl() + "media/4k/101/wallpaper.png", null, listener);
        File missing = new File(app.getCacheDir(), "missing.png");
        DownloadUtil.getInstance().downloadFile(server.baseUrl() + "media/4k/999/none.png", missing.getPath(), listener);
        assertTrue(HostSupport.waitUntil(() -> events.size() == 2, 15000));
        assertTrue(events.toString(), events.get(0) instanceof String && events.get(1) instanceof String);
        // The failed download must leave no file at its target.
        assertFalse(missing.exists());
    }
}
