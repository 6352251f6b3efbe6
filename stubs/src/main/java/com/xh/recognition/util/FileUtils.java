// Stand-in for the recognition module's util.FileUtils (directory creation).
package com.xh.recognition.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** True when {@code path} is, or has now been made, a directory. */
    public static boolean createOrExistsDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
