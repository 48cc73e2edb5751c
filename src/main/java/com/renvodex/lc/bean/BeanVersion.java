package com.renvodex.lc.bean;

/**
 * The app's global config: the newest Android version and where its APK is.
 */
public class BeanVersion {
    private String androidVerisonCode;
    private String androidUpdateNote;
    private String androidUpdateApkUrl;

    public String getAndroidVerisonCode() {
        return androidVerisonCode;
    }

    public String androidUpdateNote() {
        return androidUpdateNote;
    }

    public String getAndroidUpdateApkUrl() {
        return androidUpdateApkUrl;
    }
}
