package com.ralsatia.ralsatia.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    private static final int SIZE_TYPE_B = 1;
    private static final int SIZE_TYPE_KB = 2;
    private static final int SIZE_TYPE_MB = 3;
    private static final int SIZE_TYPE_GB = 4;

    /**
     * The file a camera photo is written to and read back from.
     */
    public static File getTempFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
    }

    /**
     * The size of a file, or of everything under a directory, in the given unit (1 B, 2 KB, 3 MB,
     * 4 GB), rounded to two decimals. A missing path gives 0.
     */
    public static double getSize(String path, int unitType) {
        long bytes = getBytes(new File(path));
        double size;
        switch (unitType) {
            case SIZE_TYPE_KB:
                size = bytes / 1024.0;
                break;
            case SIZE_TYPE_MB:
                size = bytes / (1024.0 * 1024);
                break;
            case SIZE_TYPE_GB:
                size = bytes / (1024.0 * 1024 * 1024);
                break;
            default:
                size = bytes;
                break;
        }
        return Math.round(size * 100) / 100.0;
    }

    private static long getBytes(File file) {
        if (file.isDirectory()) {
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += getBytes(child);
                }
            }
            return total;
        }
        return file.length();
    }
}
