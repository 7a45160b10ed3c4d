package com.galtenor.kxqp.util;

/**
 * Posts a request body to the app's servers on a background thread and hands the reply body to
 * the callback on the main thread: onSuccess for HTTP 200, onFailed with the reason otherwise.
 */
public class HttpClient {

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(final String url, final String body, final HttpCallback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    response = HttpUtil.send("POST", url, body, 10000, 15000);
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String reply = response;
                final String failure = error;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess(reply);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }
}
