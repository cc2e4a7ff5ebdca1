/*
 * Keeps a shared, externally set base URL and builds API endpoint URLs from it plus a relative
 * path.
 */
package com.zenlelix.supplychain.ui.common;

public final class ApiUrls {

    public static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A null baseUrl is formatted as the text "null", so it must be assigned before any URL is
     * built.
     */
    public static String buildUrl(String rel) {
        return String.format("%s/weiliapi/%s?apikey=%s",
                baseUrl, rel, "YOUR_API_KEY");
    }
}
