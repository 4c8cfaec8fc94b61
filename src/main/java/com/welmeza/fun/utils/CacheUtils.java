/*
 * Persists app settings in one private SharedPreferences file named "FUN", through static getters
 * and setters for booleans, strings, longs and ints, plus whole objects. Objects are
 * Java-serialized, Base64-encoded and stored as strings, then decoded on read. Every method goes
 * through getSp, which opens the preferences once and keeps the handle for the process. Overloads
 * without a Context use BaseApplication.instance instead.
 */
package com.welmeza.fun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welmeza.fun.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {
    private static final String SP_NAME = "FUN";
    /**
     * Filled from whichever Context reaches getSp first; later calls ignore their Context argument
     * and reuse this handle.
     */
    private static SharedPreferences mSp;

    private static SharedPreferences getSp(Context context) {
        // The first call needs a non-null context, or getSharedPreferences throws
        // NullPointerException.
        if (mSp == null) {
            mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mSp;
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean value) {
        return getSp(context).getBoolean(key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes synchronously before returning; its success flag is discarded here and in
        // the other setters.
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static String getString(String key) {
        return getString(BaseApplication.instance, key);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSp(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = getSp(context);
        // A null value deletes the key, so a later getString returns its default (null in the
        // two-argument form).
        if (value == null) {
            sp.edit().remove(key).commit();
        } else {
            sp.edit().putString(key, value).commit();
        }
    }

    public static void setString(String key, String value) {
        setString(BaseApplication.instance, key, value);
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0.
        return getSp(context).getLong(key, 0l);
    }

    public static long getLong(Context context, String key, long value) {
        return getSp(context).getLong(key, value);
    }

    public static void setLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).commit();
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    /**
     * 保存对象数据
     */
    public static <T> boolean saveObjectData(String key, T object) {
        return saveObjectToShare(BaseApplication.instance, key, object);
    }

    /**
     * 获取对象数据
     */
    public static <T> T getObjectData(String key) {
        return (T) getObjectFromShare(BaseApplication.instance, key);
    }

    /**
     * 保存对象到Share
     */
    private static <T> boolean saveObjectToShare(Context context, String key, T object) {
        try {
            SharedPreferences.Editor editor = getSp(context).edit();
            // A null object is stored as an empty string, which getObjectFromShare reads back as
            // null, the same as a missing key.
            if (object == null) {
                editor.putString(key, "");
            } else {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArray);
                // The object must be Serializable; otherwise NotSerializableException, an
                // IOException, skips the commit and the method returns false.
                objectOutputStream.writeObject(object);
                // Base64.DEFAULT may insert line breaks; decoding with the same flag accepts them.
                String objectVal = new String(Base64.encode(byteArray.toByteArray(), Base64.DEFAULT));
                editor.putString(key, objectVal);
            }
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从Share中读取对象
     */
    private static <T> T getObjectFromShare(Context context, String key) {
        try {
            // The "" default makes a missing key and a stored null both return null.
            String wordBase64 = getSp(context).getString(key, "");
            if (wordBase64.length() == 0) {
                return null;
            }
            // 将base64格式字符串还原为byte数组
            byte[] objBytes = Base64.decode(wordBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // 将byte数组转换为对象
            Object obj = ois.readObject();
            // The cast is unchecked, so a stored object of another type only fails, with
            // ClassCastException, where the caller assigns it.
            return (T) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
