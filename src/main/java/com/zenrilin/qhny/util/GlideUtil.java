package com.zenrilin.qhny.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.zenrilin.qhny.application.CMSApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the image and file caches, for the settings screen.
 */
public class GlideUtil {

    private static GlideUtil instance;
    private final Context context;

    private GlideUtil() {
        context = CMSApplication.getInstance();
    }

    public static GlideUtil getInstance() {
        if (instance == null) {
            instance = new GlideUtil();
        }
        return instance;
    }

    /**
     * Size of the app's cache folder, which holds Glide's disk cache, e.g. "1.25MB".
     */
    public String getCacheSize() {
        double size = folderSize(context.getCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * Glide's memory cache; must run on the main thread.
     */
    public void clearCacheMemory() {
        Glide.get(context).clearMemory();
    }

    /**
     * Glide's disk cache; Glide requires this off the main thread.
     */
    public void clearDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * Deletes the other files in the cache folder; Glide's own folder is left to clearDiskCache.
     */
    public void cleanCatchDisk() {
        File glideDir = Glide.getPhotoCacheDir(context);
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.equals(glideDir)) {
                delete(file);
            }
        }
    }

    private static long folderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }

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
