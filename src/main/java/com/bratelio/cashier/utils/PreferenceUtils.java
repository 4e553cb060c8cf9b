/*
 * Reads and writes SharedPreferences values through one path for each direction. Every getter
 * finds its file through getSharedPreferences, where an empty or null name becomes the package
 * name plus "_shared", and returns the stored value or the given fallback. Every put wraps its
 * single key and value in a map and passes it to putAllToFile, which picks the typed editor call
 * for each value and commits. Overloads without a mode use MODE_PRIVATE.
 */
package com.bratelio.cashier.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.bratelio.cashier.Applict;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

public class PreferenceUtils {
    /**
     * Reads from the default file and returns false when the key is absent.
     */
    public static boolean getBooleanDefault(Context context, String keyValue) {
        return getBooleanFromFileMode(context, "", keyValue, false, Context.MODE_PRIVATE);
    }

    /**
     * z is the value returned when the key is absent.
     */
    public static boolean getBooleanFromFile(Context context, String fileName, String keyValue, boolean z) {
        return getBooleanFromFileMode(context, fileName, keyValue, z, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanFromFileMode(Context context, String fileName, String keyValue, boolean z,
                                                 int mode) {
        SharedPreferences preferences = getSharedPreferences(context, fileName, mode);
        return preferences.getBoolean(keyValue, z);
    }

    public static int getIntDefault(Context context, String fileName, String keyValue, int z) {
        return getIntFromFileMode(context, fileName, keyValue, z, Context.MODE_PRIVATE);
    }

    public static int getIntFromFileMode(Context context, String fileName, String keyValue, int z,
                                         int mode) {
        SharedPreferences preferences = getSharedPreferences(context, fileName, mode);
        return preferences.getInt(keyValue, z);
    }

    public static long getLongDefault(Context context, String fileName, String keyValue, long z) {
        return getLongFromFileMode(context, fileName, keyValue, z, Context.MODE_PRIVATE);
    }

    public static long getLongFromFileMode(Context context, String fileName, String keyValue, long z,
                                           int mode) {
        SharedPreferences preferences = getSharedPreferences(context, fileName, mode);
        return preferences.getLong(keyValue, z);
    }

    /**
     * The parameter named fileName is used as the key inside the default file, and an absent key
     * yields "".
     */
    public static String getStringDefault(Context context, String fileName) {
        String key = context.getPackageName() + "_shared";
        return getStringFromFileMode(context, key, fileName, "", Context.MODE_PRIVATE);
    }

    /**
     * Here keyValue is the fallback returned when the key fileName is absent from the default
     * file.
     */
    public static String getStringDefaultValue(Context context, String fileName, String keyValue) {
        String key = context.getPackageName() + "_shared";
        return getStringFromFileMode(context, key, fileName, keyValue, Context.MODE_PRIVATE);
    }

    public static String getStringFromFile(Context context, String fileName, String keyValue, String z) {
        return getStringFromFileMode(context, fileName, keyValue, z, Context.MODE_PRIVATE);
    }

    public static String getStringFromFileMode(Context context, String fileName, String keyValue, String z,
                                               int mode) {
        SharedPreferences preferences = getSharedPreferences(context, fileName, mode);
        // getString throws ClassCastException if the key holds a value of another type.
        return preferences.getString(keyValue, z);
    }

    /**
     * The empty file name makes putAllToFile write to the default file.
     */
    public static boolean putDefault(Context context, String keyValue, Object z) {
        return putToFile(context, "", keyValue, z);
    }

    public static boolean putToFile(Context context, String fileName, String keyValue, Object z) {
        return putToFileMode(context, fileName, keyValue, z, Context.MODE_PRIVATE);
    }

    public static boolean putToFileMode(Context context, String fileName, String keyValue, Object z,
                                        int mode) {
        // A one-entry map sends single writes through the same type dispatch as bulk writes.
        Map<String, Object> valueMap = new ArrayMap<String, Object>();
        valueMap.put(keyValue, z);
        return putAllToFile(context, fileName, valueMap, mode);
    }

    public static boolean removeFromFile(Context context, String fileName, String keyValue) {
        return removeFromFileMode(context, fileName, keyValue, Context.MODE_PRIVATE);
    }

    public static boolean removeFromFileMode(Context context, String fileName, String keyValue,
                                             int mode) {
        SharedPreferences.Editor editor = getSharedPreferences(context, fileName, mode).edit();
        editor.remove(keyValue);
        // commit writes synchronously and returns false if the change could not be persisted.
        return editor.commit();
    }

    private static SharedPreferences getSharedPreferences(Context context, String fileName, int mode) {
        String key = fileName;
        // TextUtils.isEmpty also treats null as empty, so both null and "" select "<package
        // name>_shared".
        if (TextUtils.isEmpty(fileName)) {
            key = context.getPackageName() + "_shared";
        }
        return context.getSharedPreferences(key, mode);
    }

    /***
     * 保存Boolean、Float、Int、Long、String、Set<String>，其他对象序列化后以Base64字符串保存
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean putAllToFile(Context context, String name, Map<String, Object> hashMap,
                                       int mode) {
        // Only this method falls back to the application context when the context is null.
        if (null == context) {
            context = Applict.inst().getContext();
        }
        if (TextUtils.isEmpty(name)) {
            name = context.getPackageName() + "_shared";
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            Object o = entry.getValue();

            // Each boxed primitive is converted through its string form, which yields the same
            // value, and is stored with the matching typed put.
            if (o instanceof Boolean) {
                boolean b = Boolean.parseBoolean(String.valueOf(o));
                editor.putBoolean(key, b);
            } else if (o instanceof Float) {
                float f = Float.parseFloat(String.valueOf(o));
                editor.putFloat(key, f);
            } else if (o instanceof Integer) {
                int i = Integer.parseInt(String.valueOf(o));
                editor.putInt(key, i);
            } else if (o instanceof Long) {
                long l = Long.parseLong(String.valueOf(o));
                editor.putLong(key, l);
            } else if (o instanceof String) {
                String s = String.valueOf(o);
                editor.putString(key, s);
            } else if (o instanceof Set) {
                // The cast is unchecked, so the set's elements are assumed to be Strings.
                Set<String> s = (Set<String>) o;
                editor.putStringSet(key, s);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = null;
                try {
                    oos = new ObjectOutputStream(bos);
                    oos.writeObject(o);
                    byte[] buf = bos.toByteArray();
                    String objectVal = Base64.encodeToString(buf, Base64.DEFAULT);
                    editor.putString(key, objectVal);
                    // This commit also persists every entry queued before it, so those earlier
                    // values stay saved even if a later entry fails to serialize.
                    editor.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A value that cannot be serialized, such as an object that is not
                    // Serializable, ends the loop and returns false; entries queued since the last
                    // commit are not saved.
                    return false;
                }
            }
        }

        // Returns the result of the final commit, which covers all remaining entries.
        return editor.commit();
    }

}
