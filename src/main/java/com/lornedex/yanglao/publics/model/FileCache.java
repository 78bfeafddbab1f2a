/*
 * save, load, loadList and remove all address a file by name inside one fixed folder, so the same
 * filename links a write to later reads and deletes. load gives null when the file is absent or
 * unreadable, whereas loadList turns that case into a new empty list.
 */
package com.lornedex.yanglao.publics.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Stores one serialized object per file under the FOLDER_GLOBAL folder in app-private storage;
 * saved objects must be Serializable, and a type mismatch on read shows up only when the caller
 * uses the result.
 */
public class FileCache<T> {
    private static final String FOLDER_GLOBAL = "FILDER_GLOBAL";

    /**
     * An empty folder puts the file directly in the files directory. Otherwise the folder is
     * created first when it is absent or not a directory.
     */
    private ArrayList<T> readList(Context context, String filename, String folder) {
        ArrayList<T> list = null;
        File file = null;
        if (!folder.isEmpty()) {
            file = new File(context.getFilesDir(), folder);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
            file = new File(file, filename);
        } else {
            file = new File(context.getFilesDir(), filename);
        }
        // The stream is closed on a read error too; any exception is swallowed and the caller just
        // gets an empty list.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file);
                 ObjectInputStream inputStream = new ObjectInputStream(in)) {
                // Through erasure the cast checks only ArrayList. A stored object of another class
                // throws ClassCastException here, which the catch logs.
                list = (ArrayList<T>) inputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            list = null;
        }
        // A missing file takes the same path as a failed read, so callers get a fresh empty list
        // rather than null.
        if (list == null) {
            return new ArrayList<T>();
        } else {
            return list;
        }
    }

    /**
     * Does nothing for a null context. Any existing file is deleted before writing, so a failed
     * write leaves no file or a partial one, and later reads give null or an empty list.
     */
    private void writeFile(Context context, Object obj, String filename, String folder) {
        if (context != null) {
            File file = null;
            if (!folder.isEmpty()) {
                file = new File(context.getFilesDir(), folder);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdir();
                }
                file = new File(file, filename);
            } else {
                file = new File(context.getFilesDir(), filename);
            }
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file);
                 ObjectOutputStream outputStream = new ObjectOutputStream(out)) {
                outputStream.writeObject(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteFile(File fileFolder, String filename) {
        File file = new File(fileFolder, filename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Takes any Object, not T. It must be Serializable, or writeObject fails and the failure is
     * only logged.
     */
    public void save(Context context, Object object, String filename) {
        writeFile(context, object, filename, FOLDER_GLOBAL);
    }

    /**
     * Nothing happens when the folder was never created, and deleteFile also skips a file that is
     * absent.
     */
    public void remove(Context context, String filename) {
        File folder = new File(context.getFilesDir(), FOLDER_GLOBAL);
        if (folder.exists()) {
            deleteFile(folder, filename);
        }
    }

    public ArrayList<T> loadList(Context context, String filename) {
        return readList(context, filename, FOLDER_GLOBAL);
    }

    /**
     * FOLDER_GLOBAL is a non-empty constant, so the first branch always runs and creates the
     * folder when it is missing.
     */
    public T load(Context context, String filename) {
        File file = null;
        T obj = null;
        if (!FOLDER_GLOBAL.isEmpty()) {
            file = new File(context.getFilesDir(), FOLDER_GLOBAL);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
            file = new File(file, filename);
        } else {
            file = new File(context.getFilesDir(), filename);
        }
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file);
                 ObjectInputStream inputStream = new ObjectInputStream(in)) {
                obj = (T) inputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
