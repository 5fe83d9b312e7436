/*
 * Wraps a name and value pair; HttpClient applies a list of them as request headers.
 */
package com.galsaza.utils.http;

public class HttpRequestParams {

    /** A request header. */
    public static class Param {
        public String name;
        public String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
