package com.renvodex.lc.helper;

public class UrlEditHelper {

    /**
     * Makes a URL fit for the request: no surrounding blanks, inner spaces encoded.
     */
    public static String editUrlParams(String url) {
        return url.trim().replace(" ", "%20");
    }
}
