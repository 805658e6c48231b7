/*
 * Locates storage roots and an app cache directory. getCacheDirectory prefers a folder under
 * Android/data/<package> on external storage when it is mounted and WRITE_EXTERNAL_STORAGE is
 * granted. Otherwise it falls back to the context's internal cache directory, and as a last resort
 * it builds a path under /data/data. getAllStorageDirs instead reads candidate roots from
 * environment variables.
 */
package com.lannoro.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String[] getAllStorageDirs() {
        Set<String> dirs = new HashSet<>();
        String ex = System.getenv("EXTERNAL_STORAGE");
        String sd = System.getenv("SECONDARY_STORAGE");
        // The primary EXTERNAL_STORAGE path is used only when there is no emulated storage target
        // and the SECONDARY_STORAGE variable is absent altogether.
        if (TextUtils.isEmpty(System.getenv("EMULATED_STORAGE_TARGET")) && sd == null) {
            if (!TextUtils.isEmpty(ex)) {
                dirs.add(ex);
            }
        }

        if (!TextUtils.isEmpty(sd)) {
            // SECONDARY_STORAGE holds paths joined by File.pathSeparator; only entries containing
            // "sdcard" are kept, and the set drops duplicates, so the returned order is not fixed.
            String[] sds = sd.split(File.pathSeparator);
            if (sds.length > 0) {
                for (int i = 0; i < sds.length; i++) {
                    if (sds[i].contains("sdcard")) dirs.add(sds[i]);
                }
            }
        }

        return dirs.toArray(new String[dirs.size()]);
    }

    public static File getCacheDirectory(Context context, String cache) {
        return resolveCacheDirectory(context, true, cache);
    }

    private static File resolveCacheDirectory(Context context, boolean preferExternal, String cache) {
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = getExternalAppDirectory(context, cache);
        }

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            // Reached only when getCacheDir returns null; for example, package "a.b" with cache
            // "img" gives "/data/data/a.b/img/".
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/" + cache + "/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static File getExternalAppDirectory(Context context, String cache) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), cache);
        // A .nomedia file is created only when the folder is newly made; a failed mkdirs returns
        // null, so the caller falls back to internal cache.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                appCacheDir = null;
            } else {
                try {
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return appCacheDir;
    }

    private static boolean hasStoragePermission(Context context) {
        int permission = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return permission == PackageManager.PERMISSION_GRANTED;
    }
}
