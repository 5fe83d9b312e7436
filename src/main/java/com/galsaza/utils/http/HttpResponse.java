/*
 * Carries a response body that has already been decoded to text.
 */
package com.galsaza.utils.http;

public class HttpResponse {

    public String body;
}
