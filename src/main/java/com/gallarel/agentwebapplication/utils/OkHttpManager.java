/*
 * Sends form POSTs asynchronously through one shared OkHttpClient and reports each result to an
 * IResponseCallback along with the caller's code, so one callback can tell several requests apart.
 * A successful body is read on OkHttp's thread and then posted to the main looper, while failures
 * go to onFailure.
 */
package com.gallarel.agentwebapplication.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {

    private static OkHttpManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the one instance under the class lock, so concurrent first calls share it.
     */
    public static synchronized OkHttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public void doPost(String url, FormBody.Builder bodyBuilder, final int code, final IResponseCallback callback) {
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(code, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx reply such as 404 fails with "HTTP 404" and its body is not read.
                    if (!response.isSuccessful()) {
                        callback.onFailure(code, "HTTP " + response.code());
                        return;
                    }
                    // string() reads the whole body here, before the finally block closes the
                    // response, so only the finished text reaches the main thread.
                    final String message = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, message);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface IResponseCallback {
        void onSuccess(int code, String message);

        void onFailure(int code, String error);
    }
}
