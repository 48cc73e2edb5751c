/*
 * Holds server URLs; both are fixed when the class loads, so lc.server must be set before that.
 */
package com.renvodex.lc.net;

public class NetAppUrl {

    // 服务器地址, 可由系统属性 lc.server 指定
    public static final String SERVER = System.getProperty("lc.server", "http://203.0.113.10:81");

    //获取app配置项
    public static final String API_GetAppGlobalConfig = SERVER + "/ApiV1/Common/GetAppGlobalConfig.json";

}
