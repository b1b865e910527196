/*
 * Reports whether anything exists at a path, treating a null path as absent.
 */
package g.c;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
