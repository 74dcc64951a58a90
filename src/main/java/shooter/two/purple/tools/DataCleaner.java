/*
 * Measures the app's cache directory recursively and, when the total passes a fixed limit, deletes
 * everything inside it while keeping the directory itself. One shared instance comes from
 * getInstance. checkCacheSize totals the tree with sizeOf and then clears each top-level child
 * with delete, and both helpers recurse.
 */
package shooter.two.purple.tools;

import com.nortarix.global_module.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * Keeps the app's cache folder under a size limit by emptying it once it grows past it.
 */
public class DataCleaner {
    private static final String TAG = "nortarix_data_cleaner";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the L suffix keeps the multiplication in long
     * arithmetic.
     */
    public static final long CACHE_SIZE_LIMIT_BYTES = 10L * 1024 * 1024;

    private static DataCleaner sInstance;

    public static synchronized DataCleaner getInstance() {
        if (sInstance == null) {
            sInstance = new DataCleaner();
        }
        return sInstance;
    }

    public void checkCacheSize() {
        File cacheDir = Cocos2dxActivity.getContext().getCacheDir();
        long size = sizeOf(cacheDir);
        Logger.logmsg(TAG, "Cache size is [%d] bytes, limit [%d]", size, CACHE_SIZE_LIMIT_BYTES);
        // The comparison is strict, so a cache of exactly 10,485,760 bytes is kept, while one file
        // of 11 << 20 = 11,534,336 bytes triggers the clearing.
        if (size > CACHE_SIZE_LIMIT_BYTES) {
            File[] children = cacheDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            Logger.logmsg(TAG, "Cache emptied");
        }
    }

    /**
     * listFiles returns null for a plain file or an unreadable directory, so that case counts the
     * entry's own length. A readable directory adds only the sizes of its children, and an empty
     * one counts 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Children are removed first because File.delete does not remove a non-empty directory; the
     * boolean results are not checked.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
