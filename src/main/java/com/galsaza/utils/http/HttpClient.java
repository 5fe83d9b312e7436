/*
 * Runs each GET on its own new thread. The request opens a connection, sets every header from the
 * list, reads the whole body into memory and hands it on as an HttpResponse. Transport errors go
 * to onFailure instead, and a null callback simply drops the outcome. No state is shared between
 * calls, so requests may overlap and their answers can arrive in any order.
 */
package com.galsaza.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends GET requests on a background thread; the callback runs on that thread.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void request(String url, HttpCallback callback) {
        requestWithParams(HttpRequestFactory.defaultParams(), url, callback);
    }

    public void get(String url, HttpCallback callback) {
        request(url, callback);
    }

    public void requestWithParams(final List<HttpRequestParams.Param> params, final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = execute(params, url);
                } catch (IOException e) {
                    if (callback != null) callback.onFailure(e);
                    return;
                }
                if (callback != null) callback.onSuccess(response);
            }
        }).start();
    }

    /**
     * Headers must be set before getInputStream, because that call sends the request. A status of
     * 400 or more makes getInputStream throw, so such answers reach onFailure rather than
     * onSuccess.
     */
    private HttpResponse execute(List<HttpRequestParams.Param> params, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            for (HttpRequestParams.Param param : params) {
                connection.setRequestProperty(param.name, param.value);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            HttpResponse response = new HttpResponse();
            // The body is always decoded as UTF-8, whatever charset the server names.
            response.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
