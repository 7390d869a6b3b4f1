/*
 * Runs a ContentServer over a test's temporary folder and writes the JSON files it serves:
 * aros/<id>.json, pushes/<id>.json and state.json. Tests build one in setUp (the constructor
 * starts listening), write data, then read back the device record the app changed through device.
 * waitFor drives the Robolectric main looper while polling a condition. Callers stop server in
 * tearDown because every instance uses the same port.
 */
package com.garvelio.poohar.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** The content server stand-in on port 8733 over a test's data folder, and its data files. */
public class PushServer {
    final File dir;
    public final ContentServer server;

    public PushServer(File dir) throws IOException {
        this.dir = dir;
        server = new ContentServer(dir);
        server.start(8733);
    }

    void file(String path, String text) throws IOException {
        File f = new File(dir, path);
        // Creates nested folders such as aros/ or pushes/ when needed. The file itself is
        // overwritten on each write.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void aro(String aroId, String name) throws IOException {
        // The name is pasted into the JSON text as is, so it must contain no quote or backslash.
        file("aros/" + aroId + ".json", "{\"aro_id\":\"" + aroId + "\",\"aro_name\":\"" + name
                + "\",\"aro_type\":\"1\",\"upd_time\":\"2026-01-01 09:00:00\"}");
    }

    void push(String pushId, String aroId, String title, String messages, String addTime) throws Exception {
        // JSONObject escapes each value, so titles and messages may contain any characters.
        file("pushes/" + pushId + ".json", new JSONObject().put("pushId", pushId).put("aroId", aroId).put("title", title)
                .put("messages", messages).put("addTime", addTime).toString());
    }

    /** The device's record in the server's state.json. */
    public JSONObject device(String deviceId) throws Exception {
        String state = new String(Files.readAllBytes(new File(dir, "state.json").toPath()), StandardCharsets.UTF_8);
        // Throws if state.json is missing or has no record for this device. sendFlag in the list
        // test catches that and keeps polling.
        return new JSONObject(state).getJSONObject("devices").getJSONObject(deviceId);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s. The condition is still checked once more after each idle, so a
        // late success passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Queued main-looper tasks, such as results posted by background work, run before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            // The 20 ms pause gives background threads time before the next round.
            Thread.sleep(20);
        }
    }
}
