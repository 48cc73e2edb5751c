/*
 * Computes free bytes as StatFs available blocks times block size, for the external storage root
 * and for the data directory. externalMemoryAvailable tells whether external storage is mounted,
 * which callers check before reading its size.
 */
package com.renvodex.lc.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the external storage and of the internal data partition, in bytes.
 */
public class MemoryStatus {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return availableBytes(Environment.getDataDirectory());
    }

    private static long availableBytes(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Both getters return long, so the product stays exact even on very large partitions.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
