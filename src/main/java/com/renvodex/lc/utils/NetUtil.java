/*
 * Holds the web front's base URL: NetAppUrl.SERVER followed by a slash.
 */
package com.renvodex.lc.utils;

import com.renvodex.lc.net.NetAppUrl;

public class NetUtil {

    // 网站首页
    public static final String WEB_URL = NetAppUrl.SERVER + "/";
}
