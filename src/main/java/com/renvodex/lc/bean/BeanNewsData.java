/*
 * Holds one news item's title, set in the constructor and read through getTitle.
 */
package com.renvodex.lc.bean;

public class BeanNewsData {
    private String title;

    public BeanNewsData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
