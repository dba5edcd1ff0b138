/*
 * Runs AdServiceRequest against a local StubAdServer that serves stubs/server/ads, and counts the
 * requests the server saw. setUp clears the URL override and the "AdService" preferences, so that
 * neither an override nor a body cached by an earlier test answers in place of the server.
 */
package adservice;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adserver.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdServiceRequestTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        System.clearProperty("adservice.url");
        app.getSharedPreferences("AdService", Context.MODE_PRIVATE).edit().clear().commit();
        server = new StubAdServer(0, Path.of("stubs/server/ads")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The callback runs on the request's own thread, so results pass through a blocking queue, and
     * poll gives null after 10 s. The cache time is a week, and two retries with no delay make a
     * failing path cost three immediate attempts.
     */
    private String ask(String path) throws InterruptedException {
        new AdServiceRequest(app)
                .setUrl("http://127.0.0.1:" + server.port() + path)
                .setParamKey("params_ID")
                .setCallback(new AdServiceRequest.AdResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        results.add(response);
                    }

                    @Override
                    public void onError(int errorCode) {
                        results.add("error " + errorCode);
                    }
                })
                .setAutoRetry(true)
                .setCacheSeconds(604800)
                .setMaxRetries(2)
                .setRetryDelay(0)
                .execute();
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aSecondRequestWithinTheCacheTimeIsAnsweredWithoutTheServer() throws Exception {
        String first = ask(StubAdServer.AD_PATH);
        assertTrue(first, first.contains("Learn the animals with songs"));
        // The second answer comes from the preferences, so the server still counts one request.
        assertEquals(first, ask(StubAdServer.AD_PATH));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aFailingServerIsAskedOncePlusMaxRetriesThenOnError() throws Exception {
        assertEquals("error 404", ask("/missing"));
        // 1 plus maxRetries 2 gives 3 attempts, and onError gets the last status, 404.
        assertEquals(3, server.requests().size());
    }
}
