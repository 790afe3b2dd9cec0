/*
 * Joins a directory and a file name into one path.
 */
package files;

import java.io.File;

/**
 * File path helpers.
 */
public final class PathUtils {

    /** The path of name inside directory dir, joined with the platform's separator. */
    public static String join(String dir, String name) {
        // A null dir yields name alone.
        return new File(dir, name).getPath();
    }
}
