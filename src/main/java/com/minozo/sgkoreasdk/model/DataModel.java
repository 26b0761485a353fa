package com.minozo.sgkoreasdk.model;

import com.google.gson.Gson;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.callback.RequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the game's servers through the SDK's OkHttp client. A model class names the
 * address; params is the body, sent as JSON when method is 1 (POST).
 */
public abstract class DataModel<T> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Object mParams;
    private int mMethod;

    @SuppressWarnings("unchecked")
    public static <T> DataModel<T> request(Class<? extends DataModel> model) {
        try {
            return model.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public DataModel<T> params(Object params) {
        mParams = params;
        return this;
    }

    /**
     * Any value other than 1 sends a GET with no body.
     */
    public DataModel<T> method(int method) {
        mMethod = method;
        return this;
    }

    /**
     * The server's address, from the app's settings.
     */
    protected abstract String url();

    /**
     * Answers on OkHttp's thread: the body of a 2xx reply, else the status or the failure.
     */
    public void execute(final RequestCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url());
        if (mMethod == 1) {
            // A null params is sent as the JSON text null.
            builder.post(RequestBody.create(JSON, new Gson().toJson(mParams)));
        }
        SGKoreaSDK.getSDKInstance().getHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancelled calls arrive here as the exception's
                // text.
                callback.requestFail(e.toString());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check so failures carry the server's text. Example: 404
                // with body "no" gives "404 no".
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.requestSuccess((T) body);
                } else {
                    callback.requestFail(response.code() + " " + body);
                }
            }
        });
    }
}
