package com.renvodex.lc.bean;

/**
 * Download progress posted on EventBus: progress in 1/10000, size as "done/total (percent%)".
 */
public class VersionUpdate {
    private int progress;
    private String size;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
