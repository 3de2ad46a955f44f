package net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helpers for the config fetch and the pings.
 */
public final class HandlerBase {

    private HandlerBase() {}

    /**
     * Opens, but does not yet connect, an HTTP connection; the caller's first read connects.
     */
    public static HttpURLConnection openConnection(String address) throws IOException {
        return (HttpURLConnection) new URL(address).openConnection();
    }

    /**
     * Sends one GET request and returns the response code; the body is not read.
     */
    public static int openUrl(String address) throws IOException {
        HttpURLConnection connection = openConnection(address);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
