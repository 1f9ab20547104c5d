/*
 * Fetches a URL with Jsoup as a parsed Document. It accepts any content type and adds the given
 * headers only when the map is non-null.
 */
package com.sept.client.impl;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JsoupRequest {

    public Document get(String url, Map<String, String> headers) throws IOException {
        Connection connection = Jsoup.connect(url).ignoreContentType(true);
        if (headers != null) {
            connection.headers(headers);
        }
        return connection.get();
    }
}
