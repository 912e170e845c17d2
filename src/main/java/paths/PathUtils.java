/*
 * joinPath builds a path from a folder and a name through File, which puts one separator between
 * them: "dl" and "a.txt" give "dl/a.txt".
 */
package paths;

import java.io.File;

// Download paths
public final class PathUtils {
    public static String joinPath(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
