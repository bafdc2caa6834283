// Stand-in for a missing part of the ad library: a disk cache of downloaded files in a folder of
// the app's cache directory, kept under a byte limit by dropping the least recently used files.
package pelvarix;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PelvarixDiskLruCache extends BaseCache<String, File> {
    private static final String SUFFIX = ".entry";
    private static long lastUse;

    private final File directory;
    private final long maxBytes;

    public PelvarixDiskLruCache(Context context, String name, long maxBytes) throws IOException {
        this.directory = FileUtils.ensureDirectory(context.getCacheDir() + File.separator + name);
        this.maxBytes = maxBytes;
    }

    public File getDirectory() {
        return directory;
    }

    /** Stores the stream's bytes under key; false when they can't be written or exceed the limit. */
    public synchronized boolean save(String key, InputStream in) {
        File part = null;
        try {
            part = File.createTempFile("part", null, directory);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
            try {
                IoUtils.copy(in, out, maxBytes);
            } finally {
                IoUtils.close(out);
            }
            File file = fileFor(key);
            if (!part.renameTo(file)) {
                throw new IOException("Unable to rename " + part + " to " + file);
            }
            file.setLastModified(nextUse());
            trim();
            return true;
        } catch (IOException e) {
            Logger.e("PelvarixDiskLruCache", "save failed for " + key, e);
            if (part != null) {
                part.delete();
            }
            return false;
        }
    }

    /** The Uri (a file path) of the file cached under key, or null when there is none. */
    public synchronized Uri getImageUri(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(nextUse());
        return Uri.parse(file.getAbsolutePath());
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> entries = new ArrayList<File>();
        long total = 0;
        for (File f : files) {
            if (f.getName().endsWith(SUFFIX)) {
                entries.add(f);
                total += f.length();
            }
        }
        Collections.sort(entries, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; total > maxBytes && i < entries.size(); i++) {
            File oldest = entries.get(i);
            long length = oldest.length();
            if (oldest.delete()) {
                total -= length;
            }
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(directory, name + SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Use times strictly increase, so files used in the same millisecond keep their order. */
    private static synchronized long nextUse() {
        lastUse = Math.max(System.currentTimeMillis(), lastUse + 1);
        return lastUse;
    }
}
