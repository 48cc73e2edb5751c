package com.renvodex.lc.net;

public class NetAppUrl {

    //获取app配置项
    public static final String API_GetAppGlobalConfig = "http://203.0.113.10:81/ApiV1/Common/GetAppGlobalConfig.json";

}
