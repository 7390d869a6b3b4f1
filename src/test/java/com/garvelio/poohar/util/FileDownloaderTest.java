/*
 * Runs FileDownloader and JSONLoader over real loopback HTTP. The in-process JDK server serves a
 * 100,000-byte file at /aro.mp4, a short JSON body at /getARO, and 404 for any other path. One
 * test checks a full download, its progress callbacks and a JSON read. The other checks that each
 * kind of failure gives the downloader's errCode and a null JSON string.
 */
package com.garvelio.poohar.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FileDownloader and JSONLoader against a small HTTP server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Filled in startServer so that byte i holds i cast to a byte, a repeating 256-value pattern
     * in which a lost or shifted chunk fails the array comparison.
     */
    private final byte[] video = new byte[100000];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the path is matched, so getARO?aroId=7 still gets the JSON body despite its
            // query string.
            byte[] body = path.equals("/aro.mp4") ? video
                    : path.equals("/getARO") ? "{\"aroId\":\"7\"}".getBytes("UTF-8") : null;
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The exact length is declared, so the body is sent with a fixed Content-Length
                // rather than chunked.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, freeing it before the next test starts its own.
        server.stop(0);
    }

    @Test
    public void fileArrivesWithProgressAndJsonIsRead() throws Exception {
        File file = folder.newFile("aro.mp4");
        final List<Float> progress = new ArrayList<Float>();
        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication());
        downloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float value) {
                progress.add(value);
            }
        };
        assertTrue(downloader.download(base + "aro.mp4", file.getPath()));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // Several values, a first one strictly between 0 and 1 and a last one of exactly 1
        // together show the file arrived in steps and ended complete.
        assertTrue(progress.size() > 1);
        assertTrue(progress.get(0) > 0 && progress.get(0) < 1);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        assertEquals("{\"aroId\":\"7\"}", new JSONLoader().getJasonString(base + "getARO?aroId=7"));
    }

    @Test
    public void failuresGiveTheCallersErrorCodes() throws Exception {
        int closedPort;
        // Opening and closing a server socket yields a port that now has no listener, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/aro.mp4";
        String path = folder.newFile("aro.mp4").getPath();

        // Expected errCode values, in order: 18 for a 404, 21 for a refused connection and 22 for
        // an empty URL.
        assertDownloadFails(base + "missing.mp4", path, 18);
        assertDownloadFails(refused, path, 21);
        assertDownloadFails("", path, 22);

        // JSONLoader gives no code; each of the same three failures must return null.
        assertNull(new JSONLoader().getJasonString(base + "missing"));
        assertNull(new JSONLoader().getJasonString(refused));
        assertNull(new JSONLoader().getJasonString(""));
    }

    /**
     * A new downloader for each call, so an errCode left by an earlier failure cannot satisfy the
     * check.
     */
    private static void assertDownloadFails(String url, String path, int errCode) {
        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication());
        assertFalse(downloader.download(url, path));
        assertEquals(errCode, downloader.errCode);
    }
}
