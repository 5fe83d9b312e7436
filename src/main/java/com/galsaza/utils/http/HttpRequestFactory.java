/*
 * Builds a new header list on each call, so a caller can add to it without changing the headers of
 * later requests.
 */
package com.galsaza.utils.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestFactory {

    /** The headers that every request to a speaker carries. */
    public static List<HttpRequestParams.Param> defaultParams() {
        List<HttpRequestParams.Param> params = new ArrayList<HttpRequestParams.Param>();
        params.add(new HttpRequestParams.Param("Connection", "close"));
        return params;
    }
}
