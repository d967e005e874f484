package com.zallalio.HandNovel;

import java.io.File;

/**
 * Deletes a file, or a folder with everything inside it.
 */
public class DeleteFileUtil {
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        return file.delete();
    }
}
