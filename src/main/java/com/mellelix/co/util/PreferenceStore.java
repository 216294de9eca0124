package com.mellelix.co.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps the default SharedPreferences. Writes use apply(), so they reach disk asynchronously.
 * Lists are stored as one string joined with a fixed separator, and the get*List readers split on
 * that same separator.
 */
public class PreferenceStore {
    public static PreferenceStore instance = null;
    private String baseDirName;
    private String lastPath = "";
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context from the first call is kept, and later contexts are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }


    private boolean writeBitmapFile(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            FileOutputStream fileOutputStream = null;
            boolean created = false;
            File file = new File(path);
            // The existing file is deleted first so createNewFile can report a fresh file. If the
            // delete fails, the method returns false without writing.
            if (file.exists() && !file.delete()) {
                return false;
            }
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean compressed = false;
            boolean closed = false;
            try {
                fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        closed = true;
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            // True only if the file was created, encoded and closed without error.
            return created && compressed && closed;
        } else {
            return false;
        }
    }

    public static boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

    public static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private String buildStoragePath(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), baseDirName);
        // Returns "" only when storage is mounted, the directory is absent, and mkdirs fails.
        if (!isStorageReadable() || !isStorageMounted() || file.exists() || file.mkdirs()) {
            return file.getPath() + "/" + fileName;
        }
        return "";
    }

    /**
     * Pairs with putDouble, which stores the value as text. A missing key gives "", which fails to
     * parse and falls back to defValue.
     */
    public double getDouble(String key, double defValue) {
        try {
            return Double.parseDouble(getStringOrEmpty(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * baseDirName changes on every call. lastPath is set before the write, and the path is
     * returned even if the write fails.
     */
    public String saveBitmap(String dirName, String fileName, Bitmap bitmap) {
        if (dirName == null || fileName == null || bitmap == null) {
            return null;
        }
        this.baseDirName = dirName;
        String buildStoragePath = buildStoragePath(fileName);
        if (!buildStoragePath.equals("")) {
            this.lastPath = buildStoragePath;
            writeBitmapFile(buildStoragePath, bitmap);
        }
        return buildStoragePath;
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public void requireKey(String key) {
        if (key == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
    }

    public void putFloat(String key, float value) {
        requireKey(key);
        prefs.edit().putFloat(key, value).apply();
    }

    public void putBooleanList(String key, ArrayList<Boolean> list) {
        requireKey(key);
        ArrayList<String> stringList = new ArrayList<>();
        Iterator<Boolean> it = list.iterator();
        while (it.hasNext()) {
            // Each flag is stored as the text "true" or "false" and read back by getBooleanList.
            if (it.next().booleanValue()) {
                stringList.add("true");
            } else {
                stringList.add("false");
            }
        }
        putStringList(key, stringList);
    }

    public boolean saveBitmapIfValid(String path, Bitmap bitmap) {
        return (path == null || bitmap == null || !writeBitmapFile(path, bitmap)) ? false : true;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getIntWithDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public void requireValue(String value) {
        if (value == null) {
            throw null;
        }
    }

    public void putDouble(String key, double value) {
        requireKey(key);
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        requireKey(key);
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        requireKey(key);
        requireValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void putDoubleList(String key, ArrayList<Double> list) {
        requireKey(key);
        // Each element is joined through its toString. An empty list is stored as "".
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", list.toArray(new Double[list.size()]))).apply();
    }

    public void putBoolean(String key, boolean value) {
        requireKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getLastPath() {
        return lastPath;
    }

    public void putInt(String key, int value) {
        requireKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    public void putIntList(String key, ArrayList<Integer> list) {
        requireKey(key);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", list.toArray(new Integer[list.size()]))).apply();
    }

    /**
     * Returns false when the file is absent or cannot be removed.
     */
    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public void putLongList(String key, ArrayList<Long> list) {
        requireKey(key);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", list.toArray(new Long[list.size()]))).apply();
    }

    public boolean getBooleanOrFalse(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key reads as 0.
     */
    public float getFloat(String key) {
        return prefs.getFloat(key, 0.0f);
    }

    public void putStringList(String key, ArrayList<String> list) {
        requireKey(key);
        // An element containing the separator comes back as several entries.
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", list.toArray(new String[list.size()]))).apply();
    }

    public Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public ArrayList<Boolean> getBooleanList(String key) {
        ArrayList<String> stringList = getStringList(key);
        ArrayList<Boolean> result = new ArrayList<>();
        Iterator<String> it = stringList.iterator();
        while (it.hasNext()) {
            // Any entry other than exactly "true" reads back as false.
            if (it.next().equals("true")) {
                result.add(true);
            } else {
                result.add(false);
            }
        }
        return result;
    }

    public ArrayList<Double> getDoubleList(String key) {
        ArrayList<Double> result = new ArrayList<>();
        // A missing or empty value gives an empty list. A non-numeric entry throws
        // NumberFormatException.
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
        Iterator<String> it = parts.iterator();
        while (it.hasNext()) {
            result.add(Double.parseDouble(it.next()));
        }
        return result;
    }

    public ArrayList<Integer> getIntList(String key) {
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
        Iterator<String> it = parts.iterator();
        while (it.hasNext()) {
            result.add(Integer.parseInt(it.next()));
        }
        return result;
    }

    public ArrayList<Long> getLongList(String key) {
        ArrayList<Long> result = new ArrayList<>();
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
        Iterator<String> it = parts.iterator();
        while (it.hasNext()) {
            result.add(Long.parseLong(it.next()));
        }
        return result;
    }

    public ArrayList<String> getStringList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
    }

    public String getStringOrEmpty(String key) {
        return prefs.getString(key, "");
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
