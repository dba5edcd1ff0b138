package adservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.britenia.entertainment.kids_new_music1.G;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the ad server for the house ads, sending G.adCode as a POST form field named by
 * setParamKey. The callback runs on the request's own thread, not the UI thread.
 * When the system property "adservice.url" is set, that URL is asked instead of setUrl's.
 */
public class AdServiceRequest {

    public interface AdResponseCallback {
        void onSuccess(String response);

        void onError(int errorCode);
    }

    private final SharedPreferences prefs;
    private String url;
    private String paramKey;
    private AdResponseCallback callback;
    private boolean autoRetry;
    private int cacheSeconds;
    private int maxRetries;
    private int retryDelay;

    public AdServiceRequest(Context context) {
        prefs = context.getSharedPreferences("AdService", Context.MODE_PRIVATE);
    }

    public AdServiceRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdServiceRequest setParamKey(String paramKey) {
        this.paramKey = paramKey;
        return this;
    }

    public AdServiceRequest setCallback(AdResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public AdServiceRequest setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public AdServiceRequest setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
        return this;
    }

    public AdServiceRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * The delay between attempts, in seconds.
     */
    public AdServiceRequest setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * A body kept less than cacheSeconds ago is answered without asking. Otherwise the server is
     * asked once, and up to maxRetries more times when autoRetry is on; onError gets the last
     * HTTP status, or -1 when no answer came.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cached = prefs.getString("body", null);
                long age = System.currentTimeMillis() - prefs.getLong("time", 0);
                if (cached != null && age < cacheSeconds * 1000L) {
                    callback.onSuccess(cached);
                    return;
                }
                int status = -1;
                int attempts = autoRetry ? 1 + maxRetries : 1;
                for (int i = 0; i < attempts; i++) {
                    if (i > 0) {
                        try {
                            Thread.sleep(retryDelay * 1000L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    try {
                        HttpURLConnection connection = (HttpURLConnection)
                                new URL(System.getProperty("adservice.url", url)).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        String form = URLEncoder.encode(paramKey, "UTF-8") + "=" + G.adCode;
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                        status = connection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            String body = readAll(connection.getInputStream());
                            connection.disconnect();
                            prefs.edit()
                                    .putString("body", body)
                                    .putLong("time", System.currentTimeMillis())
                                    .apply();
                            callback.onSuccess(body);
                            return;
                        }
                        connection.disconnect();
                    } catch (IOException e) {
                        // No answer on this attempt, so no status to report for it.
                        status = -1;
                        e.printStackTrace();
                    }
                }
                callback.onError(status);
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
