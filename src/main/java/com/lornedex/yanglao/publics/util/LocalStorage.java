/*
 * Persists app state on the device: the logged-in UserProfile through Java serialization in a
 * private file, and cities, ads, entrance adverts, login names and guide flags through FileCache
 * under fixed keys. Each save has a matching load or clear using the same key string, so those
 * strings must change together. Account read and write failures are printed, not thrown.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;

import com.lornedex.yanglao.publics.EntranceAdvertManager;
import com.lornedex.yanglao.publics.model.Advertisement;
import com.lornedex.yanglao.publics.model.FileCache;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.model.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalStorage {
  /**
   * Deletes only plain files directly in the app's files directory; subdirectories and their
   * contents stay.
   */
  public static void clearFiles(Context context) {
    File dir = context.getFilesDir();
    String[] files = dir.list();
    for (String file : files) {
      File f = new File(dir, file);
      if (f.exists() && !f.isDirectory()) {
        f.delete();
      }
    }
  }

  public static void saveCurrentCity(Context context, Region currentCity) {
    FileCache<Region> fileCache = new FileCache<>();
    // Stores one Region under its own key, apart from the city list saved by saveCities.
    fileCache.save(context, currentCity, "GLOBAL_CURRENT_CITY");
  }

  public static void saveCities(Context context, ArrayList<Region> cities) {
    FileCache<Region> fileCache = new FileCache<>();
    fileCache.save(context, cities, "GLOBAL_CITY");
  }

  public static void saveAccount(Context context, UserProfile user) {
    FileOutputStream fos;
    File f = new File(context.getFilesDir(), "ACCOUNT");
    // The old file goes first; if writing then fails, the exception is only printed and
    // loadAccount will return null.
    if (f.exists()) {
      f.delete();
    }
    try {
      fos = context.openFileOutput("ACCOUNT", Context.MODE_PRIVATE);
      // Closed on success and on failure alike.
      try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos)) {
        objectOutputStream.writeObject(user);
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a login name to the remembered accounts, moving it to the end of the list.
   */
  public static void addReloginUser(Context context, String accountName) {
    FileCache<String> fileCache = new FileCache<>();
    // Reads the saved names, edits them in memory and writes the whole list back under the same
    // key.
    ArrayList<String> cachedAccounts = fileCache.loadList(context, "USER_RELOGIN_INFO");

    // Removes every earlier copy of the name, e.g. ["a","b","a"] plus "a" becomes ["b"] and then
    // ["b","a"], so order runs from least to most recently added.
    for (int i = 0; i < cachedAccounts.size(); i++) {
      String temp = cachedAccounts.get(i);

      if (temp.equals(accountName)) {
        cachedAccounts.remove(i);

        --i; // Prevent skipping one if there were duplicates
      }
    }

    cachedAccounts.add(accountName);
    fileCache.save(context, cachedAccounts, "USER_RELOGIN_INFO");
  }

  public static void saveAds(Context context, ArrayList<Advertisement> ads) {
    FileCache<Advertisement> fileCache = new FileCache<>();
    fileCache.save(context, ads, "GLOBAL_AD");
  }

  public static void saveEntranceAdverts(Context context, ArrayList<EntranceAdvertManager.AdvertItem> entranceAdverts) {
    FileCache<EntranceAdvertManager.AdvertItem> fileCache = new FileCache<>();
    fileCache.save(context, entranceAdverts, "ENTRANCE_ADVERTS");
  }

  /**
   * Returns null when no account file exists or it cannot be read back as a UserProfile, e.g.
   * after a failed save.
   */
  public static UserProfile loadAccount(Context context) {
    UserProfile user = null;

    if ((new File(context.getFilesDir(), "ACCOUNT")).exists()) {
      try {
        try (FileInputStream fis = context.openFileInput("ACCOUNT");
             ObjectInputStream objectInputStream = new ObjectInputStream(fis)) {
          user = ((UserProfile) objectInputStream.readObject());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return user;
  }

  public static void saveLastLoginName(Context context, String name) {
    FileCache<String> fileCache = new FileCache<>();
    fileCache.save(context, name, "GLOBAL_LAST_LOGIN_NAME");
  }

  public static String[] loadReloginUsers(Context context) {
    FileCache<String> fileCache = new FileCache<>();
    ArrayList<String> cachedAccounts = fileCache.loadList(context, "USER_RELOGIN_INFO");

    // Copies in stored order, so the most recently added name is last.
    String loginNames[] = new String[cachedAccounts.size()];
    for (int i = 0; i < cachedAccounts.size(); ++i) {
      loginNames[i] = cachedAccounts.get(i);
    }

    return loginNames;
  }

  public static String loadLastLoginName(Context context) {
    FileCache<String> fileCache = new FileCache<>();
    String name = fileCache.load(context, "GLOBAL_LAST_LOGIN_NAME");

    // Empty string rather than null when no name was saved.
    return name == null ? "" : name;
  }

  public static ArrayList<EntranceAdvertManager.AdvertItem> loadEntranceAdverts(Context context) {
    FileCache<EntranceAdvertManager.AdvertItem> fileCache = new FileCache<>();

    return fileCache.loadList(context, "ENTRANCE_ADVERTS");
  }

  public static boolean isGuideDone(Context context) {
    return false;
  }

  public static void markGuideShown(Context context) {
    FileCache<Boolean> fileCache = new FileCache<>();
    fileCache.save(context, false, "MARK_GUIDE_206");
  }

  public static ArrayList<Advertisement> loadAds(Context context) {
    FileCache<Advertisement> fileCache = new FileCache<>();
    return fileCache.loadList(context, "GLOBAL_AD");
  }

  public static void clearAds(Context context) {
    FileCache<Advertisement> fileCache = new FileCache<>();
    fileCache.remove(context, "GLOBAL_AD");
  }

  public static void clearRollMessages(Context context) {
    FileCache<Object> fileCache = new FileCache<>();
    // Object as type parameter, since the entry is only removed, never read.
    fileCache.remove(context, "GLOBAL_ROLL_MESSAGE");
  }

  public static ArrayList<Region> loadCities(Context context) {
    FileCache<Region> fileCache = new FileCache<>();
    return fileCache.loadList(context, "GLOBAL_CITY");
  }

  public static Region loadCurrentCity(Context context) {
    FileCache<Region> fileCache = new FileCache<>();
    return fileCache.load(context, "GLOBAL_CURRENT_CITY");
  }

  public static boolean isBindGuideShown(Context context) {
    FileCache<Boolean> fileCache = new FileCache<>();
    Boolean ret = fileCache.load(context, "MARK_GUIDE_BIND_ELDER_206");

    // Yields true until markBindGuideShown has stored false under the same key, and false after
    // that.
    return ret == null ? true : ret.booleanValue();
  }

  public static void markBindGuideShown(Context context) {
    FileCache<Boolean> fileCache = new FileCache<>();
    fileCache.save(context, false, "MARK_GUIDE_BIND_ELDER_206");
  }
}
