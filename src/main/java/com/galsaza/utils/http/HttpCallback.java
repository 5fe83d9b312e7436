/*
 * A base class that callers override; HttpClient passes an HttpResponse to onSuccess.
 */
package com.galsaza.utils.http;

/**
 * Receives the outcome of one request; both methods do nothing until overridden.
 */
public class HttpCallback {

    public void onSuccess(Object data) {
    }

    public void onFailure(Exception e) {
    }
}
