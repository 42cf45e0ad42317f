/*
 * Tests the download helper and the per-url downloader against a local TestServer that serves byte
 * arrays by path. Calls turns listener events into strings so each test can compare their exact
 * order: begin, one download marker however many progress calls arrive, then finish or aberrant.
 * The tests cover a fresh download, reuse of a file already on disk, a missing file, an unmounted
 * card, and the rule that only one handler at a time may hold a url. Each test gets a fresh server
 * and url, and the server is stopped afterwards.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralladex.jixiaomi.net.TaskUtilNet;
import com.ralladex.jixiaomi.task.SimpleDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private TestServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 leaves the choice of port to the server, and the url is built from the port it
        // reports.
        server = new TestServer(0);
        url = "http://localhost:" + server.port() + "/file/a.apk";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records the order of the listener's calls. */
    private static class Calls implements TaskUtilNet.DownloadLinster {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void begin() {
            calls.add("begin");
        }

        @Override
        public void finish(String path) {
            calls.add("finish " + path);
        }

        @Override
        public void download(long current, long total) {
            // Progress may be reported many times. Only the first report is kept, so the expected
            // list does not depend on chunk sizes.
            if (!calls.contains("download")) {
                calls.add("download");
            }
        }

        @Override
        public void aberrant(int type) {
            calls.add("aberrant " + type);
        }
    }

    @Test
    public void downloadReportsBeginProgressAndFinishWithTheFinalPathThenReusesTheFile() throws Exception {
        byte[] content = new byte[5000];
        // A non-zero last byte makes a truncated file differ from the served content.
        content[4999] = 7;
        server.files.put("/file/a.apk", content);
        File file = new File(Environment.getExternalStorageDirectory(), "download/a.apk");
        Calls calls = new Calls();
        assertEquals(file.getAbsolutePath(), TaskUtilNet.getUrlWithFile("a.apk", url, calls));
        assertEquals(List.of("begin", "download", "finish " + file.getAbsolutePath()), calls.calls);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // Only the finished file remains in the download folder, so no partial or temporary file
        // is left next to it.
        assertEquals(1, file.getParentFile().list().length);

        // With nothing served, the second call can only succeed by finding the existing file. It
        // reports begin and finish but no progress.
        server.files.clear();
        Calls again = new Calls();
        assertEquals(file.getAbsolutePath(), TaskUtilNet.getUrlWithFile("a.apk", url, again));
        assertEquals(List.of("begin", "finish " + file.getAbsolutePath()), again.calls);
    }

    @Test
    public void aFailedDownloadOrAMissingSdCardEndsInAberrant() {
        Calls missing = new Calls();
        // The path is not served, so the request fails after begin and the call returns null.
        assertNull(TaskUtilNet.getUrlWithFile("b.apk", url, missing));
        assertEquals(List.of("begin", "aberrant " + TaskUtilNet.DownloadLinster.ABERRANT_NETWORK), missing.calls);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Calls noCard = new Calls();
        assertNull(TaskUtilNet.getUrlWithFile("b.apk", url, noCard));
        // With no card mounted, the call fails before begin is ever reported.
        assertEquals(List.of("aberrant " + TaskUtilNet.DownloadLinster.ABERRANT_NOT_SD_CARD), noCard.calls);
        assertNull(TaskUtilNet.createUrlWithFilePath("b.apk"));
    }

    @Test
    public void aUrlIsClaimedByOneDownloadAtATime() {
        server.files.put("/file/a.apk", new byte[10]);
        SimpleDownloader downloader = SimpleDownloader.getInstance();
        // Both claims target the same url. The first handler holds it, so the second is inert and
        // its beginDownload returns null.
        SimpleDownloader.Handler first = downloader.applicationDownload("a.apk", url, new Calls());
        SimpleDownloader.Handler second = downloader.applicationDownload("c.apk", url, new Calls());
        assertTrue(first.isOperation());
        assertFalse(second.isOperation());
        assertNull(second.beginDownload());
        assertTrue(downloader.isDownloadIng(url));
        // A completed download releases the url, so it can be claimed again.
        first.beginDownload();
        assertFalse(downloader.isDownloadIng(url));
        assertTrue(downloader.applicationDownload("a.apk", url, new Calls()).isOperation());
        // An empty file name is refused, even for a url no one holds.
        assertFalse(downloader.applicationDownload("", url + "2", new Calls()).isOperation());
    }
}
