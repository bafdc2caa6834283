// Stand-in for a missing part of the ad library: file helpers.
package pelvarix;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /** Returns the directory at path, creating it (and its parents) when missing. */
    public static File ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + path);
        }
        return dir;
    }
}
