/*
 * Runs the colour config fetch against an in-process HTTP server on loopback, with each test
 * choosing the response status and body through serve. Setup points ResponseHandler.API_URL at
 * that server. Each test then triggers a fetch, and awaitOutcome drives the main looper until a
 * success or API_ERROR log line appears. assertSaved then reads the stored values back from the
 * AppConfig preferences.
 */
package androidx.constraintlayout.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvozo.livestore.activities.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pb.starplay.netcom.R;

/** Runs the colour config fetch against a local panel on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    /**
     * The handler reads status and body when each request arrives, so serve must run before a
     * fetch starts.
     */
    private HttpServer panel;
    private int status;
    private String body;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void startPanel() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/cores.json", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 bytes, not the string, because the two differ for
            // non-ASCII text.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        panel.start();
        // API_URL is static, so it outlives a test; every setup overwrites it with the new
        // server's port.
        ResponseHandler.API_URL = "http://127.0.0.1:" + panel.getAddress().getPort() + "/cores.json";
    }

    @After
    public void stopPanel() {
        panel.stop(0);
    }

    private void serve(int status, String body) {
        this.status = status;
        this.body = body;
        // Clearing the logs keeps awaitOutcome from returning early on the outcome of an earlier
        // fetch, as in the second round of failedFetchesKeepSavedValues.
        ShadowLog.reset();
    }

    /** Idles the main looper until the posted result has been saved or logged as an error. */
    private void awaitOutcome() throws InterruptedException {
        // 200 rounds with a 50 ms sleep give the background request about ten seconds.
        for (int i = 0; i < 200; i++) {
            // Idling runs any results posted to the main thread, so they can be saved or logged.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("API_ERROR") || item.msg.startsWith("✅")) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the fetch gave no outcome");
    }

    /**
     * The defaults of null and 0 make any key that was never written fail the comparison.
     */
    private void assertSaved(String start, String end, String normal, String focus, int width, int radius) {
        assertEquals(start, prefs.getString("START_COLOR_XML", null));
        assertEquals(end, prefs.getString("END_COLOR_XML", null));
        assertEquals(normal, prefs.getString("BORDER_COLOR_NORMAL", null));
        assertEquals(focus, prefs.getString("BORDER_COLOR_FOCUS", null));
        assertEquals(width, prefs.getInt("BORDER_WIDTH_DP", 0));
        assertEquals(radius, prefs.getInt("CORNER_RADIUS_DP", 0));
    }

    @Test
    public void launcherFetchesAndSavesConfig() throws Exception {
        serve(200, "{\"START_COLOR_XML\":\"#112233\",\"END_COLOR_XML\":\"#445566\","
                + "\"BORDER_COLOR_NORMAL\":\"#778899\",\"BORDER_COLOR_FOCUS\":\"#80AABBCC\","
                + "\"BORDER_WIDTH_DP\":5,\"CORNER_RADIUS_DP\":8}");
        // setup() takes the activity through create, start and resume; the fetch is expected to
        // start there without any direct call.
        WebViewActivity launcher = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNotNull(launcher.findViewById(R.id.webView));
        awaitOutcome();
        assertSaved("#112233", "#445566", "#778899", "#80AABBCC", 5, 8);
    }

    @Test
    public void invalidValuesFallBackToDefaults() throws Exception {
        serve(200, "{\"START_COLOR_XML\":\"red\",\"END_COLOR_XML\":\"#445566\","
                + "\"BORDER_COLOR_FOCUS\":\"112233\",\"BORDER_WIDTH_DP\":0,\"CORNER_RADIUS_DP\":-4}");
        ResponseHandler.fetchData(context);
        awaitOutcome();
        // The non-hex start colour, the missing normal border, the focus colour without '#', and
        // the zero width and negative radius are each expected to be replaced by a fallback, while
        // the valid end colour is kept.
        assertSaved("#FF7F00", "#445566", "#808080", "#FFFFFF", 3, 20);
    }

    @Test
    public void failedFetchesKeepSavedValues() throws Exception {
        prefs.edit().putString("START_COLOR_XML", "#010203").commit();
        // 201 is a success code other than 200, yet it is expected to count as a failure.
        serve(201, "{\"START_COLOR_XML\":\"#112233\"}");
        ResponseHandler.fetchData(context);
        awaitOutcome();
        assertEquals("#010203", prefs.getString("START_COLOR_XML", null));

        // A JSON array instead of an object must also leave the stored value untouched.
        serve(200, "[\"#112233\"]");
        ResponseHandler.fetchData(context);
        awaitOutcome();
        assertEquals("#010203", prefs.getString("START_COLOR_XML", null));
    }

    @Test
    public void nullContextChangesNothing() {
        // Presetting contexto shows whether the null call overwrites it.
        ResponseHandler.contexto = context;
        serve(200, "{}");
        ResponseHandler.fetchData(null);
        assertSame(context, ResponseHandler.contexto);
        // No looper idling happens here, so the error must be logged synchronously, within the
        // fetchData call itself.
        assertEquals("API_ERROR", ShadowLog.getLogs().get(0).tag);
    }
}
