/*
 * Picks a directory for cache files: the app's external cache when external storage is mounted and
 * write permission is granted, otherwise the internal cache, and as a last resort a path built
 * from the package name. getNamedCacheDir adds one subdirectory on top of that choice.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public final class CacheDirUtil
{
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static File getDiskCacheDir(Context context)
    {
        // Passing true makes external storage the first choice.
        return resolveCacheDir(context, true);
    }

    /**
     * Returns a named subdirectory of the application cache directory, creating it if needed.
     * If it can't be created, the application cache directory itself is returned.
     *
     * @param context Application context
     * @return Cache {@link File directory}
     */
    public static File getNamedCacheDir(Context context, String cacheDirName)
    {
        File appCacheDir = getDiskCacheDir(context);
        File namedExternalCacheDir = new File(appCacheDir, cacheDirName);
        if (!namedExternalCacheDir.exists())
        {
            // mkdir creates only the last level, so it fails if appCacheDir itself does not exist;
            // on any failure the parent directory is returned.
            if (!namedExternalCacheDir.mkdir())
            {
                return appCacheDir;
            }
        }
        return namedExternalCacheDir;
    }

    public static File resolveCacheDir(Context context, boolean rooted)
    {
        File appCacheDir = null;
        // Stays a value that never matches MEDIA_MOUNTED if the state lookup throws, so the
        // external branch is skipped.
        String externalStorageState = "";
        try
        {
            externalStorageState = Environment.getExternalStorageState();
        }
        catch (Exception e)
        {
            // storage state unavailable, treated as not mounted
        }
        // With rooted false, external storage is never tried; getExternalCacheDir may still return
        // null, which falls back to the internal cache below.
        if (rooted && Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context))
        {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null)
        {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null)
        {
            // Hand-built internal cache path, used only when both context calls return null; the
            // directory is not created here.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Logger.warn("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context)
    {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
