package network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts forms and JSON to the account platform's web service. Paths are relative to its base
 * address, which the setting (system property) pelrelio.http.base gives; the code names no address,
 * so it defaults to this machine. Callbacks come on OkHttp's worker threads.
 */
public class HttpManager {
    public static final String BASE_PROPERTY = "pelrelio.http.base";
    private static final String DEFAULT_BASE = "http://127.0.0.1:8080/";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static HttpManager instance;

    private final OkHttpClient client = new OkHttpClient();

    /** The answer of one call; onResponse may throw when the body is not what it expects. */
    public interface ResponseCallback {
        void onResponse(Call request, Response response) throws IOException, JSONException;

        void onFailure(Call request, IOException e);
    }

    public static synchronized HttpManager instance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void post(String path, Map params, ResponseCallback callback, Context context) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object e : params.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        send(path, form.build(), callback);
    }

    public void postJson(String path, JSONObject json, ResponseCallback callback, Context context) {
        send(path, RequestBody.create(json.toString(), JSON), callback);
    }

    private void send(String path, RequestBody body, final ResponseCallback callback) {
        String url = System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + path;
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(call, response);
                } catch (JSONException e) {
                    Logger.log("HttpManager", "bad answer from " + call.request().url() + ": " + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
