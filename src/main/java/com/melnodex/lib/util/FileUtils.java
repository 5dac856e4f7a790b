package com.melnodex.lib.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class FileUtils {

    /**
     * Uploaded rows and image files are kept this many days; the statistics screen looks back at
     * most 30 days.
     */
    private static final int KEEP_DAYS = 30;

    /**
     * The tables that hold scan records; each has isupload ('1' once sent) and uploadtime.
     */
    private static final String[] RECORD_TABLES = {"DDPPS_OPT_INFO", "DDPPS_OPT_IMG", "problem",
            "problem_img", "DDPPS_IDCARDINFO", "LCJ_INFO", "ZJ_INFO", "DDPPS_LUDAN", "DDPPS_CHECK"};

    /**
     * The app's image cache folder, ending in "/" so a file name can be appended directly. It lies
     * in the external cache, where the camera app can write a capture, or in the internal cache
     * while no external storage is mounted. It is created when missing.
     */
    public static String getImageCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Deletes the file, or the folder with everything in it. A missing path is ignored.
     */
    public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the files directly in the folder that were last changed more than KEEP_DAYS days
     * ago. Subfolders are left alone, and a missing folder is ignored.
     */
    public static void deleteOldFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        long cutoff = System.currentTimeMillis() - KEEP_DAYS * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoff) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the records that were uploaded more than KEEP_DAYS days ago from every scan table.
     * Rows not yet uploaded are always kept. A failure on one table is logged and the others are
     * still cleaned.
     */
    public static void deleteExpiredRecords(DbUtils db) {
        String cutoff = DateUtils.getDateBefore(KEEP_DAYS) + " 00:00:00";
        for (String table : RECORD_TABLES) {
            try {
                db.execNonQuery(new SqlInfo("delete from " + table
                        + " where isupload = '1' and uploadtime < ?", cutoff));
            } catch (DbException e) {
                LogUtils.e("deleteExpiredRecords " + table, e);
            }
        }
    }
}
