/*
 * Tests the update download against a stub server, building the UpdateInfo from the version object
 * the stub holds. The first test runs Downloader with two parts and compares the written file byte
 * for byte with what the server serves. The second test starts AppUpdateService with that update
 * pending and expects a failure toast and no downloaded file left.
 */
package com.lornedex.yanglao.publics.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.StubHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The update download: the file is written in parts, and a package not signed as the app is refused. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private StubServer server;
    private CheckUpdateService.UpdateInfo info;

    @Before
    public void setUp() throws Exception {
        server = StubHost.startServer();
        // UpdateInfo parses a response shape, so the stored version object is wrapped under
        // "data".
        info = new CheckUpdateService.UpdateInfo(new JSONObject().put("data", server.data.getJSONObject("version")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadWritesTheWholeFile() throws Exception {
        File file = info.getDownloadedFile();
        final String[] completed = new String[1];
        Downloader downloader = new Downloader(info.downloadPath, file, 2);
        // The result is asserted right after start returns, so start is expected to complete the
        // download on the calling thread. Only onComplete records anything.
        downloader.start(new DownloadListener() {
            public void onStart() {
            }

            public void onProgress(int total, int done) {
            }

            public void onComplete(String path) {
                completed[0] = path;
            }

            public void onError() {
            }

            public void onCancel() {
            }
        });
        assertEquals(file.getAbsolutePath(), completed[0]);
        byte[] served = new URL(server.origin() + "/files/app/tqyl_publics2.apk").openStream().readAllBytes();
        // The served package is 20000 bytes, split across the two parts, and the written file must
        // match it exactly.
        assertEquals(20000, served.length);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPackageNotSignedAsTheAppIsRefused() throws Exception {
        AppUpdateService.pendingUpdate = info;
        // The service reads the static pendingUpdate, so it is set before the service is created.
        Robolectric.buildService(AppUpdateService.class).create();
        assertTrue(StubHost.waitFor(() -> "下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // A refused package must leave no downloaded file behind.
        assertFalse(info.getDownloadedFile().exists());
    }
}
