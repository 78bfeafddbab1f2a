package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: the image folder, new files, reading a stream as text, and the path behind a Uri.
 */
public final class FileUtil {
    private static final String LOG_TAG = Logger.tag(FileUtil.class);

    /** The pictures folder of the app on the shared storage, made when missing. */
    public static File getImageDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yanglao");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Creates the file in the folder, the folder too when missing; null when it can't. */
    public static File createFile(File dir, String name) {
        File file = new File(dir, name);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An existing file is returned as it is, not emptied.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "", e);
            // Only an IOException from creating gives null.
            return null;
        }
        return file;
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 only at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a UTF-8 character split across two reads
            // still decodes whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }

    /** A file: Uri gives its path; a content: Uri the DATA column of its row, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        // Every other scheme, content: included, goes through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every path, the null return included.
            cursor.close();
        }
    }
}
